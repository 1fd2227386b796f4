package de.meldalio.fuelcompanion.tools;

import android.view.View;

/**
 * Implemented by views that toggle a loading state or show an error wired to a click listener.
 */
public interface Loading {
    void setLoading(boolean state);

    void setError(View.OnClickListener listener);
}
