/*
 * Picks a location from the fixes the platform has already cached, without requesting new ones:
 * getLastBestLocation asks every provider for its last known fix, and cancel has nothing to stop.
 */
package com.selsavik.androidstdlib.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * LastLocationFinder for platforms without single updates: it only reads the last known fixes.
 */
@Deprecated
public class LegacyLastLocationFinder implements LastLocationFinder {

	protected LocationManager locationManager;
	protected LocationListener locationListener;

	public LegacyLastLocationFinder(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public Location getLastBestLocation(int minDistance, long minTime) {
		Location bestResult = null;
		float bestAccuracy = Float.MAX_VALUE;
		long bestTime = Long.MIN_VALUE;
		for (String provider : locationManager.getAllProviders()) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null) {
				float accuracy = location.getAccuracy();
				long time = location.getTime();
				// Fixes newer than minTime compete on accuracy, and the smaller radius wins. Until
				// one of them has won, the newest older fix is kept. With minTime 1000, fixes at
				// 2000 (40 m) and 1500 (20 m) give the 1500 one, while fixes at 500 and 800 give
				// 800. A fix at exactly minTime is never taken, and the result is null when no
				// provider has a fix.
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
		return bestResult;
	}

	@Override
	public void setChangedLocationListener(LocationListener locationListener) {
		this.locationListener = locationListener;
	}

	@Override
	public void cancel() {
	}
}
