// Stand-in for the HERE SDK (Premium 3.x), which is not served; only the members this project calls.
package com.here.android.mpa.routing;

import com.here.android.mpa.common.GeoCoordinate;

import java.util.ArrayList;
import java.util.List;

public final class RoutePlan {
    private final List<GeoCoordinate> waypoints = new ArrayList<>();
    private RouteOptions routeOptions = new RouteOptions();

    public RoutePlan setRouteOptions(RouteOptions routeOptions) {
        this.routeOptions = routeOptions;
        return this;
    }

    public RouteOptions getRouteOptions() {
        return routeOptions;
    }

    public RoutePlan addWaypoint(GeoCoordinate waypoint) {
        waypoints.add(waypoint);
        return this;
    }

    public int getWaypointCount() {
        return waypoints.size();
    }

    public GeoCoordinate getWaypoint(int index) {
        return waypoints.get(index);
    }
}
