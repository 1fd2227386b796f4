package com.selsavik.androidstdlib.location;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;

import java.util.List;

/**
 * Implementation of the LastLocationFinder interface
 * <p/>
 * Requires the following permissions:
 * <p/>
 * Manifest.permission.ACCESS_COARSE_LOCATION);
 * Manifest.permission.ACCESS_FINE_LOCATION);
 */
@Deprecated
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class GingerbreadLastLocationFinder implements LastLocationFinder {

    protected static final String TAG = "LastLocationFinder";
    /**
     * Must be the same action for the broadcast PendingIntent and the IntentFilter in
     * getLastBestLocation, or the one-shot fix never reaches the receiver.
     */
    protected static final String SINGLE_LOCATION_UPDATE_ACTION = "example.places.SINGLE_LOCATION_UPDATE_ACTION";

    protected Context context;
    protected LocationManager locationManager;
    protected PendingIntent singleUpatePI;
    protected LocationListener locationListener;
    protected Criteria criteria;

    public GingerbreadLastLocationFinder(Context context) {
        this.context = context;
        locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);

        // Construct the Pending Intent that will be broadcast by the oneshot
        // location update.
        Intent updateIntent = new Intent(SINGLE_LOCATION_UPDATE_ACTION);
        // With request code 0 and FLAG_UPDATE_CURRENT, every instance refers to the same broadcast
        // PendingIntent for this action.
        singleUpatePI = PendingIntent.getBroadcast(context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    }

    @Override
    public void cancel() {
        // Withdraws the one-shot request made by getLastBestLocation.
        locationManager.removeUpdates(singleUpatePI);
        try {
            context.unregisterReceiver(singleUpdateReceiver);
        } catch (IllegalArgumentException e) {
            // The receiver was not registered.
        }
    }

    /**
     * Returns the most accurate fix newer than minTime if any provider has one, otherwise the
     * newest older fix, or null when no provider has a fix. Accuracy is compared in meters against
     * minDistance.
     */
    @Override
    public Location getLastBestLocation(int minDistance, long minTime) {
        Location bestResult = null;
        float bestAccuracy = Float.MAX_VALUE;
        long bestTime = Long.MIN_VALUE;

        // Iterate through all the providers on the system, keeping
        // note of the most accurate result within the acceptable time limit.
        // If no result is found within maxTime, return the newest Location.
        List<String> matchingProviders = locationManager.getAllProviders();
        for (String provider : matchingProviders) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                float accuracy = location.getAccuracy();
                long time = location.getTime();

                // Once a fix newer than minTime is taken, bestAccuracy is finite, so older fixes
                // can no longer replace it. A fix with time exactly minTime matches neither
                // branch.
                if (time > minTime && accuracy < bestAccuracy) {
                    bestResult = location;
                    bestAccuracy = accuracy;
                    bestTime = time;
                } else if (time < minTime && bestAccuracy == Float.MAX_VALUE && time > bestTime) {
                    bestResult = location;
                    bestTime = time;
                }
            }
        }

        // If the best result is beyond the allowed time limit, or the accuracy of the
        // best result is wider than the acceptable maximum distance, request a single update.
        if (locationListener != null && (bestTime < minTime || bestAccuracy > minDistance)) {
            // Only with a listener set, because the fresh fix goes to locationListener; the
            // current bestResult, possibly null, is still returned now.
            IntentFilter locIntentFilter = new IntentFilter(SINGLE_LOCATION_UPDATE_ACTION);
            context.registerReceiver(singleUpdateReceiver, locIntentFilter);

            // The single update is delivered through the pending intent
            locationManager.requestSingleUpdate(criteria, singleUpatePI);
        }

        return bestResult;
    }

    // Handle the broadcast intent sent by the oneshot location manager.
    protected BroadcastReceiver singleUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregister the one-time broadcast receiver
            context.unregisterReceiver(singleUpdateReceiver);

            // Extract the Location from the broadcast and use it
            Location location = (Location) intent.getExtras().get(LocationManager.KEY_LOCATION_CHANGED);
            // The extra may be absent, and the listener may have been cleared after the request.
            if (locationListener != null && location != null) {
                locationListener.onLocationChanged(location);
            }

            // Remove the single update
            locationManager.removeUpdates(singleUpatePI);
        }
    };

    @Override
    public void setChangedLocationListener(LocationListener locationListener) {
        this.locationListener = locationListener;
    }
}
