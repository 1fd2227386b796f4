/*
 * Callbacks for the outcome of a permission request: denial, grant, and two rationale prompts, the
 * second also offering a don't-ask-again action.
 */
package de.meldalio.fuelcompanion.views.profile;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.View;

public interface OnPermissionResultListener {
    void permissionDenied(@NonNull String permission);
    void permissionGranted(@NonNull String permission);
    void showRationale(@NonNull String permission, @NonNull final DialogInterface.OnClickListener positiveListener);
    void showDoNotAskAgainRationale(@NonNull String permission, @NonNull final View.OnClickListener positiveListener, @NonNull final View.OnClickListener dontAskAgainListener);
}
