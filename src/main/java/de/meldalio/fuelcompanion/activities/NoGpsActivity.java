/*
 * Shown while location is off, this screen offers two ways forward: grant the fine location
 * permission with the current-location button, or pick a place in ManualLocationActivity with the
 * manual button. Either path sets RESULT_OK and finishes, so the caller learns that a location
 * source is now available. The permission path goes through requestRuntimePermission with an
 * OnFineLocationPermissionResultListener, whose callbacks react only to the fine location
 * permission string. onActivityResult also closes the screen if location has been switched on in
 * the meantime, whichever activity is returning.
 */
package de.meldalio.fuelcompanion.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import de.meldalio.fuelcompanion.dialogs.ActionCancelDialog;
import de.meldalio.fuelcompanion.tools.LocationProvider;
import de.meldalio.fuelcompanion.tools.PermissionRequest;
import de.meldalio.fuelcompanion.views.profile.OnPermissionResultListener;
import de.meldalio.tanken.R;

/**
 * Activity which gets shown if GPS is turned off.
 *
 */
public class NoGpsActivity extends AbstractRestartLocationActivity {
    /**
     * Request code that lets onActivityResult recognise a return from ManualLocationActivity.
     */
    private static final int MANUAL_LOCATION_REQUEST = 1;
    private LocationProvider noGPSActivityProvider;

    @Override
    protected boolean shouldFinishBecauseNoInternetAvailable() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Either condition closes with RESULT_OK. Location being enabled counts for any returning
        // request, while a manual pick counts only with RESULT_OK. For example, cancelling
        // ManualLocationActivity while location is still off leaves this screen open.
        if (noGPSActivityProvider.isLocationEnabled(this) ||
            (requestCode == MANUAL_LOCATION_REQUEST && resultCode == RESULT_OK)) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_no_gps);

        noGPSActivityProvider = LocationProvider.getInstance(this);

        findViewById(R.id.btn_location_current).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestRuntimePermission(new PermissionRequest("android.permission.ACCESS_FINE_LOCATION", new OnFineLocationPermissionResultListener()));
            }
        });

        findViewById(R.id.btn_location_manual).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent manualLocationIntent = new Intent(NoGpsActivity.this, ManualLocationActivity.class);
                startActivityForResult(manualLocationIntent, MANUAL_LOCATION_REQUEST);
            }
        });
    }

    private void locationPermissionGranted() {
        // Fetches the provider again before reporting success and closing.
        noGPSActivityProvider = LocationProvider.getInstance(this);
        setResult(RESULT_OK);
        finish();
    }

    private class OnFineLocationPermissionResultListener implements OnPermissionResultListener {
        @Override
        public void permissionGranted(@NonNull String permission) {
            if (TextUtils.equals(permission, "android.permission.ACCESS_FINE_LOCATION")) {
                locationPermissionGranted();
            }
        }

        @Override
        public void showRationale(@NonNull String permission, @NonNull final DialogInterface.OnClickListener onOk) {
            if (TextUtils.equals(permission, "android.permission.ACCESS_FINE_LOCATION")) {
                // Continues at once by calling onOk with a null dialog and index 0, so no
                // rationale is shown before the request goes ahead.
                onOk.onClick(null, 0);
            }
        }

        @Override
        public void showDoNotAskAgainRationale(
                @NonNull String permission,
                @NonNull View.OnClickListener onOk,
                @NonNull View.OnClickListener onCancel) {
            if (TextUtils.equals(permission, "android.permission.ACCESS_FINE_LOCATION")) {
                // After a "don't ask again" refusal, a dialog with a settings button hands the
                // user's choice to the supplied onOk and onCancel listeners.
                new ActionCancelDialog(
                        NoGpsActivity.this,
                        R.string.no_gps_dialog_message,
                        R.string.no_gps_dialog_button_settings,
                        onOk,
                        onCancel)
                        .show();
            }
        }

        @Override
        public void permissionDenied(@NonNull String permission) {
        }
    }
}
