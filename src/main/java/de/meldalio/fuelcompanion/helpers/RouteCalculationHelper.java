/*
 * Computes car routes with HERE routing: the driving time and distance from a location to a gas
 * station, and up to three alternative routes between two addresses. calculateDuration and
 * calculateDistance first look in a string cache keyed by both positions. On a miss, or when
 * forced, they call calculateRoutes, which builds a two-waypoint plan and starts it at once or
 * after initializing the map engine. Results come back asynchronously and are formatted, handed to
 * the caller's listener, then cached. Every request goes through one static RouteManager and one
 * RouteOptions, so the route count set by the latest call is what that shared options object
 * holds.
 */
package de.meldalio.fuelcompanion.helpers;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.support.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.OnEngineInitListener;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RouteManager;
import com.here.android.mpa.routing.RouteOptions;
import com.here.android.mpa.routing.RoutePlan;
import com.here.android.mpa.routing.RouteResult;

import de.meldalio.fuelcompanion.FCApplication;
import de.meldalio.fuelcompanion.model.GasStation;
import de.meldalio.fuelcompanion.routing.DurationCalculationListener;
import de.meldalio.fuelcompanion.routing.RoutesCalculationListener;
import de.meldalio.tanken.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("WeakerAccess")
public class RouteCalculationHelper {
    /**
     * Shared by every request and returned by calculateRoutes, so a caller holding the returned
     * manager acts on the same instance that all other calculations use.
     */
    private static final RouteManager routeManager = new RouteManager();
    /**
     * Fastest car routing is fixed once in the static block; only the route count changes per
     * call, and each new plan references this same object.
     */
    private static final RouteOptions routeOptions = new RouteOptions();
    /**
     * Values can be null when a calculation produced no route. Because get also returns null for a
     * missing key, a cached null is treated as a miss and recalculated on the next call.
     */
    private static final HashMap<String, String> calculatedDistancesMap = new HashMap<>();
    private static final HashMap<String, String> calculatedDurationsMap = new HashMap<>();

    static {
        routeOptions.setTransportMode(RouteOptions.TransportMode.CAR);
        routeOptions.setRouteType(RouteOptions.Type.FASTEST);
    }

    public static void calculateDuration(final Context context, Location location, GasStation gasStation, final boolean force, final String stationName, @NonNull final DurationCalculationListener durationCalculationListener) {
        final LatLng currentPos = new LatLng(location.getLatitude(), location.getLongitude());
        final LatLng destination = new LatLng(gasStation.getLat(), gasStation.getLng());
        String keyDurationFormatted = calculatedDurationsMap.get(getMapKey(currentPos, destination));
        // force skips the cache. The result of a forced calculation is still written back,
        // replacing the old entry.
        if (force || keyDurationFormatted == null) {
            calculateRoutes(currentPos, destination, 1, new RouteManager.Listener() {
                @Override
                public void onProgress(int i) {

                }

                @Override
                public void onCalculateRouteFinished(RouteManager.Error error, List<RouteResult> list) {
                    String durationFormatted = null;
                    // Any null context, resources, list or first result leaves durationFormatted
                    // null, which the listener receives and which is cached as a miss.
                    if (context != null && context.getResources() != null && list != null && !list.isEmpty() && list.get(0) != null) {
                        Route route = list.get(0).getRoute();

                        int duration = 0;
                        // Adds the travel time of every subleg with traffic ignored, giving whole
                        // seconds for the full route.
                        for (int i = 0; i < route.getSublegCount(); i++) {
                            duration += route.getTta(Route.TrafficPenaltyMode.DISABLED, i).getDuration();
                        }
                        // Example: 5430 s becomes 90 min, so hours = 1 and min = 30, and the
                        // result is the hours string, a space, then the minutes string. A route
                        // under 60 s gives 0 min and an empty string rather than null.
                        duration /= 60; //to minutes
                        int hours = duration / 60;
                        int min = duration - hours * 60;
                        durationFormatted = "";
                        if (hours > 0) {
                            durationFormatted += context.getString(R.string.time_unit_hours, hours);
                            if (min > 0) {
                                durationFormatted += " ";
                            }
                        }
                        if (min > 0) {
                            durationFormatted += context.getString(R.string.time_unit_minutes, min);
                        }
                    }
                    // The listener is notified before the cache is written, and it receives the
                    // caller's force flag unchanged.
                    durationCalculationListener.durationCalculated(durationFormatted, force, stationName);
                    calculatedDurationsMap.put(getMapKey(currentPos, destination), durationFormatted);
                }
            });
        } else {
            // A cached answer is always reported with force false, whatever the caller passed.
            durationCalculationListener.durationCalculated(keyDurationFormatted, false, stationName);
        }
    }

