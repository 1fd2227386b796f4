package de.meldalio.fuelcompanion.activities;

import de.meldalio.fuelcompanion.dialogs.RetryDialogDelegate;

/**
 * Listener which callback can be used to show a "retry the fetching of data" dialog.
 *
 */
public interface OnRetryFetchListener {
    /**
     * Receives the click handler that the retry dialog should use.
     */
    public void onShowRetryFetchingDialog(RetryDialogDelegate.FocusedOnClickListener listener);
}
