package com.selsavik.androidstdlib.utils.distance;

import android.content.Context;
import android.location.Location;

import com.selsavik.androidstdlib.R;
import com.selsavik.androidstdlib.location.LocationConstants;
import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.selsavik.androidstdlib.utils.StringUtils;

import java.util.UnknownFormatConversionException;

/**
 * <p/>
 * Utility methods for handling of distances
 */
public class LocationUtils {

	// meaning that there is no distance
	public static final String NO_DISTANCE = "-";

	// everything over 1 km is displayed as km
	public static final int ONE_KILOMETER = 1000;

	// the lat bounds
	public static final int MAX_LAT = 90, MIN_LAT = -90;

	// the lng bounds
	public static final int MAX_LNG = 180, MIN_LNG = -180;



	/**
	 * Formats a distance given in meters
	 *
	 * @param ctx
	 * @param distance
	 * @return {@link String}
	 */
	public static String getDistance(Context ctx, float distance) {

		// calculateDistance returns NaN when a location is null; that and negative distances both
		// show as "-".
		if (Float.isNaN(distance)) {
			return NO_DISTANCE;
		}

		if (distance < 0) {
			return NO_DISTANCE;
		}


		int rid = R.string.distance_meter;
		float dif = distance;

		// display in km
		if (distance > ONE_KILOMETER) {
			dif /= ONE_KILOMETER;
			rid = R.string.distance_kilometer;
		}
		return insertDistance(ctx, rid, dif);
	}

	/**
	 * Formats the distance in meters between a location and a destination point
	 *
	 * @param ctx
	 * @param source
	 * @param destLat
	 * @param destLon
	 * @return {@link String}
	 */
	public static String getDistance(Context ctx, Location source, double destLat, double destLon) {
		return getDistance(ctx, calculateDistance(source, destLat, destLon));

	}

	/**
	 * Formats a distance given in meters in short form
	 *
	 * @param ctx
	 * @param distance
	 * @return
	 */
	public static String getDistanceShort(Context ctx, float distance) {
		// Unlike getDistance, negative values are not turned into "-" here.
		if (Float.isNaN(distance)) {
			return NO_DISTANCE;
		}

		int rid = R.string.distance_meter_short;
		float dif = distance;
		if (distance > ONE_KILOMETER) {
			dif /= ONE_KILOMETER;
			rid = R.string.distance_kilometer_short;
		}
		return insertDistance(ctx, rid, dif);
	}

	/**
	 * Formats the distance between a location and a destination point in short form
	 *
	 * @param ctx
	 * @param source
	 * @param destLat
	 * @param destLon
	 * @return
	 */
	public static String getDistanceShort(Context ctx, Location source, double destLat, double destLon) {
		return getDistanceShort(ctx, calculateDistance(source, destLat, destLon));
	}

	/**
	 * Calculates the distance between two points in meters.
	 *
	 * @param lat1 source point
	 * @param lon1 source point
	 * @param lat2 destination point
	 * @param lon2 destination point
	 * @return the distance in meters between the source point and destination point.
	 */
	public static float calculateDistance(double lat1, double lon1, double lat2, double lon2) {
		final Location source = LocationConstants.createLocation(lat1, lon1);
		final Location dest = LocationConstants.createLocation(lat2, lon2);
		return calculateDistance(source, dest);
	}

	/**
	 * Calculates the distance between two locations in meters
	 *
	 * @param source source location
	 * @param dest   destination location
	 * @return the distance in meters between the source point and destination point,
	 * {@link Float#NaN} if one of the locations is null.
	 */
	public static float calculateDistance(Location source, Location dest) {
		// A null on either side gives NaN, which the formatting methods show as "-".
		if (source != null && dest != null) {
			return source.distanceTo(dest);
		}
		return Float.NaN;
	}

	/**
	 * Calculates distance in meter
	 *
	 * @param source
	 * @param destLat
	 * @param destLon
	 * @return
	 */
	public static float calculateDistance(Location source, double destLat, double destLon) {
		final Location dest = LocationConstants.createLocation(destLat, destLon);
		return calculateDistance(source, dest);
	}

	/**
	 * Calculates distance in kilometer
	 *
	 * @param lat1 source point
	 * @param lon1 source point
	 * @param lat2 destination point
	 * @param lon2 destination point
	 * @return the distance in kilometers between the source and destination point.
	 */
	public static float calculateDistanceInKilometer(double lat1, double lon1, double lat2, double lon2) {
		return calculateDistance(lat1, lon1, lat2, lon2) / ONE_KILOMETER;
	}

    /**
     * Creates a location for latitude and longitude
     *
     * @param lat
     * @param lng
     * @return Location
     */
    public static Location createLocation(double lat, double lng) {
        // The provider name is only a label on the constructed location.
        Location loc = new Location("CONSTRUCTED_LOCATION_PROVIDER");
        loc.setLatitude(lat);
        loc.setLongitude(lng);
        return loc;
    }

	/**
	 * If the distance is valid insert into distance string
	 *
	 * @param ctx
	 * @param rid
	 * @param dist_value
	 * @return
	 */
	private static String insertDistance(Context ctx, int rid, float dist_value) {
		String dist_string = ctx.getResources().getString(rid);
		// An empty resource string shows as "-".
		if (StringUtils.isEmpty(dist_string)) {
			return NO_DISTANCE;
		}

		String distance;
		try {
			// Math.round of a float yields an int, so the resource must use an integer conversion
			// such as %d; only an unknown conversion is caught below.
			distance = String.format(dist_string, Math.round(dist_value));
		} catch (UnknownFormatConversionException ue) {
			distance = NO_DISTANCE;
			DebugingUtils.e(LocationUtils.class.getSimpleName(), "Argh not a format string " + dist_string, ue);
		}
		return distance;
	}

    /**
     * Make sure that the latitude is in realistic bounds
     *
     * @param lat
     * @return double
     */
    public static double adjustBoundsLat(double lat) {
        // Clamps to the range -90 to 90, e.g. 95 becomes 90. NaN fails both comparisons and comes
        // back unchanged.
        if (lat < MIN_LAT) {
            return MIN_LAT;
        } else if (lat > MAX_LAT) {
            return MAX_LAT;
        }
        return lat;
    }

    /**
     * Make sure that the longitude is in realistic bounds
     *
     * @param lng
     * @return double
     */
    public static double adjustBoundsLng(double lng) {
        // Clamps to the range -180 to 180, e.g. -200 becomes -180; NaN is returned unchanged.
        if (lng < MIN_LNG) {
            return MIN_LNG;
        } else if (lng > MAX_LNG) {
            return MAX_LNG;
        }
        return lng;
    }
}
