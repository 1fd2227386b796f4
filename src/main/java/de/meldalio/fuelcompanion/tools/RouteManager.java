/*
 * Draws routes on a Google map and deletes cached route files that no profile in the list refers
 * to. drawRoute decodes an encoded polyline into points and adds a line plus start and finish
 * markers at the first and last point. It returns these bundled in a DrawnRoute, which can later
 * be hidden or redrawn with a new path. The Route overload also animates the camera to the route's
 * bounds, using a padding taken from resources. Cleanup matches files in the external cache
 * directory by name, each name being derived from a route profile's start and end coordinates.
 */
package de.meldalio.fuelcompanion.tools;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.meldalio.fuelcompanion.model.Profile;
import de.meldalio.fuelcompanion.model.RouteProfile;
import de.meldalio.fuelcompanion.model.directions.Route;
import de.meldalio.tanken.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class RouteManager {
    public static final String ROUTE_FILENAME_SUFFIX = ".route";
    private static final String TAG = "RouteManager";

    /**
     * Only files ending in the route suffix are considered, and anything else in the cache is left
     * alone. Nothing happens when there is no external cache directory or it cannot be listed.
     */
    public static void deleteUnusedRoutes(ProfileManager profileManager, Context context) {
        Set<String> validFiles = new HashSet<>();
        // Reads the working list, so routes added but not yet saved keep their files.
        for (Iterator<Profile> iterator = profileManager.iterator(); iterator.hasNext();) {
            Profile profile = iterator.next();
            if (profile instanceof RouteProfile) {
                RouteProfile route = (RouteProfile) profile;
                validFiles.add(getFileName(route));
            }
        }
        Uri cacheUri = getCache(context);
        if (cacheUri == null) {
            return;
        }

        File dir = new File(cacheUri.getPath());
        File[] files = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(ROUTE_FILENAME_SUFFIX);
            }
        });
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!validFiles.contains(file.getName())) {
                // A failed delete is only logged.
                boolean delete = file.delete();
                DebugingUtils.d(TAG, "Delete unused route: " + file.getName() + " success: " + delete);
            }
        }
    }

    /**
     * Holds the map objects that drawRoute creates; its fields are filled only there, so drawRoute
     * is the way to obtain a usable instance.
     */
    public static class DrawnRoute {
        private Polyline polyLine;
        private Marker fromMarker, toMarker;
        private GoogleMap map;
        private int offset;

        public void hide() {
            polyLine.setVisible(false);
            fromMarker.setVisible(false);
            toMarker.setVisible(false);
        }

        /**
         * Redraws from the overview polyline, whereas the Route overload of drawRoute uses the
         * complete polylines.
         */
        public void update(Route route) {
            update(route.getOverviewPolyline().getPoints());
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(getRouteBounds(route), offset));
        }

        /**
         * Makes everything visible again after hide. The decoded path must hold at least one point
         * or get(0) throws; with a single point, both markers sit on it.
         */
        public void update(String encodedPathString) {
            polyLine.setVisible(true);
            fromMarker.setVisible(true);
            toMarker.setVisible(true);
            List<LatLng> path = Utils.decodePoly(encodedPathString);
            polyLine.setPoints(path);
            fromMarker.setPosition(path.get(0));
            toMarker.setPosition(path.get(path.size() - 1));
        }
    }

    public static DrawnRoute drawRoute(Route route, GoogleMap map, Context context) {
        DrawnRoute drawnRoute = drawRoute(route.getCompletePolylinesAsString(), map, context);
        // The padding, in pixels, keeps the whole route inside the visible map.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(getRouteBounds(route), drawnRoute.offset));
        return drawnRoute;
    }

    /**
     * Does not move the camera; only the Route overload does that.
     */
    public static DrawnRoute drawRoute(String encodedPathString, GoogleMap map, Context context) {
        Resources res = context.getResources();
        DrawnRoute route = new DrawnRoute();
        route.map = map;
        route.offset = res.getDimensionPixelSize(R.dimen.route_offset);
        List<LatLng> path = Utils.decodePoly(encodedPathString);

        PolylineOptions routePolyLineOptions = new PolylineOptions();
        routePolyLineOptions.color(res.getColor(R.color.blue));
        routePolyLineOptions.width(res.getDimension(R.dimen.route_width));
        routePolyLineOptions.addAll(path);
        route.polyLine = map.addPolyline(routePolyLineOptions);

        final LatLng from = path.get(0);
        final MarkerOptions fromMarkerOptions = Utils.createBottomMarker(from.latitude, from.longitude, R.drawable.icon_route_start);
        route.fromMarker = map.addMarker(fromMarkerOptions);

        final LatLng to = path.get(path.size() - 1);
        final MarkerOptions toMarkerOptions = Utils.createBottomMarker(to.latitude, to.longitude, R.drawable.icon_route_finish);
        route.toMarker = map.addMarker(toMarkerOptions);

        return route;
    }

    private static Uri getCache(Context context) {
        File dir = context.getExternalCacheDir();
        return dir == null ? null : Uri.fromFile(dir);
    }

    /**
     * Plain concatenation of the four coordinates as doubles: from 52.5, 13.4 to 48.1, 11.5 gives
     * 52.513.448.111.5.route. A cached file survives cleanup only if its name equals this.
     */
    private static String getFileName(RouteProfile route) {
        return "" + route.getFromAddress().getLatitude() + route.getFromAddress().getLongitude() + route.getToAddress().getLatitude() + route.getToAddress().getLongitude() + ROUTE_FILENAME_SUFFIX;
    }

    private static LatLngBounds getRouteBounds(Route route) {
        final LatLng southwest = new LatLng(route.getBounds().getSouthwest().getLat(), route.getBounds().getSouthwest().getLng());
        // Despite its name, this corner is the northeast one, which LatLngBounds expects as its
        // second argument.
        final LatLng southeast = new LatLng(route.getBounds().getNortheast().getLat(), route.getBounds().getNortheast().getLng());
        return new LatLngBounds(southwest, southeast);
    }

}
