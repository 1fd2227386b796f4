// Stand-in for the HERE SDK (Premium 3.x), which is not served; only the members this project calls.
package com.here.android.mpa.routing;

import com.here.android.mpa.common.GeoCoordinate;

import java.util.List;

public final class Maneuver {
    private final List<GeoCoordinate> geometry;

    Maneuver(List<GeoCoordinate> geometry) {
        this.geometry = geometry;
    }

    public List<GeoCoordinate> getManeuverGeometry() {
        return geometry;
    }
}
