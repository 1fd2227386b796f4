/*
 * Lifecycle and back-press callbacks that profile views implement for host events.
 */
package de.meldalio.fuelcompanion.views.profile;

public interface ProfileLifecycle {

    void onDestroy();
    void onLowMemory();
    void onPause();
    void onResume();
    void onBackPressed();
}
