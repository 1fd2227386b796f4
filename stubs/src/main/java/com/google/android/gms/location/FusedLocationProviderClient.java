// Stand-in for the fused location provider of play-services-location 21.0.1, which works only
// through Google Play services (not on this machine). It replaces the served interface of the same
// name with a class fed from Android's LocationManager (every enabled provider). Only the members
// this project calls.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private final LocationManager manager;
    private final Map<LocationCallback, android.location.LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last known fix of the enabled providers, or null. */
    static Location lastKnown(LocationManager manager) {
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
        }
        return best;
    }

    /** Listens on every enabled provider; like the fused provider, a known fix is delivered first. */
    static void request(LocationManager manager, LocationRequest request, android.location.LocationListener listener, Looper looper) {
        Looper target = looper == null ? Looper.getMainLooper() : looper;
        for (String provider : manager.getProviders(true)) {
            manager.requestLocationUpdates(provider, request.getIntervalMillis(), request.getMinUpdateDistanceMeters(), listener, target);
        }
        Location last = lastKnown(manager);
        if (last != null) new Handler(target).post(() -> listener.onLocationChanged(last));
    }

    public Task<Location> getLastLocation() {
        return Tasks.forResult(lastKnown(manager));
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        android.location.LocationListener listener = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        listeners.put(callback, listener);
        request(manager, request, listener, looper);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        android.location.LocationListener listener = listeners.remove(callback);
        if (listener != null) manager.removeUpdates(listener);
        return Tasks.forResult(null);
    }
}
