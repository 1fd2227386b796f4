/*
 * Wraps a Google Maps MapView so callers can move the camera and show a current-location marker
 * even before the asynchronous map has loaded. Every map operation goes through getMap, which runs
 * its callback at once when the GoogleMap is known and otherwise queues it until onMapReady drains
 * the queue. Layout attributes set gestures, the starting zoom, whether to jump to the current
 * location and whether to follow location updates from the shared LocationProvider. The host must
 * forward its lifecycle by calling onCreateView, onResumeView, onPauseView and onDestroyView, and
 * the resume flag keeps the underlying map from being resumed twice in a row.
 */
package de.meldalio.fuelcompanion.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.AttributeSet;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.meldalio.fuelcompanion.tools.LocationProvider;
import de.meldalio.fuelcompanion.tools.Utils;
import de.meldalio.tanken.R;

import java.util.ArrayList;
import java.util.List;

public class FCMapView extends MapView implements LocationListener, OnMapReadyCallback {

    /**
     * Zoom used whenever a camera move gives none; read from attributes with 14 as default.
     */
    private int initalZoomLevel;
    /**
     * Marker for the device location; null until first created and again after
     * removeLocationMarker.
     */
    private Marker locationMarker;
    /**
     * Turns both gestures and the zoom buttons on or off when the map is configured.
     */
    private boolean enableGestures;
    private boolean setCurrentLocation;
    private boolean updateLocation;
    /**
     * Persistent listener, called each time onMapReady fires and before the queued callbacks.
     */
    private OnMapReadyCallback listener;
    /**
     * Callbacks waiting for the map; each runs once in onMapReady and the list is then cleared.
     */
    private List<OnMapReadyCallback> oneTimeListeners;
    /**
     * Whether resume has already been called on the map; further calls are skipped until pause.
     */
    private boolean alreadyResumed = false;

    /**
     * Null until onMapReady; getMap uses this to choose between queuing and running at once.
     */
    private GoogleMap map;
    private LocationProvider locationProvider;

    public FCMapView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        if (!isInEditMode()) {
            // In the layout editor no provider is fetched and the field stays null.
            locationProvider = LocationProvider.getInstance(getContext());
        }

