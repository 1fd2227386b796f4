/*
 * Contract for getting a recent best location fix, with a listener for later changes and a way to
 * stop.
 */
package com.selsavik.androidstdlib.location;

import android.location.Location;
import android.location.LocationListener;

public interface LastLocationFinder {

	Location getLastBestLocation(int minDistance, long minTime);

	void setChangedLocationListener(LocationListener locationListener);

	void cancel();
}
