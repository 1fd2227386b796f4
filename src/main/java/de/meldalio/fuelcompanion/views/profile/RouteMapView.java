/*
 * Shows one of several routes on a map, with a details panel and a step list, and lets the user
 * page between routes and flip between the map and list pages. setRoutes stores the list and shows
 * the first entry. showRoute is the central step: it fills the panel, updates the paging buttons,
 * and draws or updates the route line. The drawn route is kept across calls so later routes update
 * it instead of drawing anew, and it is dropped on destroy. While the list page is shown, the list
 * view is registered with the outer scroll view, and it is cleared again on return to the map.
 */
package de.meldalio.fuelcompanion.views.profile;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import de.meldalio.fuelcompanion.adapter.StepAdapter;
import de.meldalio.fuelcompanion.model.directions.Leg;
import de.meldalio.fuelcompanion.model.directions.Route;
import de.meldalio.fuelcompanion.tools.RouteManager;
import de.meldalio.fuelcompanion.views.DisableScrollScrollView;
import de.meldalio.fuelcompanion.views.FCMapView;
import de.meldalio.tanken.R;

import java.util.List;

public class RouteMapView extends LinearLayout implements ProfileLifecycle {

    private FCMapView mapView;
    private ProgressBar mapProgress;

    private ListView listView;
    private ViewSwitcher switcher;
    private View switchToList;
    private View previousRoute;
    private View nextRoute;

    private StepAdapter adapter;

    private RouteManager.DrawnRoute drawnRoute;

    /**
     * Index into routes of the shown route; updateControls keeps it in bounds by hiding previous
     * and next at the ends.
     */
    private int currentRoute;

    private List<Route> routes;
    private DisableScrollScrollView scrollView;

    public RouteMapView(Context context, DisableScrollScrollView scrollView) {
        super(context);
        this.scrollView = scrollView;
        init();
    }

