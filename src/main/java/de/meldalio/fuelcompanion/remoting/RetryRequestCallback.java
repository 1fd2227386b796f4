/*
 * Base callback whose failure handling shows a RetryDialog wired to the given click listener, so
 * subclasses supply only onWebServiceResult.
 */
package de.meldalio.fuelcompanion.remoting;

import android.app.Activity;
import android.view.View;

import de.meldalio.fuelcompanion.dialogs.RetryDialog;

/**
 * Handles the default behaviour for errors.
 */
public abstract class RetryRequestCallback<T> implements DataRequestCallback<T> {

    protected View.OnClickListener listener;
    protected Activity retryActivity;

    public RetryRequestCallback(Activity activity, View.OnClickListener retryListener) {
        super();
        retryActivity = activity;
        listener = retryListener;
    }

    @Override
    public void onWebServiceFailed(String requestId, Throwable exception) {
        showRetryDialog();
    }

    public void showRetryDialog() {
        // Nothing is shown if the activity or listener is null or the activity is finishing; the
        // request id and the exception are not used.
        if (retryActivity != null && listener != null && !retryActivity.isFinishing()) {
            new RetryDialog(retryActivity, listener).show();
        }
    }
}
