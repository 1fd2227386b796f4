package de.meldalio.fuelcompanion.tools;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.meldalio.fuelcompanion.model.Fuel;
import de.meldalio.fuelcompanion.model.GasStation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GasStationComparators {

    /**
     * Orders by distance, breaking ties with the sortByPrice ordering.
     */
    public static final Comparator<GasStation> DISTANCE_COMPARATOR = new Comparator<GasStation>() {
        @Override
        public int compare(GasStation gs1, GasStation gs2) {
            int retVal = sortByDistance(gs1, gs2);
            if (retVal != 0)
                return retVal;
            return sortByPrice(gs1, gs2);
        }
    };
    /**
     * Orders by sortByPrice, breaking ties with distance.
     */
    public static final Comparator<GasStation> PRICE_COMPARATOR = new Comparator<GasStation>() {
        @Override
        public int compare(GasStation gs1, GasStation gs2) {
            int retVal = sortByPrice(gs1, gs2);
            if (retVal != 0)
                return retVal;
            return sortByDistance(gs1, gs2);
        }
    };

    /**
     * Collections.min throws NoSuchElementException on an empty list. A station without a primary
     * fuel is returned only if no station has one.
     */
    public static GasStation getCheapest(List<GasStation> gasStations) {
        return Collections.min(gasStations, PRICE_COMPARATOR);
    }

    public static GasStation getNearest(List<GasStation> gasStations) {
        // Sorting a copy leaves the caller's list order unchanged. Returns null when no station is
        // open with a current primary fuel.
        List<GasStation> sorted = new ArrayList<>(gasStations);
        Collections.sort(sorted, DISTANCE_COMPARATOR);
        for(GasStation station : sorted) {
            if(station.isOpen() && station.getPrimaryFuel() != null && !station.getPrimaryFuel().isObsolete())
                return station;
        }
        return null;
    }

    /**
     * Reached only from sortByPrice after both fuels were checked for null; the null branches
     * return 0.
     */
    private static int comparePrice(GasStation gs1, GasStation gs2) {
        if (gs1.getPrimaryFuel() == null){
            DebugingUtils.e(GasStationComparators.class, "Never call with null fuel");
            return 0;
        }
        if (gs2.getPrimaryFuel() == null){
            DebugingUtils.e(GasStationComparators.class, "Never call with null fuel");
            return 0;
        }
        return Float.compare(gs1.getPrimaryFuel().getPrice(), gs2.getPrimaryFuel().getPrice());
    }

    private static int sortByDistance(GasStation gs1, GasStation gs2) {
        return Float.compare(gs1.getDistance(), gs2.getDistance());
    }

    /**
     * A station with no fuel sorts last. With equal open state and equal fuel age, the lower price
     * wins; otherwise open beats closed, then current beats obsolete, whatever the price.
     */
    private static int sortByPrice(GasStation gs1, GasStation gs2){
        Fuel fuel1 = gs1.getPrimaryFuel();
        Fuel fuel2 = gs2.getPrimaryFuel();

        //both stations have no fuel -> considered equal
        if(fuel1 == null && fuel2 == null)
            return 0;

        //fuel1 is null -> fuel1 needs to be considered greater
        if(fuel1 == null)
            return 1;

        //fuel2 is null -> fuel1 needs to be smaller if it has fuel
        if(fuel2 == null)
            return -1;

        //both fuels are current
        boolean areBothFuelsCurrent = !fuel1.isObsolete() && !fuel2.isObsolete();

        //both fuels are obsolete
        boolean areBothFuelsObsolete = fuel1.isObsolete() && fuel2.isObsolete();

        //both stations are closed
        boolean isFallbackToDistanceEnabled = !gs1.isOpen() && !gs2.isOpen();

        //both stations are open
        isFallbackToDistanceEnabled = isFallbackToDistanceEnabled || gs1.isOpen() && gs2.isOpen();

        // Example: both stations are open, one at 1.50 with an obsolete price and one at 1.70 with
        // a current price. The else branch puts the current one first.
        if((isFallbackToDistanceEnabled) && (areBothFuelsCurrent || areBothFuelsObsolete)){
            //current price always more important than age, else old price can beat current price
            return comparePrice(gs1, gs2);

        }
        else{
            //one station might be open while the other is closed
            if(gs1.isOpen() && !gs2.isOpen())
                return -1;

            //gs1 may be closed while gs2 is open
            if(!gs1.isOpen() && gs2.isOpen())
                return 1;

            //only gs1 has current fuel
            if(fuel2.isObsolete())
                return -1;

            //only gs2 has current fuel
            if(fuel1.isObsolete())
                return 1;
        }

        return 0;
    }
}
