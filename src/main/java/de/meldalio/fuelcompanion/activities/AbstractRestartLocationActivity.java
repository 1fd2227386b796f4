/*
 * Adds restart handling, Google Maps setup and runtime permission requests on top of the
 * connectivity-aware base activity. requestRuntimePermission stores each PermissionRequest under
 * its id. That id is reused as the request code for the system permission dialog and for the
 * app-settings screen, so onRequestPermissionsResult and onActivityResult can find the request
 * again and notify its listener. A per-permission 'do not ask again' flag is kept in memory and
 * mirrored into default shared preferences. The flag decides whether the user is asked directly,
 * shown a rationale, or sent to the settings screen.
 */
package de.meldalio.fuelcompanion.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.google.android.gms.maps.MapsInitializer;

import de.meldalio.fuelcompanion.FCApplication;
import de.meldalio.fuelcompanion.tools.PermissionRequest;
import de.meldalio.fuelcompanion.tools.ProfileManager;
import de.meldalio.fuelcompanion.views.profile.OnPermissionResultListener;

import java.util.HashMap;

/**
 * Abstract Activity which handles automatic restart of the app and runtime permission requests.
 */
public abstract class AbstractRestartLocationActivity extends AbstractRestartActivity {

    /**
     * Preference key prefix. For example, the location flag is stored under "do_not_ask_again_"
     * followed by the ACCESS_FINE_LOCATION constant's value.
     */
    private static final String DO_NOT_ASK_AGAIN_FOR = "do_not_ask_again_";

    /**
     * Per-permission flag. A missing key means not flagged, so lookups must handle null.
     */
    private HashMap<String, Boolean> doNotAskAgainMapByPermission = new HashMap<>();

    /**
     * Pending requests keyed by their id. An entry stays here until a result arrives, a granted
     * check completes, or the rationale is dismissed.
     */
    private SparseArray<PermissionRequest> requestMapById = new SparseArray<>();

    public FCApplication getFCApplication() {
        return (FCApplication) getApplication();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        FCApplication app = getFCApplication();
        // The restart check runs before super.onCreate. The base onCreate later sets
        // auto-reconnect again as well.
        FCApplication.restartIfNeeded(app, this);
        app.setAutoReconnectLocationClient(true);

        super.onCreate(savedInstanceState);

        // initialize Google Maps
        MapsInitializer.initialize(this);

        // Restores the persisted flags once per activity instance, so requests made later in this
        // activity already see earlier 'deny and don't ask again' choices.
        initDoNotAskAgain();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((FCApplication) getApplicationContext()).setAutoReconnectLocationClient(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        FCApplication app = (FCApplication) getApplication();
        FCApplication.restartIfNeeded(app, this);

        ((FCApplication) getApplicationContext()).setAutoReconnectLocationClient(true);
    }

    protected ProfileManager getProfileManager() {
        return getFCApplication().getProfileManager();
    }

    /**
     * Asks for the given runtime permission.
     *
     * @param request containing important properties
     */
    public void requestRuntimePermission(@NonNull final PermissionRequest request) {
        // Registered before branching so that every later callback path can find the request by
        // id. Only the already-granted branch removes it right away.
        requestMapById.put(request.getId(), request);

        String permission = request.getPermission();
        final OnPermissionResultListener listener = request.getListener();

        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            //Already granted.
            if (listener != null) {
                listener.permissionGranted(permission);
            }
            requestMapById.remove(request.getId());
        } else if (doNotAskAgainMapByPermission.get(permission) != null && doNotAskAgainMapByPermission.get(permission)) {
            //user does not want to be asked for permission any more
            if (listener != null) {
                listener.showDoNotAskAgainRationale(permission, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The request id travels as the activity request code, so
                                // onActivityResult can find this request when the user returns
                                // from settings.
                                openSettingsScreen(request.getId());
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Dismissing the rationale drops the pending request without
                                // notifying the listener of a grant or a denial.
                                requestMapById.remove(request.getId());
                            }
                        });
            }
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            //permission denied in first attempt or "ask me after" was clicked.
            if (listener != null) {
                listener.showRationale(permission, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        makePermissionRequest(request);
                    }
                });
            }
        } else {
            //we show dialog asking for permission only for first time when user is prompted.
            makePermissionRequest(request);
        }
    }

    private void makePermissionRequest(@NonNull final PermissionRequest request) {
        // Only one permission is requested per call. The request id doubles as the request code,
        // which ties the result back to the stored request.
        ActivityCompat.requestPermissions(this, new String[]{request.getPermission()}, request.getId());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionRequest request = requestMapById.get(requestCode);
        // The result is ignored unless it matches a pending request and its first permission is
        // the one that was asked for.
        if (request != null && permissions.length > 0 && TextUtils.equals(request.getPermission(), permissions[0])) {
            OnPermissionResultListener listener = request.getListener();
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (listener != null) {
                    listener.permissionGranted(permissions[0]);
                }
            } else {
                // After a denial, the system reports no rationale is needed only when the user
                // chose not to be asked again. That case is flagged and saved.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    //mark as 'do not ask again' when denied and permission rationale is not shown.
                    //i.e. someone pressed "deny and don't ask again".
                    doNotAskAgainMapByPermission.put(permissions[0], true);
                    saveDoNotAskToPreferences(permissions[0], true);
                }
                if (listener != null) {
                    listener.permissionDenied(permissions[0]);
                }
            }
            // The request is removed only when the result matched. Unmatched results leave any
            // stored request in place.
            requestMapById.remove(request.getId());
        }
    }

    private void openSettingsScreen(int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //the user may come back from the app settings screen opened for a permission request.
        PermissionRequest request = requestMapById.get(requestCode);
        if (request != null) {
            // Only a grant given in settings is acted on: the listener is notified and the flag is
            // cleared in memory and in preferences. If the permission is still denied, the flag
            // stays and the listener hears nothing.
            if (ContextCompat.checkSelfPermission(this, request.getPermission()) == PackageManager.PERMISSION_GRANTED) {
                //Already granted.
                if (request.getListener() != null) {
                    request.getListener().permissionGranted(request.getPermission());
                }
                doNotAskAgainMapByPermission.remove(request.getPermission());
                saveDoNotAskToPreferences(request.getPermission(), false);
            }
            // The request is removed whether or not the permission was granted, so a new call to
            // requestRuntimePermission is needed to try again.
            requestMapById.remove(request.getId());
        }
    }

    /**
     * Gets 'Do not Ask again' value from the shared preferences and fills {@link #doNotAskAgainMapByPermission}.
     */
    private void initDoNotAskAgain() {
        // Only these two permissions are restored from preferences. Flags for any other permission
        // live only in the in-memory map of this activity instance.
        String[] permissions = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        for (String permission : permissions) {
            if (loadDoNotAskFromPreferences(permission)) {
                doNotAskAgainMapByPermission.put(permission, true);
            }
        }
    }

    private void saveDoNotAskToPreferences(@Nullable String permission, boolean doNotAskAgain) {
        // Empty or null permission strings are skipped, so no key made of the bare prefix is ever
        // written.
        if (!TextUtils.isEmpty(permission)) {
            PreferenceManager.getDefaultSharedPreferences(this)
                    .edit()
                    .putBoolean(DO_NOT_ASK_AGAIN_FOR + permission, doNotAskAgain)
                    .apply();
        }
    }

    private boolean loadDoNotAskFromPreferences(@Nullable String permission) {
        return !TextUtils.isEmpty(permission)
                && PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(DO_NOT_ASK_AGAIN_FOR + permission, false);
    }

}
