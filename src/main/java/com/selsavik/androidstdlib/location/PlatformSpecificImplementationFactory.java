package com.selsavik.androidstdlib.location;

import android.content.Context;
import android.location.LocationManager;

/**
 * Provides version specific implementations of LocationUpdateRequesters and LastLocationFinders
 */
@Deprecated
public class PlatformSpecificImplementationFactory {

    /**
     * GingerbreadLastLocationFinder uses requestSingleUpdate, which exists from API level 9, so it
     * is chosen only when SUPPORTS_GINGERBREAD is set.
     */
    public static LastLocationFinder getLastLocationFinder(Context context) {
        // If this is a Gingerbread device then go active
        if (LocationConstants.SUPPORTS_GINGERBREAD) {
            return new GingerbreadLastLocationFinder(context);
        }
        // Otherwise use the legacy location finder
        return new LegacyLastLocationFinder(context);
    }

    /**
     * Both variants share the passive request; the Gingerbread one adds criteria-based active
     * updates.
     */
    public static LocationUpdateRequester getLocationUpdateRequester(LocationManager locationManager) {
        // If this is a Gingerbread device then use the best version
        if (LocationConstants.SUPPORTS_GINGERBREAD) {
            return new GingerbreadLocationUpdateRequester(locationManager);
        }
        return new FroyoLocationUpdateRequester(locationManager);
    }

}
