// Stand-in for the route calculator inside the HERE SDK (Premium 3.x), which is not served; only what
// the project-local RouteManager calls. There is no road data here: a route runs straight from
// waypoint to waypoint (a point about every kilometre, one maneuver per leg) at 70 km/h, the speed the
// stand-in directions server (stubs/server) also uses. One route is found, whatever the route count.
package com.here.android.mpa.routing;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.internal.ek;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class a {
    private static final double METRES_PER_SECOND = 70 / 3.6;
    private volatile boolean cancelled;

    /** Starts the calculation; the listener hears the result on the main thread unless cancelled first. */
    RouteManager.Error a(RoutePlan plan, RouteManager.Listener listener) {
        List<Maneuver> maneuvers = new ArrayList<>();
        int[] legDurations = new int[plan.getWaypointCount() - 1];
        double length = 0;
        for (int leg = 0; leg < legDurations.length; leg++) {
            GeoCoordinate from = plan.getWaypoint(leg);
            GeoCoordinate to = plan.getWaypoint(leg + 1);
            double metres = from.distanceTo(to);
            int steps = (int) Math.max(1, Math.min(200, Math.ceil(metres / 1000)));
            List<GeoCoordinate> points = new ArrayList<>();
            for (int i = 0; i <= steps; i++) {
                points.add(new GeoCoordinate(from.getLatitude() + (to.getLatitude() - from.getLatitude()) * i / steps,
                        from.getLongitude() + (to.getLongitude() - from.getLongitude()) * i / steps));
            }
            maneuvers.add(new Maneuver(points));
            legDurations[leg] = (int) Math.round(metres / METRES_PER_SECOND);
            length += metres;
        }
        RouteResult result = new RouteResult(new Route(maneuvers, legDurations, (int) Math.round(length)));
        ek.a(() -> {
            if (cancelled) return;
            listener.onProgress(100);
            listener.onCalculateRouteFinished(RouteManager.Error.NONE, Collections.singletonList(result));
        });
        return RouteManager.Error.NONE;
    }

    /** Cancels the calculation: its listener hears nothing. */
    void a() {
        cancelled = true;
    }
}
