/*
 * Callback that receives the non-null list of route results once routes are calculated.
 */
package de.meldalio.fuelcompanion.routing;

import android.support.annotation.NonNull;

import com.here.android.mpa.routing.RouteResult;

import java.util.List;

/**
 * Routes calculation callback
 */
public interface RoutesCalculationListener {
    void routesCalculated(@NonNull List<RouteResult> supportedRoutes);
}
