/*
 * Static holder for one gas station list shared across the process: set stores the reference, get
 * returns it, and clear resets it to null, which is also what get returns before any set.
 */
package de.meldalio.fuelcompanion.helpers;

import de.meldalio.fuelcompanion.model.GasStation;

import java.util.List;

public class SearchResultHelper {
    private static List<GasStation> gasStations;

    public static void setGasStations(List<GasStation> gasStations) {
        SearchResultHelper.gasStations = gasStations;
    }

    public static List<GasStation> getGasStations() {
        return gasStations;
    }

    public static void clearGasStations() {
        SearchResultHelper.gasStations = null;
    }
}
