// Stand-in for the HERE SDK (Premium 3.x), which is not served; only the members this project calls.
package com.here.android.mpa.routing;

public final class RouteOptions {
    public enum TransportMode {
        CAR
    }

    public enum Type {
        FASTEST
    }

    private int routeCount = 1;

    /** The calculator knows only fastest car routes, so mode and type are taken and not used. */
    public RouteOptions setTransportMode(TransportMode transportMode) {
        return this;
    }

    public RouteOptions setRouteType(Type routeType) {
        return this;
    }

    public RouteOptions setRouteCount(int routeCount) {
        this.routeCount = routeCount;
        return this;
    }

    public int getRouteCount() {
        return routeCount;
    }
}
