/*
 * Subscribes a PendingIntent to the passive location provider, which hands on fixes that other
 * location requests on the device already produce.
 */
package com.selsavik.androidstdlib.location;

import android.app.PendingIntent;
import android.location.LocationManager;

/**
 * LocationUpdateRequester that registers passive location updates.
 */
@Deprecated
public class FroyoLocationUpdateRequester extends LocationUpdateRequester {
    public FroyoLocationUpdateRequester(LocationManager locationManager) {
        super(locationManager);
    }

    /**
     * The minimum interval is 30 * 30000 = 900000 ms, fifteen minutes, and the minimum distance is
     * 150 metres between delivered fixes.
     */
    @Override
    public void requestPassiveLocationUpdates(long oldestLocationAgeMs, long desiredAccuracyMeters, PendingIntent pendingIntent) {
        // Go passive
        locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 30 * 30000, 150, pendingIntent);
    }

}
