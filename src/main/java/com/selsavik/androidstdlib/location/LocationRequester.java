package com.selsavik.androidstdlib.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.selsavik.androidstdlib.utils.DebugingUtils;

/**
 * Requests location updates from the GPS and network providers and keeps the current location.
 */
@Deprecated
public class LocationRequester implements LocationListener {
	private static final int NETWORK_PROVIDER_UPDATE_TIME = 120000;
	private static final int GPS_PROVIDER_UPDATE_DISTANCE = 100;
	private static final int NETWORK_PROVIDER_UPDATE_DISTANCE = 200;
	private static final int GPS_PROVIDER_UPDATE_TIME = 300000;
	/**
	 * 300000 ms is 5 minutes. It is both the maximum age of a cached fix and the lead a non-gps
	 * fix needs to replace the current one.
	 */
	private static final int GPS_STALE_TIME = 300000;

	private Location currentLocation;

	private boolean coarse;
	private LocationManager locationManager;
	private LocationListener listener;
	private boolean requested;

	public LocationRequester(Context context) {
		start(context);
	}

	public LocationRequester(Context context, LocationListener listener) {
		this.listener = listener;
		start(context);
	}

	public LocationRequester(Context context, LocationListener listener, boolean coarse) {
		this.coarse = coarse;
		this.listener = listener;
		start(context);
	}

	/**
	 * NaN until the first fix arrives; getLongitude behaves the same.
	 */
	public double getLatitude() {
		if (currentLocation != null) {
			return currentLocation.getLatitude();
		} else {
			return Double.NaN;
		}
	}

	public Location getLocation() {
		return currentLocation;
	}

	private void setLocation(Location loc) {
		currentLocation = loc;
		if (listener != null) {
			listener.onLocationChanged(currentLocation);
		}
	}

	public double getLongitude() {
		if (currentLocation != null) {
			return currentLocation.getLongitude();
		} else {
			return Double.NaN;
		}
	}

	@Override
	public void onLocationChanged(Location loc) {
		// Called when a new location is found by a location provider.
		if (currentLocation == null) {
			// first result returned, accept
			setLocation(loc);
		} else {
			// A gps fix always replaces the current one. Another provider's fix must be more than
			// 5 minutes newer: 6 minutes newer replaces it, 4 minutes does not.
			if (loc.getProvider().equals("gps")) {
				// gps takes priority
				setLocation(loc);
			} else {
				// Otherwise only if its newer
				if (loc.getTime() - currentLocation.getTime() > GPS_STALE_TIME)
					setLocation(loc);
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		// ignore
	}

	@Override
	public void onProviderEnabled(String provider) {
		requested = false;
		requestUpdates();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		requestUpdates();
	}

	public void restart() {
		requested = false;
		requestUpdates();
	}

	public void stop() {
		if (locationManager != null) {
			DebugingUtils.log(this.getClass().getSimpleName(), "Stopping location updates");
			locationManager.removeUpdates(this);
		}
		requested = false;
	}

	/**
	 * Check the lates location's timestamp if youngest than GPS_STALE_TIME use it
	 * 
	 * @param provider
	 */
	private Location getLastLocationFromProvider(String provider) {
		// Null when the provider has no fix or its fix is older than GPS_STALE_TIME.
		Location location = locationManager.getLastKnownLocation(provider);
		if (location == null) {
			return null;
		} else {
			long age = System.currentTimeMillis() - location.getTime();
			if (age > GPS_STALE_TIME) {
				return null;
			} else {
				return location;
			}
		}
	}

	private void requestUpdates() {
		DebugingUtils.log(this.getClass().getSimpleName(), "Starting location updates");

		// Runs only when no location is held yet, so a recent cached fix is loaded before
		// registration. If both cached fixes are stale, currentLocation stays null here.
		if (currentLocation == null) {
			this.currentLocation = getLastLocationFromProvider(LocationManager.GPS_PROVIDER);
			if (currentLocation == null) {
				this.currentLocation = getLastLocationFromProvider(LocationManager.NETWORK_PROVIDER);
			}
			if (currentLocation != null) {
				long lastFixtime = currentLocation.getTime();
				long age = System.currentTimeMillis() - lastFixtime;
				if (currentLocation != null && listener != null && age < GPS_STALE_TIME * 3) {
					listener.onLocationChanged(currentLocation);
				}

			}
		}

		// Prevents registering this listener twice. stop(), restart() and an enabled provider clear
		// the flag, so the providers enabled by then are registered; a repeated request replaces
		// the earlier one.
		if (!requested) {
			// In coarse mode GPS is never requested; only the network provider is used.
			if (!coarse && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPS_PROVIDER_UPDATE_TIME, GPS_PROVIDER_UPDATE_DISTANCE, this);
			}

			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, NETWORK_PROVIDER_UPDATE_TIME, NETWORK_PROVIDER_UPDATE_DISTANCE, this);
			}
			requested = true;
		}
	}

	private void start(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		requestUpdates();
	}
}
