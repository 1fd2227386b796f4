// Stand-in for the HERE SDK (Premium 3.x), which is not served; only the members this project calls.
package com.here.android.mpa.routing;

public final class RouteResult {
    private final Route route;

    RouteResult(Route route) {
        this.route = route;
    }

    public Route getRoute() {
        return route;
    }
}
