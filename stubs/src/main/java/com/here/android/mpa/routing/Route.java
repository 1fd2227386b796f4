// Stand-in for the HERE SDK (Premium 3.x), which is not served; only the members this project calls.
package com.here.android.mpa.routing;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;

import java.util.List;

/**
 * Holds a route from the local calculator, with its bounding box spanning all maneuver points;
 * getTta ignores the traffic mode and returns the stored leg time, unlike the HERE SDK, whose
 * Route uses that mode.
 */
public final class Route {
    public enum TrafficPenaltyMode {
        DISABLED
    }

    private final List<Maneuver> maneuvers;
    private final int[] legDurations;
    private final int length;
    private final GeoBoundingBox boundingBox;

    Route(List<Maneuver> maneuvers, int[] legDurations, int length) {
        this.maneuvers = maneuvers;
        this.legDurations = legDurations;
        this.length = length;
        double north = -90, south = 90, east = -180, west = 180;
        for (Maneuver maneuver : maneuvers) {
            for (GeoCoordinate point : maneuver.getManeuverGeometry()) {
                north = Math.max(north, point.getLatitude());
                south = Math.min(south, point.getLatitude());
                east = Math.max(east, point.getLongitude());
                west = Math.min(west, point.getLongitude());
            }
        }
        boundingBox = new GeoBoundingBox(new GeoCoordinate(north, west), new GeoCoordinate(south, east));
    }

    public int getSublegCount() {
        return legDurations.length;
    }

    public RouteTta getTta(TrafficPenaltyMode mode, int subleg) {
        return new RouteTta(legDurations[subleg]);
    }

    /** Length in metres. */
    public int getLength() {
        return length;
    }

    public GeoBoundingBox getBoundingBox() {
        return boundingBox;
    }

    public List<Maneuver> getManeuvers() {
        return maneuvers;
    }
}
