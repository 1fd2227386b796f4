package de.meldalio.fuelcompanion.tools;

import android.location.Location;

/**
 * Determines whether one Location reading is better than the current Location fix
 */
public class LocationUtils {

    /** TWO_MINUTES = 1000 * 60 * 2 */
    private static final int TWO_MINUTES = 120000;

    /**
     * Determines whether one Location reading is better than the current Location fix
     * @param location  The new Location that you want to evaluate
     * @param currentBestLocation  The current Location fix, to which you want to compare the new one
     */
    @SuppressWarnings("SimplifiableIfStatement")
    public static boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (location == null) {
            return false;
        } else if (currentBestLocation == null) {
            // A new location is always better than no location
            return true;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        // Example: 150,000 ms newer exceeds 120,000, so the new fix wins whatever its accuracy.
        boolean isMuchNewer = timeDelta > TWO_MINUTES;
        boolean isMuchOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        // If it's been more than two minutes since the current location, use the new location
        // because the user has likely moved
        if (isMuchNewer) {
            return true;
            // If the new location is more than two minutes older, it must be worse
        } else if (isMuchOlder) {
            return false;
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        // Less accurate by more than 200 m.
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = isSameProvider(
                location.getProvider(),
                currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else //noinspection ConstantConditions
            if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    /** Checks whether two providers are the same */
    private static boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }
}
