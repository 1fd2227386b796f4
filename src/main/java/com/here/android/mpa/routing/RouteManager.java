package com.here.android.mpa.routing;

import com.here.android.mpa.internal.ek;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is the main point of accessing device's route routing capabilities. It can be used to
 * calculate routes from one point to another.
 *
 */
public class RouteManager {
    /**
     * This interface defines a callback, which will be informed by the
     * {@link RouteManager} when the route search status changes.
     *
     */
    public interface Listener {
        /**
         * Method called when the progress of the search conducted by the {@link RouteManager}
         * changes.
         *
         * @param percentage Current progress of the calculation.
         */
        public void onProgress(int percentage);

        /**
         * Method called when the {@link RouteManager} reports search results or errors back to the
         * caller.
         *
         * @param error Error code indicating reason for failure or {@value Error#NONE} for success.
         * @param routeResults List of {@link RouteResult} objects defining the results if the
         *            error code was equal to {@value Error#NONE}.
         */
        public void onCalculateRouteFinished(Error error, List<RouteResult> routeResults);
    }

    /**
     * This enumeration defines error codes which may be reported back to the
     * {@link RouteManager.Listener} listener when the routing is finished or failed.
     *
     */
    public static enum Error {
        /**
         * Error code value: no error.
         */
        NONE,

        /**
         * Error code value: there is an unknown error in routing engine itself.
         */
        UNKNOWN,

        /**
         * Error code value: low device memory.
         */
        OUT_OF_MEMORY, /**
         * Error code value: invalid input parameters. This could happen if some important part of
         * the {@link RoutePlan} class has not been specified.
         */
        INVALID_PARAMETERS,

        /**
         * Error code value: invalid operation. This could happen if a {@link RouteManager} is reused
         * for another calculation while the previous one is still not finished.
         */
        INVALID_OPERATION,

        /**
         * Error code value: disconnected graph error. This could happen if the specified waypoints
         * do not connect.
         */
        GRAPH_DISCONNECTED,

        /**
         * Error code value: disconnected graph error.
         */
        GRAPH_DISCONNECTED_CHECK_OPTIONS,

        /**
         * Error code value: no start point given.
         */
        NO_START_POINT,

        /**
         * Error code value: no end point given.
         */
        NO_END_POINT,

        /**
         * Error code value: no destination point, which can be mapped to the road, was found near
         * the given position.
         */
        NO_END_POINT_CHECK_OPTIONS,

        /**
         * Error code value: pedestrian route calculation global error.
         */
        CANNOT_DO_PEDESTRIAN,

        /**
         * Error code value: request has been canceled.
         */
        ROUTING_CANCELLED,

        /**
         * Error code value: requested route options are not obeyed in calculated result.
         */
        VIOLATES_OPTIONS,

        /**
         * Error code value: route result was received in corrupted and undecipherable format.
         */
        ROUTE_CORRUPTED,

        /**
         * Error code value: the credentials used to access the network where routing calculation
         * occurred were invalid.
         */
        INVALID_CREDENTIALS,

        /**
         * Error code value: the request was aborted because it has timed out.
         */
        REQUEST_TIMEOUT,

        /**
         * Error code value: operation not allowed
         */
        OPERATION_NOT_ALLOWED, /**
         * Error code value: No connectivity to reach a service that needs to access the network.
         */
        NO_CONNECTIVITY
    }

    /**
     * Listener of the calculation that was last accepted; it is replaced only after the busy and
     * parameter checks pass.
     */
    private Listener listener;

    /**
     * The calculator always reports through this wrapper, so results reach whichever listener is
     * current and the busy state is cleared on completion.
     */
    private Listener internalListener = new Listener() {

        @Override
        public void onProgress(int percentage) {
            RouteManager.this.listener.onProgress(percentage);
        }

        @Override
        public void onCalculateRouteFinished(Error error, List<RouteResult> routeResults) {
            // Calculator is finished, so release it before passing the results on.
            calculator = null;
            RouteManager.this.listener.onCalculateRouteFinished(error, routeResults);
        }
    };

    /**
     * Non-null exactly while a calculation is running; isBusy() and the INVALID_OPERATION guard
     * both read it.
     */
    private a calculator;

    /**
     * Reports a rejected request through the Runnable handed to ek.a instead of calling the
     * listener directly, always with an empty list, never null.
     */
    private void deliverError(final Error error, final Listener callback) {
        ek.a(new Runnable() {

            @Override
            public void run() {
                if (callback != null) {
                    callback.onCalculateRouteFinished(error, new ArrayList<RouteResult>());
                }
            }
        });
    }

    /**
     * Attempts to calculate the route using directions specified in {@link RoutePlan}
     * <code>plan</code> and delivers the results to <code>listener</code>. The method will return
     * immediately, indicating if the calculation has started, or if some error has occurred so the
     * operation cannot be completed. For invalid parameters the <code>listener</code>'s
     * {@link Listener#onCalculateRouteFinished(Error, List)} is additionally called with
     * {@link Error#INVALID_PARAMETERS} and an empty list.
     * </p>
     * Calculation is started by the method only when it has returned {@link Error#NONE}.
     * In that case, you are guaranteed to get the results in the
     * {@link Listener#onCalculateRouteFinished(Error, List)} method of the <code>listener</code>.
     *
     * @param plan Route plan to use to decide how the route between waypoints of the plan.
     * @param listener Listener to call back when the route is calculated.
     *
     * @return Error code value from the enumeration {@link Error}, specifying if operation was
     *         successfully started or why it could not be started.
     */
    public synchronized Error calculateRoute(RoutePlan plan, Listener listener) {

        // One calculation per manager at a time. This return leaves the running calculation and
        // its listener untouched, and the new listener gets no callback.
        if (this.calculator != null) {
            return Error.INVALID_OPERATION;
        }

        // A plan needs at least two waypoints, and alternative routes (route count above 1) are
        // allowed only for exactly two. For example, three waypoints with route count 2 is
        // rejected, while two waypoints with route count 3 passes.
        if (plan == null || listener == null || plan.getWaypointCount() < 2 ||
                (plan.getWaypointCount() > 2 && 1 < plan.getRouteOptions().getRouteCount())) {

            // Without a listener there is nobody to notify, so only the return value reports the
            // error.
            if (listener != null) {
                // error: notify listener via callback
                deliverError(Error.INVALID_PARAMETERS, listener);
            }
            return Error.INVALID_PARAMETERS;
        }

        // Stored before the calculator starts, so any progress or finish callback forwarded by
        // internalListener finds it set.
        this.listener = listener;
        this.calculator = new a();
        // The calculator gets internalListener, not the caller's listener, so that completion can
        // clear the calculator before forwarding.
        Error result = this.calculator.a(plan, this.internalListener);
        if (result != Error.NONE) {
            // No route calculation started, so just clean this up
            this.calculator = null;
        }
        return result;
    }

    /**
     * Cancel current active route calculation operation, previously started with
     * {@link #calculateRoute(RoutePlan, Listener)}.
     */
    public synchronized void cancel() {

        // Does nothing when idle; after cancelling, isBusy() is false at once and another
        // calculation can be started.
        if (this.calculator != null) {
            this.calculator.a();
            this.calculator = null;
        }
    }

    /**
     * Indicates if the route calculation is in progress or not
     *
     * @return <code>true</code> if route calculation is in progress, <code>false</code> otherwise.
     */
    public synchronized boolean isBusy() {
        return (this.calculator != null);
    }
};
