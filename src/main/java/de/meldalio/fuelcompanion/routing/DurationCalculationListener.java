/*
 * Callback for a finished duration calculation, with a nullable error and a retry flag.
 */
package de.meldalio.fuelcompanion.routing;

import android.support.annotation.Nullable;

public interface DurationCalculationListener {
    void durationCalculated(@Nullable String error, boolean isRetry, String abc);
}