    public static void calculateDistance(final Context context, Location location, GasStation gasStation, final boolean force, final String stationName, @NonNull final DistanceCalculationListener distanceCalculationListener) {
        final LatLng currentPos = new LatLng(location.getLatitude(), location.getLongitude());
        final LatLng destination = new LatLng(gasStation.getLat(), gasStation.getLng());
        String keyDistance = calculatedDistancesMap.get(getMapKey(currentPos, destination));
        if (force || keyDistance == null) {
            calculateRoutes(currentPos, destination, 1, new RouteManager.Listener() {
                @Override
                public void onProgress(int i) {
                }

                @Override
                public void onCalculateRouteFinished(RouteManager.Error error, List<RouteResult> list) {
                    String distanceFormatted = null;
                    if (context != null && context.getResources() != null && list != null && !list.isEmpty() && list.get(0) != null) {
                        Route route = list.get(0).getRoute();
                        // getLength is in metres. For example 12345 m gives 12.345 km, and the
                        // string resource decides the rounding and the unit text.
                        float distanceKm = route.getLength() / 1000f;
                        distanceFormatted = context.getResources().getString(R.string.distance_decimal_km, distanceKm);
                    }
                    distanceCalculationListener.distanceCalculated(distanceFormatted, force, stationName);
                    calculatedDistancesMap.put(getMapKey(currentPos, destination), distanceFormatted);
                }
            });
        } else {
            distanceCalculationListener.distanceCalculated(keyDistance, false, stationName);
        }
    }

    public static RouteManager calculateRoutesWithAlternativesCancelable(Address origin, Address destination, @NonNull final RoutesCalculationListener routesCalculationListener) {
        LatLng originPos = new LatLng(origin.getLatitude(), origin.getLongitude());
        LatLng destinationPos = new LatLng(destination.getLatitude(), destination.getLongitude());
        return calculateRoutes(originPos, destinationPos, 3, new RouteManager.Listener() {
            @Override
            public void onProgress(int i) {
            }

            @Override
            public void onCalculateRouteFinished(RouteManager.Error error, List<RouteResult> list) {
                // A null list becomes an empty list, so this listener never receives null. The
                // error value is not passed on.
                if (list != null) {
                    routesCalculationListener.routesCalculated(list);
                } else {
                    routesCalculationListener.routesCalculated(new ArrayList<RouteResult>());
                }
            }
        });
    }

    private static RouteManager calculateRoutes(@NonNull final LatLng currentLatLng, @NonNull final LatLng gasStationLatLng, final int routeCount, @NonNull final RouteManager.Listener routeManagerListener) {
        // Sets the count on the shared options before the plan is built: 1 for station lookups, 3
        // for alternatives.
        routeOptions.setRouteCount(routeCount);
        final RoutePlan routePlan = new RoutePlan();
        routePlan.setRouteOptions(routeOptions);
        routePlan.addWaypoint(new GeoCoordinate(currentLatLng.latitude, currentLatLng.longitude));
        routePlan.addWaypoint(new GeoCoordinate(gasStationLatLng.latitude, gasStationLatLng.longitude));
        // When the engine is not ready it is initialized first. On failure the listener gets
        // UNKNOWN and an empty list, so callers still get exactly one completion.
        if (FCApplication.instance.isMapEngineInitialized()) {
            startRouteCalculation(routePlan, routeManagerListener);
        } else {
            FCApplication.instance.initializeMapEngine(new OnEngineInitListener() {
                @Override
                public void onEngineInitializationCompleted(OnEngineInitListener.Error error) {
                    if (OnEngineInitListener.Error.NONE == error) {
                        startRouteCalculation(routePlan, routeManagerListener);
                    } else {
                        routeManagerListener.onCalculateRouteFinished(RouteManager.Error.UNKNOWN, new ArrayList<RouteResult>());
                    }
                }
            });
        }
        // Returned at once, possibly before the calculation has started if engine initialization
        // is still pending.
        return routeManager;
    }

    /**
     * Starts the plan on the shared manager. If the manager refuses the request, the listener is
     * called with that error and an empty list.
     */
    private static void startRouteCalculation(@NonNull RoutePlan routePlan, @NonNull RouteManager.Listener routeManagerListener) {
        RouteManager.Error error = routeManager.calculateRoute(routePlan, routeManagerListener);
        if (error != RouteManager.Error.NONE) {
            routeManagerListener.onCalculateRouteFinished(error, new ArrayList<RouteResult>());
        }
    }

    private static String getMapKey(LatLng currentPos, LatLng destination) {
        // German locale formatting uses a comma as the decimal mark and six decimal places, e.g.
        // latitude 52.52 becomes "52,520000". Positions that differ only beyond the sixth decimal
        // share one cache entry.
        return String.format(Locale.GERMANY, "(%f,%f)(%f,%f)", currentPos.latitude, currentPos.longitude, destination.latitude, destination.longitude);
    }
}
