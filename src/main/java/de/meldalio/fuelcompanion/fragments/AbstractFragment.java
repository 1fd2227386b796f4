/*
 * Implements a press-back-twice rule: the first back press shows a toast and is consumed, the next
 * one is passed on, and pausing clears the pending press. It also exposes the application instance
 * and makes subclasses register top bar buttons.
 */
package de.meldalio.fuelcompanion.fragments;

import android.widget.Toast;

import de.meldalio.fuelcompanion.FCApplication;
import de.meldalio.fuelcompanion.tools.Loading;
import de.meldalio.fuelcompanion.views.TopBarView;
import de.meldalio.tanken.R;

/**
 * Abstract Fragment
 *
 */
public abstract class AbstractFragment extends AbstractLoadingFragment implements Loading {

    private boolean isBackPressed = false;

    /**
     * Method to register top bar buttons
     *
     * @param topBarView - the topbar view
     */
    public abstract void registerTopBarButtons(TopBarView topBarView);

    /**
     * Returns true while consuming the first press; false tells the caller to handle the second.
     */
    public boolean onBackPressed() {
        if (isBackPressed) {
            return false;
        }
        Toast.makeText(getActivity(), R.string.toast_press_again_exit, Toast.LENGTH_SHORT).show();
        isBackPressed = true;

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resetBackState();
    }

    protected FCApplication getFCApplication() {
        return FCApplication.instance;
    }

    /**
     * Reset back state
     */
    public void resetBackState() {
        isBackPressed = false;
    }
}
