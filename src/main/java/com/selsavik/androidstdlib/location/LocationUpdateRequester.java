/*
 * Base for requesting location updates delivered to a PendingIntent. The active request goes to
 * the best enabled provider for the criteria, while subclasses decide how passive updates are
 * requested.
 */
package com.selsavik.androidstdlib.location;

import android.app.PendingIntent;
import android.location.Criteria;
import android.location.LocationManager;

@Deprecated
public abstract class LocationUpdateRequester {

	protected LocationManager locationManager;

	protected LocationUpdateRequester(LocationManager locationManager) {
		this.locationManager = locationManager;
	}

	public void requestLocationUpdates(long minTime, long minDistance, Criteria criteria, PendingIntent pendingIntent) {
		// With enabledOnly true the lookup returns null when no matching provider is enabled, and
		// then no request is made and the caller gets no sign of it.
		String provider = locationManager.getBestProvider(criteria, true);
		if (provider != null) {
			locationManager.requestLocationUpdates(provider, minTime, minDistance, pendingIntent);
		}
	}

	public abstract void requestPassiveLocationUpdates(long minTime, long minDistance, PendingIntent pendingIntent);
}