    /**
     * Returns null when routes is unset or empty.
     */
    public Route getActiveRoute() {
        return routes != null && !routes.isEmpty() ? routes.get(currentRoute) :null;
    }

    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_profile_map, this);

        // Setup map view
        mapView = (FCMapView) findViewById(R.id.view_map_map);
        // The map's lifecycle is driven by hand from this view: created here, then paused, resumed
        // and destroyed through the ProfileLifecycle methods.
        mapView.onCreateView(null);

        mapProgress = (ProgressBar) findViewById(R.id.view_map_progress);

        switcher = (ViewSwitcher) findViewById(R.id.fragment_profile_route_container_switcher);
        switchToList = findViewById(R.id.fragment_profile_route_switch_list);
        View switchToMap = findViewById(R.id.fragment_profile_route_switch_map);
        // Showing the list hides both paging buttons through updateControls(true), so the route
        // cannot be switched while its steps are displayed.
        switchToList.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                blockScroll(true);
                updateControls(true);
                switcher.showNext();
            }
        });
        switchToMap.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                blockScroll(false);
                updateControls();
                switcher.showPrevious();
            }
        });

        adapter = new StepAdapter();
        listView = (ListView) findViewById(R.id.fragment_profile_route_steplist);
        listView.setAdapter(adapter);

        previousRoute = findViewById(R.id.view_profile_map_previous);
        nextRoute = findViewById(R.id.view_profile_map_next);

        previousRoute.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showRoute(currentRoute - 1);
            }
        });

        nextRoute.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showRoute(currentRoute + 1);
            }
        });

        // The details container stays hidden until a route is shown.
        setDetailsVisible(false);
    }

    /**
     * Back presses have no effect on this view.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onDestroy() {
        mapView.onDestroyView();
        // Clearing the drawn route makes the next showRoute request the map again and draw a fresh
        // line.
        drawnRoute = null;
    }

    @Override
    public void onLowMemory() {
        mapView.onLowMemory();
    }

    @Override
    public void onPause() {
        mapView.onPauseView();
    }

    @Override
    public void onResume() {
        mapView.onResumeView();
        // Redraws the current route after resuming; with no routes, this clears the display
        // instead.
        showRoute(currentRoute);
    }

    /**
     * Always restarts at the first route; null or empty data clears the display.
     */
    public void setRoutes(List<Route> data) {
        this.routes = data;
        showRoute(0);
    }

    private void blockScroll(boolean b) {
        if (scrollView != null) {
            if (b) {
                scrollView.setUnscrollableView(listView);
            } else {
                scrollView.setUnscrollableView(null);
            }
        }
    }

    /**
     * Hides any drawn line, returns from the list to the map page with scrolling unblocked, hides
     * the details and recenters on the current location. drawnRoute itself is kept, so a later
     * route updates it.
     */
    private void clearRoute() {
        if (drawnRoute != null) {
            drawnRoute.hide();
        }
        if (switcher.getDisplayedChild() > 0) {
            blockScroll(false);
            switcher.showPrevious();
        }
        setDetailsVisible(false);
        mapView.animateToCurrentLocation();
        updateControls();
    }

    /**
     * Only the first leg is read. Distance is divided by 1000 with integer division, so 12345
     * becomes 12. Duration is split into hours and leftover minutes: 5000 seconds gives 83
     * minutes, which is 1 hour and 23 minutes.
     */
    private void initPanel(Route response) {
        adapter.setObjects(((Leg) response.getLegs().get(0)).getSteps());
        TextView routeOf = ((TextView) findViewById(R.id.fragment_profile_route_routeof));
        routeOf.setText(Html.fromHtml(getResources().getString(R.string.profile_route_routeof, (currentRoute + 1), routes.size())));

        Leg leg = (Leg) response.getLegs().get(0);

        int distance = leg.getDistance().getValue() / 1000;

        TextView distanceView = ((TextView) findViewById(R.id.fragment_profile_route_distance));
        distanceView.setText(Html.fromHtml(getResources().getString(R.string.profile_route_distance, distance)));

        int seconds = leg.getDuration().getValue();

        int minutes = seconds / 60;
        int hours = minutes / 60;
        minutes = minutes - (hours * 60);

        TextView time = ((TextView) findViewById(R.id.fragment_profile_route_time));
        time.setText(Html.fromHtml(getResources().getString(R.string.profile_route_time, hours, minutes)));
    }

    /**
     * The map arrives through a callback, so drawnRoute is checked again inside it. Another
     * request may have drawn the line while this one waited, and in that case the route is updated
     * rather than drawn twice.
     */
    private void initRouteResponse(final Route route) {
        setDetailsVisible(true);

        if (drawnRoute == null) {

            mapView.getMap(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    if (drawnRoute == null) {
                        drawnRoute = RouteManager.drawRoute(route, googleMap, getContext());
                    } else {
                        drawnRoute.update(route);
                    }
                }
            });

        } else {
            drawnRoute.update(route);
        }
    }

    private void setDetailsVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        findViewById(R.id.view_profile_map_detailcontainer).setVisibility(visibility);
    }

    @SuppressWarnings("unchecked")
    private void showRoute(int routeID) {
        // Returns before indexing, since routes.get would fail on an empty list.
        if (routes == null || routes.size() == 0) {
            clearRoute();
            return;
        }
        Route route = routes.get(routeID);
        currentRoute = routeID;
        initPanel(route);
        updateControls();
        initRouteResponse(route);
    }

    private void updateControls() {
        updateControls(false);
    }

    /**
     * Both buttons are hidden while the list is shown; otherwise previous hides at index 0 and
     * next at the last index. For example, with 3 routes and currentRoute 2, only previous is
     * visible; with routes still null, next is hidden as well.
     */
    private void updateControls(boolean showListView) {
        boolean showPrevious = !showListView;
        if (currentRoute <= 0) {
            showPrevious = false;
        }
        boolean showNext = !showListView;
        if (routes != null && currentRoute >= routes.size() - 1) {
            showNext = false;
        } else if (routes == null && currentRoute >= 0) {
            showNext = false;
        }
        if (showPrevious) {
            previousRoute.setVisibility(View.VISIBLE);
        } else {
            previousRoute.setVisibility(View.GONE);
        }
        if (showNext) {
            nextRoute.setVisibility(View.VISIBLE);
        } else {
            nextRoute.setVisibility(View.GONE);
        }
    }

    /**
     * Only toggles the progress indicator; the map and the routes are left as they are.
     */
    public void showMapLoading(boolean visible) {
        if (mapProgress != null) {
            mapProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
