/*
 * Process-wide singleton that wraps a GoogleApiClient connected to the fused location API. The
 * constructor builds and connects the client, and onConnected requests balanced-power updates when
 * fine-location permission is granted. Every update replaces the location returned by
 * getCurrentLocation and is saved through the application. Registered listeners are told only when
 * a fix lies farther than distance_to_update from the last fix they were told about. Until a real
 * fix arrives, a fixed fallback coordinate is used.
 */
package de.meldalio.fuelcompanion.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.meldalio.fuelcompanion.FCApplication;

import java.util.LinkedList;
import java.util.List;

public class LocationProvider implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    public static final int MIN_UPDATE_TIME_MS = 100_000;
    public static final int MIN_UPDATE_DISTANCE_IN_METER = 100;
    private static final double FALLBACK_LATITUDE = 51.165691;
    private static final double FALLBACK_LONGITUDE = 10.451526;
    private static LocationProvider instance;

    private List<android.location.LocationListener> listeners = new LinkedList<>();
    private LocationRequest locationRequest;
    private Context context;
    private GoogleApiClient googleApiClient;
    private Location defaultLocation;
    private Location lastLocation;
    /**
     * Metres, read once from preferences in the constructor with a default of 1000; later changes
     * to the preference are not picked up.
     */
    private float distanceToUpdate;

    private LocationProvider(Context context) {
        this.context = context;
        distanceToUpdate = Preferences.getInstance(context).getFloat("distance_to_update", 1000);
        initLocations();
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        googleApiClient.connect();
    }

    /**
     * Synchronized so concurrent first calls create a single instance. Only the context from the
     * first call is kept, and later contexts are ignored.
     */
    public synchronized static LocationProvider getInstance(Context context) {
        if (instance == null) {
            instance = new LocationProvider(context);
        }
        return instance;
    }

    /**
     * Duplicates are found with equals; returns false and changes nothing if the listener is
     * already registered.
     */
    public boolean addListener(
            android.location.LocationListener locationListener) {
        if (!listeners.contains(locationListener)) {
            listeners.add(locationListener);
            return true;
        }
        return false;
    }

    public Location getCurrentLocation() {
        Location lastGoodLoc = null;
        // The fused API's last location is used only when the client is connected and permission
        // is granted. Otherwise the else branch may reconnect, even when the client is connected
        // but permission is missing.
        if (googleApiClient.isConnected()
                && ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            lastGoodLoc = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        } else {
            if (((FCApplication) context.getApplicationContext()).isAutoReconnectLocationClient()) {
                googleApiClient.connect();
                DebugingUtils.d(
                        LocationProvider.class.getSimpleName(),
                        "Try to get current location, but LocationClient is disconnected. Try Reconnect");
            } else {
                DebugingUtils.d(LocationProvider.class.getSimpleName(),
                        "Try to get current location, but LocationClient is disconnected.");
            }
        }
        // Falls back to defaultLocation, which holds the fallback point until the first update or
        // a setDefaultLocation call.
        return lastGoodLoc == null ? defaultLocation : lastGoodLoc;
    }

    public boolean isLocationEnabled(Context context) {
        // Short-circuit evaluation means getLastLocation is only called after the permission, Play
        // Services and connection checks pass.
        return ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
                && googleApiClient.isConnected() && LocationServices.FusedLocationApi.getLastLocation(googleApiClient) != null;
    }

    public boolean removeListener(android.location.LocationListener paramLocationListener) {
        return listeners.remove(paramLocationListener);
    }

    public void setDefaultLocation(Location defaultLocation) {
        this.defaultLocation = defaultLocation;
    }

    /**
     * The same object seeds both defaultLocation and lastLocation, so the first real fix is
     * measured against the fallback point for the listener threshold.
     */
    private void initLocations() {
        Location fallbackLoc = new Location("");
        fallbackLoc.setAccuracy(0);
        fallbackLoc.setTime(System.currentTimeMillis());
        fallbackLoc.setLatitude(FALLBACK_LATITUDE);
        fallbackLoc.setLongitude(FALLBACK_LONGITUDE);
        setDefaultLocation(fallbackLoc);
        lastLocation = fallbackLoc;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationRequest = LocationRequest.create();
            // Asks for updates at most every 100,000 ms (100 s) and only after a movement of at
            // least 100 m; without permission no updates are requested at all.
            locationRequest.setInterval(MIN_UPDATE_TIME_MS);
            locationRequest.setSmallestDisplacement(MIN_UPDATE_DISTANCE_IN_METER);
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Updates are removed on suspension; a reconnect runs onConnected again, which requests
        // them anew.
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        DebugingUtils.d(
                LocationProvider.class.getSimpleName(),
                "Lost Connection to LocationProvider.");
        if (((FCApplication) context.getApplicationContext()).isAutoReconnectLocationClient())
            googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        DebugingUtils.d(
                LocationProvider.class.getSimpleName(),
                "Lost Connection to Google Play.");
    }

    @Override
    public void onLocationChanged(Location loc) {
        if (loc == null) {
            return;
        }
        // Every non-null fix becomes the current location and is persisted, whether or not
        // listeners are told about it.
        defaultLocation = loc;
        ((FCApplication) context.getApplicationContext()).saveLocation((float) loc.getLatitude(), (float) loc.getLongitude());
        // With the default 1000 m: a fix 600 m from lastLocation notifies nobody; a later fix 1200
        // m away notifies each listener and becomes the new reference point.
        if (loc.distanceTo(lastLocation) > distanceToUpdate) {
            lastLocation = loc;
            for (android.location.LocationListener listener : listeners) {
                listener.onLocationChanged(loc);
            }
        }
    }

    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }
}