        init(attributeSet);
        // The queue is created before the map is requested, so any getMap call made before
        // onMapReady can add to it.
        oneTimeListeners = new ArrayList<OnMapReadyCallback>();
        getMapAsync(this);
    }

    /**
     * Reads the provider's current location at call time and animates the camera there at the
     * initial zoom, deferred through getMap if the map is not ready.
     */
    public void animateToCurrentLocation() {
        Location location = locationProvider.getCurrentLocation();
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), initalZoomLevel);
        getMap(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                map.animateCamera(cu);
            }
        });
    }

    /**
     * Animates to the point but keeps the current zoom, unlike moveToLocation, which always sets
     * one.
     */
    public void animateToLocation(final double latitude, final double longitude) {
        final CameraUpdate cu = CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude));
        getMap(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                map.animateCamera(cu);
            }
        });
    }

    public void moveToLocation(LatLng location) {
        moveToLocation(location, initalZoomLevel);
    }

    public void moveToLocation(LatLng location, int zoomLevel) {
        moveToLocation(location.latitude, location.longitude, zoomLevel);
    }

    public void moveToLocation(double latitude, double longitude) {
        moveToLocation(latitude, longitude, initalZoomLevel);
    }

    /**
     * Every moveToLocation overload ends here; the jump is immediate rather than animated, and
     * waits in the queue if the map is not ready.
     */
    public void moveToLocation(final double latitude, final double longitude, final int zoom) {
        final CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom);
        getMap(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                map.moveCamera(cu);
            }
        });
    }

    public void moveToCurrentLocation() {
        Location location = locationProvider.getCurrentLocation();
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        final CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), initalZoomLevel);
        getMap(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                map.moveCamera(cu);
            }
        });
    }

    /**
     * Implement this method by calling the respective Fragment-/Activity-method.
     */
    public void onCreateView(Bundle bundle) {
        // The map is created and resumed before any camera or marker work is queued.
        super.onCreate(bundle);
        onResumeView();
        if (setCurrentLocation) {
            moveToCurrentLocation();
        }
        // With tracking off this removes any marker and unregisters from the provider; with it on,
        // the marker is placed and this view registered for updates.
        if (!updateLocation) setUpdateLocation(updateLocation);
        if (updateLocation) {
            Location currentLocation = locationProvider.getCurrentLocation();
            updateLocationMarker(currentLocation.getLatitude(), currentLocation.getLongitude(), false);
            locationProvider.addListener(this);
        }
    }

    /**
     * Implement this method by calling the respective Fragment-/Activity-method.
     */
    public void onDestroyView() {
        super.onDestroy();
        locationProvider.removeListener(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        updateLocationMarker(location.getLatitude(), location.getLongitude(), false);
    }

    /**
     * Implement this method by calling the respective Fragment-/Activity-method.
     */
    public void onPauseView() {
        // Clearing the flag lets the next onResumeView resume the map again.
        alreadyResumed = false;
        super.onPause();
    }

    /**
     * Implement this method by calling the respective Fragment-/Activity-method.
     */
    public void onResumeView() {
        // onCreateView already resumes the map, so a host resume right after it is skipped until a
        // pause.
        if (alreadyResumed) {
            DebugingUtils.d("Debug", "Map already resumed. Skipping.");
        } else {
            alreadyResumed = true;
            super.onResume();
        }
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    public void removeLocationMarker() {
        // Does nothing when no marker exists.
        if (locationMarker == null) return;
        locationMarker.remove();
        locationMarker = null;
    }

    /**
     * Starts or stops tracking; the flag given here is not stored in the updateLocation field.
     */
    public void setUpdateLocation(boolean updateLocation) {
        if (updateLocation) {
            Location currentLocation = locationProvider.getCurrentLocation();
            updateLocationMarker(currentLocation.getLatitude(), currentLocation.getLongitude(), false);
            locationProvider.addListener(this);
        } else {
            removeLocationMarker();
            locationProvider.removeListener(this);

        }
    }

    /**
     * The marker is created on the first call, once the map is ready, and only moved on later
     * calls; with flyto the camera also jumps to the point at the initial zoom.
     */
    public void updateLocationMarker(final double lat, final double lon, boolean flyto) {
        if (locationMarker == null) {
            final MarkerOptions bottomMarker = Utils.createBottomMarker(lat, lon, R.drawable.icon_my_place);
            getMap(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    locationMarker = map.addMarker(bottomMarker);
                }
            });
        } else {
            locationMarker.setPosition(new LatLng(lat, lon));
        }
        if (flyto) {
            final CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), initalZoomLevel);
            getMap(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    map.moveCamera(cu);
                }
            });
        }
    }

    private void init(AttributeSet attr) {

        // Values are read by styleable index: 0 gestures (default true), 1 zoom (default 14), 2
        // jump to the current location and 3 follow location updates (both default false).
        TypedArray ta = getContext().obtainStyledAttributes(attr, R.styleable.FCMapView);
        enableGestures = ta.getBoolean(0, true);
        setCurrentLocation = ta.getBoolean(2, false);
        updateLocation = ta.getBoolean(3, false);
        initalZoomLevel = ta.getInteger(1, 14);
        ta.recycle();
    }

    /**
     * Example: a call before the map loads is stored and runs in onMapReady; a call afterwards
     * runs at once on the caller's thread.
     */
    public void getMap(final OnMapReadyCallback callback) {
        if (map == null) {
            oneTimeListeners.add(callback);
        } else {
            callback.onMapReady(map);
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // The map is stored before the callbacks run, so getMap calls made inside them run at once
        // instead of adding to the list being iterated.
        this.map = map;
        configureMapParameters();
        if (listener != null) listener.onMapReady(this.map);

        for (OnMapReadyCallback cb : oneTimeListeners) {
            cb.onMapReady(this.map);
        }
        oneTimeListeners.clear();
    }

    public void setListener(OnMapReadyCallback listener) {
        this.listener = listener;
    }

    private void configureMapParameters(){
        UiSettings settings = map.getUiSettings();
        settings.setAllGesturesEnabled(enableGestures);
        settings.setZoomControlsEnabled(enableGestures);
        map.setIndoorEnabled(false);
    }

}
