/*
 * Callback that receives a formatted route distance, or null when no route was found.
 */
package de.meldalio.fuelcompanion.helpers;

import android.support.annotation.Nullable;

public interface DistanceCalculationListener {
    void distanceCalculated(@Nullable String durationFormatted, boolean force, String stationName);
}
