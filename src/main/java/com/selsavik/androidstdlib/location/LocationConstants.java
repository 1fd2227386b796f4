/*
 * Holds a platform check for Gingerbread or later and builds bare Location objects from
 * coordinates, with an empty provider name.
 */
package com.selsavik.androidstdlib.location;

import android.location.Location;
import android.os.Build;

public class LocationConstants {

	public static boolean SUPPORTS_GINGERBREAD = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;

	public static Location createLocation(double lat, double lon) {
		final Location location = new Location("");
		location.setLatitude(lat);
		location.setLongitude(lon);
		return location;
	}
}
