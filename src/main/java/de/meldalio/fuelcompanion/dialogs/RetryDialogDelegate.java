package de.meldalio.fuelcompanion.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

/**
 * Keeps at most one retry dialog. While it exists, later requests only add their listener to it,
 * so a single retry press serves all of them.
 */
public class RetryDialogDelegate {

    private RetryDialog retryDialog;

    //user can only open Dialog once in timeout of 1 second
    private long dialogOpenedTimestamp = 0L;

    public RetryDialogDelegate() {
        super();
    }

    public void onShowRetryFetchingDialog(Activity context, FocusedOnClickListener listener) {
        if (retryDialog != null) {
            retryDialog.addOnClickListener(listener);
        }
        else {
            //try to open the dialog only if the listener (the container) is focused
            if (!listener.isContainerFocused()) {
                return;
            }

            long currentTimestamp = System.currentTimeMillis();
            long timeForOldDialogInMills = 1000L;


            //check if user hit reload button too fast
            if ((currentTimestamp - dialogOpenedTimestamp) < timeForOldDialogInMills) {
                //if user hit in time >> don't open new dialog!
                return;
            }

            dialogOpenedTimestamp = System.currentTimeMillis();
            retryDialog = new RetryDialog(context, listener);
            retryDialog.addOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //clean this up
                    dialogOpenedTimestamp = 0L;
                }
            });
            // Dismiss and cancel both drop the dialog, so the next request creates a new one
            // instead of adding to the old one.
            retryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    cleanUpRetryDialog();
                }
            });
            retryDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cleanUpRetryDialog();
                }
            });
            retryDialog.show();
        }
    }

    private void cleanUpRetryDialog() {
        if (retryDialog != null) {
            retryDialog.clear();
        }
        retryDialog = null;
    }

    public interface FocusedOnClickListener extends View.OnClickListener {
        boolean isContainerFocused();

    }

}
