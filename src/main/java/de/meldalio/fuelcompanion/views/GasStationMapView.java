/*
 * Shows a list of gas stations as map markers with custom rendered icons, grouped through a tree
 * that is built off the UI thread. setGasStations stores the list and resets state, and
 * createMarkers then starts one VoronoiCalculator per list. When that task finishes and its list
 * is still the current one, generate renders marker options for every station and the resulting
 * Node goes to the ZoomHandler. If the map is not ready yet, the Node is parked in pendingNode
 * until onMapReady. Each marker's title holds its station's index in stations, and
 * getGasStationFromMarker parses that title back to find the station for clicks and info windows.
 */
package de.meldalio.fuelcompanion.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.common.collect.Lists;

import de.meldalio.fuelcompanion.FCApplication;
import de.meldalio.fuelcompanion.model.GasStation;
import de.meldalio.fuelcompanion.tools.Utils;
import de.meldalio.fuelcompanion.tools.markers.DefaultMarkerHandler;
import de.meldalio.fuelcompanion.tools.markers.ZoomHandler;
import de.meldalio.tanken.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zenvavo.voronoi.tree.Graph;
import org.zenvavo.voronoi.tree.Node;

public class GasStationMapView extends FCMapView implements GoogleMap.OnInfoWindowClickListener,
        GoogleMap.InfoWindowAdapter, GoogleMap.OnMarkerClickListener
{
    /**
     * Compared by reference in getMarkerType, together with nearestStation, so only the exact
     * instances passed to setTips get the tip marker types.
     */
    private GasStation cheapestStation;
    private ZoomHandler handler;
    private OnMapWindowClickListener listener;
    private GoogleMap map;
    private GasStation nearestStation;
    /**
     * Set by createMarkers and cleared by setGasStations, so each station list starts at most one
     * background calculation.
     */
    private boolean hasMarkers = false;
    /**
     * Prerendered marker options per station, filled on the UI thread by generate and read by
     * GasStationMarkerHandler for leaf nodes.
     */
    private Map<GasStation, MarkerOptions> options = new HashMap<GasStation, MarkerOptions>();
    /**
     * List order matters: a marker's title is the index of its station here, so replacing the list
     * changes what existing titles resolve to.
     */
    private List<GasStation> stations = Lists.newArrayList();
    private FCApplication application;
    /** Tree finished before the map was ready; shown once onMapReady sets up the handler. */
    private Node pendingNode;

    public GasStationMapView(Context context) {
        this(context, null);
    }

    public GasStationMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        application = (FCApplication) context.getApplicationContext();
    }

    /**
     * The view is measured with UNSPECIFIED specs so it takes its natural size, laid out at the
     * origin, and drawn into a new ARGB_4444 bitmap of exactly that size. The caller owns the
     * returned bitmap.
     */
    public static Bitmap loadBitmapFromView(View view) {
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                                          FrameLayout.LayoutParams.WRAP_CONTENT));
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                     MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                                            view.getMeasuredHeight(),
                                            Bitmap.Config.ARGB_4444);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Returns at once if markers were already requested for the current list. When the map is not
     * ready yet, handler is still null and there are no old markers to clear.
     */
    public synchronized void createMarkers() {
        if (hasMarkers) {
            return;
        }
        if (handler != null) {
            handler.clearMarkers();
        }
        hasMarkers = true;
        // The list reference itself is passed, so onPostExecute can tell by identity whether the
        // list was replaced while the tree was being built.
        new VoronoiCalculator().execute(stations);
    }

    @Override
    public View getInfoContents(Marker arg0) {
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        GasStation gasStation = getGasStationFromMarker(marker);
        MapDetailView view = new MapDetailView(getContext());
        // The station is null for a marker whose title is empty or is an index past the end of
        // stations; the detail view is then returned without any station set.
        if (gasStation != null) {
            view.setGasStation(gasStation, getMarkerType(gasStation));
        }
        // Gives the info window a fixed width of 240 as converted by Utils.getDp, with its height
        // taken from the content.
        view.setLayoutParams(new LinearLayout.LayoutParams(Utils.getDp(getContext(), 240),
                                                           LinearLayout.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        // The map arrives asynchronously. Fields map and handler stay null until this callback
        // runs, which is why onPostExecute can find them missing.
        getMap(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                int gap = getContext().getResources().getDimensionPixelSize(R.dimen.collector_gap);
                GasStationMarkerHandler defaultMarkerHandler = new GasStationMarkerHandler(getContext(), false);
                // The handler is created before pendingNode is checked below, because the parked
                // tree has to be handed to it.
                handler = new ZoomHandler(map, defaultMarkerHandler, gap);
                map.setOnCameraChangeListener(handler);
                UiSettings uiSettings = map.getUiSettings();
                uiSettings.setAllGesturesEnabled(true);
                uiSettings.setTiltGesturesEnabled(false);
                uiSettings.setMyLocationButtonEnabled(true);
                uiSettings.setZoomControlsEnabled(false);

                map.setOnInfoWindowClickListener(GasStationMapView.this);
                map.setOnMarkerClickListener(GasStationMapView.this);
                map.setInfoWindowAdapter(GasStationMapView.this);
                // A tree that finished before the map was ready is shown now, at the current zoom,
                // and then dropped so it is not applied twice.
                if (pendingNode != null) {
                    handler.setNode(pendingNode);
                    handler.zoomChange(map.getCameraPosition().zoom, true);
                    pendingNode = null;
                }
            }
        });

    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Without a listener the click is ignored and the info window stays open.
        if (listener != null) {
            GasStation gasStation = getGasStationFromMarker(marker);
            // The window is hidden before the null check, so it also closes for a marker that does
            // not resolve to a station.
            marker.hideInfoWindow();
            if (gasStation == null) {
                return;
            }
            listener.onMapWindowClick(gasStation);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        GasStation gasStation = getGasStationFromMarker(marker);
        // Returning true consumes the click, so the map's default centering and info window do not
        // happen; a marker without a station does nothing at all.
        if (gasStation == null) {
            return true;
        }

        // Scroll so the marker ends up horizontally centered and at five sixths
        // of the view's height, leaving room for the info window above it.
        LatLng latLng = new LatLng(gasStation.getLat(), gasStation.getLng());
        Projection projection = map.getProjection();
        Point markerPoint = projection.toScreenLocation(latLng);
        // Example: in a 1080x1800 view, a marker at (700, 900) gives moveX 700 - 540 = 160 and
        // moveY 900 - 1500 = -600. Scrolling by (160, -600) puts the marker at (540, 1500).
        int moveX = markerPoint.x - getWidth() / 2;
        int moveY = markerPoint.y - getHeight() * 5 / 6;
        map.animateCamera(CameraUpdateFactory.scrollBy(moveX, moveY));
        marker.showInfoWindow();

        return true;
    }

    /**
     * Does not clear the markers on the map itself. Together with the identity check in
     * onPostExecute, dropping pendingNode keeps a tree built for the old list from being shown.
     */
    public void setGasStations(List<GasStation> stations) {
        this.stations = stations;
        hasMarkers = false;
        pendingNode = null;
    }

    public void setOnMapWindowClickListener(OnMapWindowClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only affects markers rendered after this call, because marker types are read when options
     * are generated and when info windows open.
     */
    public void setTips(GasStation cheapestStation, GasStation nearestStation) {
        this.cheapestStation = cheapestStation;
        this.nearestStation = nearestStation;
    }

    /**
     * The horizontal anchor is 0.5 for plain markers and 0.3 for tip or status markers, and the
     * vertical anchor is 0.8 for both. The title carries the station's index, which
     * getGasStationFromMarker relies on.
     */
    private MarkerOptions createMarkerOptions(MapMarkerView view, GasStation gasStation, int id, Bitmap bitmap) {
        int markerType = getMarkerType(gasStation);
        float ax = markerType == -1 ? 0.5f : 0.3f;
        view.setGasStation(gasStation, bitmap, markerType);
        Bitmap loadBitmapFromView = loadBitmapFromView(view);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(loadBitmapFromView);
        MarkerOptions markerOptions = new MarkerOptions().title(Integer.toString(id))
                                                         .position(new LatLng(gasStation.getLat(), gasStation.getLng()))
                                                         .anchor(ax, 0.8f).icon(bitmapDescriptor);
        loadBitmapFromView.recycle();
        return markerOptions;
    }

    /**
     * Runs on the UI thread from onPostExecute. A single MapMarkerView is reused for every
     * station, which works because each station is turned into a bitmap before the view is
     * reconfigured for the next one.
     */
    private void generate() {
        MapMarkerView view = new MapMarkerView(getContext(), null);
        for (int i = 0; i < stations.size(); i++) {
            GasStation gasStation = stations.get(i);
            String url = application.getBrandImageUrl(gasStation.getBrand());
            Bitmap image = ((FCApplication) getContext().getApplicationContext()).getImageCache()
                    .getImageFromCache(url);
            options.put(gasStation, createMarkerOptions(view, gasStation, i, image));
        }
    }

    /**
     * Expects the decimal index written by createMarkerOptions; a non-numeric title makes
     * Integer.parseInt throw NumberFormatException.
     */
    private GasStation getGasStationFromMarker(Marker marker) {
        String s = marker.getTitle();
        if (TextUtils.isEmpty(s)) {
            return null;
        }

        Integer markerID = Integer.parseInt(s);
        // An index past the end, for example from a marker made for a longer earlier list, yields
        // null rather than an exception.
        if (stations.size() <= markerID) {
            return null;
        } else {
            return stations.get(markerID);
        }
    }

    /**
     * Checks run in priority order: closed (2), obsolete primary fuel (3), cheapest (0), nearest
     * (1), otherwise -1. For example, a closed station that is also the cheapest gets type 2.
     */
    private int getMarkerType(GasStation gasStation) {
        if (!gasStation.isOpen()) {
            return 2;
        } else if (gasStation.getPrimaryFuel() != null && gasStation.getPrimaryFuel().isObsolete()) {
            return 3;
        }

        if (gasStation == cheapestStation) {
            return 0;
        } else if (gasStation == nearestStation) {
            return 1;
        }

        return -1;
    }


    public interface OnMapWindowClickListener
    {
        public void onMapWindowClick(GasStation gasStation);
    }

    /**
     * Builds the tree on a background thread and remembers which list it was given, so a result
     * for a replaced list can be dropped.
     */
    private class VoronoiCalculator extends AsyncTask<List<GasStation>, Void, Node> {
        private List<GasStation> input;

        @Override
        protected Node doInBackground(List<GasStation>... params) {
            input = params[0];
            long timePreProcess = System.currentTimeMillis();
            Node tree = new Graph(true, false, false).generateGraph(params[0]);
            long timeProcess = System.currentTimeMillis();

            return tree;
        }

        @Override
        protected void onPostExecute(Node result) {
            super.onPostExecute(result);
            // Reference check: if setGasStations was called meanwhile, this result belongs to the
            // old list and is discarded without touching the map.
            if (input != stations) {
                return;
            }
            // Options are generated before the node reaches the handler, because leaf markers are
            // looked up in options.
            generate();
            // Parks the result until onMapReady has created the handler.
            if (handler == null || map == null) {
                pendingNode = result;
                return;
            }
            handler.setNode(result);
            handler.zoomChange(map.getCameraPosition().zoom, true);
        }
    }

    /**
     * Leaf nodes are drawn with the station's prerendered options, while all other nodes use
     * DefaultMarkerHandler's own options.
     */
    private class GasStationMarkerHandler extends DefaultMarkerHandler {

        public GasStationMarkerHandler(Context ctx, boolean debug) {
            super(ctx, debug);
        }

        @Override
        protected MarkerOptions createMarkerOptions(Node node) {
            if (node.isLeaf()) {
                GasStation object = (GasStation) node.getObject();
                return options.get(object);
            }

            return super.createMarkerOptions(node);
        }
    }

}
