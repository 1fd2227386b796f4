/*
 * Base activity that reacts to connectivity changes and turns the application's location-client
 * auto-reconnect on while the activity is resumed and off when it pauses. On create it registers
 * itself with the application's shared ConnectivityBroadcastReceiver, and it unregisters on
 * destroy. When the network is lost, a MainActivity jumps to its home view and fades in a
 * no-internet overlay together with a blocking overlay. Any other subclass finishes unless
 * shouldFinishBecauseNoInternetAvailable() returns false. When the network returns, MainActivity
 * fades the overlay out and then calls onOverlayHidden().
 */
package de.meldalio.fuelcompanion.activities;

import android.animation.Animator;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import de.meldalio.fuelcompanion.FCApplication;
import de.meldalio.fuelcompanion.network.ConnectivityBroadcastReceiver;
import de.meldalio.tanken.R;

public class AbstractRestartActivity extends FragmentActivity implements ConnectivityBroadcastReceiver.ConnectivityChangedCallback {

    /**
     * Shared receiver owned by the application. This activity only adds and removes itself as a
     * callback, so the onDestroy removal must stay to avoid notifying a destroyed activity.
     */
    private ConnectivityBroadcastReceiver connectivityBroadcastReceiver;

    // ----- overlay -----

    private View blockingOverlay;
    private View noInternetOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FCApplication app = ((FCApplication) getApplicationContext());
        app.setAutoReconnectLocationClient(true);

        super.onCreate(savedInstanceState);

        // Registration happens after super.onCreate. From then on, network changes can arrive
        // while the activity is alive.
        connectivityBroadcastReceiver = ((FCApplication) getApplication()).getConnectivityBroadcastReceiver();
        connectivityBroadcastReceiver.addCallback(this);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Only MainActivity's layout is expected to hold the overlay views. Other subclasses never
        // touch the overlay fields.
        if (this instanceof MainActivity) {
            referenceOverlays();
            updateOverlayVisibility();
        }
    }

    /**
     * Lazy lookup: the views are found once and reused. It repeats only while one of the fields is
     * still null.
     */
    private void referenceOverlays() {
        if (blockingOverlay == null || noInternetOverlay == null) {
            noInternetOverlay = findViewById(R.id.no_internet_overlay);
            blockingOverlay = findViewById(R.id.blocking_overlay);
        }
    }

    /**
     * Both overlays follow the same rule: both are visible with no active network and both are
     * gone otherwise.
     */
    private void updateOverlayVisibility() {
        boolean neiAvailable = noInternetAvailable();
        noInternetOverlay.setVisibility(neiAvailable ? View.VISIBLE : View.GONE);
        blockingOverlay.setVisibility(neiAvailable ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((FCApplication) getApplicationContext()).setAutoReconnectLocationClient(false);
    }

    @Override
    protected void onResume() {
        FCApplication application = (FCApplication) getApplicationContext();

        super.onResume();
        // Runs after super.onResume, so the superclass resume logic has completed before the
        // restart check.
        FCApplication.restartIfNeeded(application, this);
        application.setAutoReconnectLocationClient(true);
    }

    @Override
    protected void onDestroy() {
        // Must run before the activity goes away, otherwise the shared receiver keeps a reference
        // to it and keeps calling it.
        connectivityBroadcastReceiver.removeCallback(this);
        super.onDestroy();
    }

    @Override
    public void onNetworkStateChange(NetworkInfo networkInfo) {
        // The overlay views are looked up here as well, because this callback can arrive before
        // onPostCreate has referenced them.
        referenceOverlays();

        if (noInternetAvailable()) {
            boolean isMainActivity = this instanceof MainActivity;
            // Going home and fading in happen only when the overlays are not both visible. Repeated
            // no-network events while they are shown do nothing.
            if (isMainActivity && (noInternetOverlay.getVisibility() != View.VISIBLE
                    || blockingOverlay.getVisibility() != View.VISIBLE)) {
                updateOverlayVisibility();
                ((MainActivity) this).goToHomeView();
                showOverlay();
            } else if (!isMainActivity && shouldFinishBecauseNoInternetAvailable()) {
                finish();
            }
        } else if (this instanceof MainActivity) {
            blockingOverlay.setVisibility(View.GONE);
            hideOverlay();
        }
    }

    /**
     * Fades the no-internet overlay from fully opaque to transparent over 500 ms. Only
     * onAnimationEnd does any work.
     */
    private void hideOverlay() {
        noInternetOverlay.setAlpha(1f);
        noInternetOverlay.animate()
                .alpha(0f)
                .setDuration(500)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        noInternetOverlay.setVisibility(View.GONE);
                        // Re-applies the connectivity rule at the end of the fade. If the network
                        // dropped again during the fade, both overlays become visible again before
                        // onOverlayHidden is called.
                        updateOverlayVisibility();
                        onOverlayHidden();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }
                })
                .start();
    }

    /**
     * Starts from alpha 0 and VISIBLE so the overlay fades in over 750 ms instead of popping in.
     */
    private void showOverlay() {
        noInternetOverlay.setAlpha(0f);
        noInternetOverlay.setVisibility(View.VISIBLE);
        noInternetOverlay.animate()
                .alpha(1f)
                .setDuration(750)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Forces full opacity at the end, then re-syncs visibility with the
                        // current connectivity state in case it changed during the fade.
                        noInternetOverlay.setAlpha(1f);
                        updateOverlayVisibility();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }
                })
                .start();
    }

    /**
     * A null active network is treated as having no internet. Any non-null NetworkInfo counts as
     * connected here.
     */
    private boolean noInternetAvailable() {
        return connectivityBroadcastReceiver.getActiveNetworkInfo() == null;
    }

    /**
     * Called when the Overlay showing that no data connection is available has finished fading out.
     */
    protected void onOverlayHidden() {
    }

    /**
     * Should this activity finish itself when no internet connection is available?
     */
    protected boolean shouldFinishBecauseNoInternetAvailable() {
        return true;
    }
}
