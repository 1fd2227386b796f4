/*
 * Adds active updates to the passive requester it extends: the location manager picks the provider
 * that matches the given Criteria and sends each fix to the PendingIntent.
 */
package com.selsavik.androidstdlib.location;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.Build;

@Deprecated
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class GingerbreadLocationUpdateRequester extends FroyoLocationUpdateRequester {

    public GingerbreadLocationUpdateRequester(LocationManager locationManager) {
        super(locationManager);
    }

    /**
     * minTime is in milliseconds and minDistance in metres; the long distance is widened to the
     * float the platform call takes.
     */
    @Override
    public void requestLocationUpdates(long minTime, long minDistance, Criteria criteria, PendingIntent pendingIntent) {
        locationManager.requestLocationUpdates(minTime, minDistance, criteria, pendingIntent);
    }
}
