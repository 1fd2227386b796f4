/*
 * Redraws node markers when the map zoom changes. It turns the current view into metres per pixel
 * and asks NodeFilter which nodes to show at that scale, given the minimum pixel distance. It then
 * swaps the displayed marker set through the MarkerHandler. Nothing happens until setNode has
 * supplied a root.
 */
package de.meldalio.fuelcompanion.tools.markers;

import android.graphics.Point;
import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.zenvavo.voronoi.NodeFilter;
import org.zenvavo.voronoi.tree.Node;

public class ZoomHandler implements GoogleMap.OnCameraChangeListener {

    private Node node;
    private GoogleMap map;
    private MarkerHandler handler;
    /**
     * Markers currently shown; replaced as a whole after each recalculation.
     */
    private Set<Marker> markers = new HashSet<>();
    private double currentZoomLevel;
    private int minimumDistance;

    public ZoomHandler(GoogleMap map, MarkerHandler handler, int minimumPixel) {
        this.map = map;
        this.handler = handler;
        this.minimumDistance = minimumPixel;
    }

    public synchronized void clearMarkers() {
        handler.removeMarkers(markers);
        markers.clear();
    }

    @Override
    public void onCameraChange(CameraPosition arg0) {
        // Camera moves that keep the same zoom do not trigger a recalculation.
        zoomChange(arg0.zoom, false);
    }

    public void setNode(Node root) {
        node = root;
    }

    public void zoomChange(float zoom, boolean forceRecalculation) {
        if (node != null) {
            // currentZoomLevel starts at 0, so the first call at any other zoom recalculates; a
            // new root at an unchanged zoom needs forceRecalculation set to true.
            if (forceRecalculation || zoom != currentZoomLevel) {
                currentZoomLevel = zoom;
                generateMarkers(NodeFilter.filterNodes(node, calculateMeterPerPixel(), minimumDistance));
            }
        }
    }

    private double calculateMeterPerPixel() {
        VisibleRegion vr = map.getProjection().getVisibleRegion();
        LatLng topLeftPosition = vr.farLeft;
        LatLng bottomRightPosition = vr.nearRight;
        Point topLeftPos = map.getProjection().toScreenLocation(bottomRightPosition);
        // pixels is the distance from the screen origin to nearRight's screen point, while
        // distanceBetween measures from farLeft to nearRight. For example, a point at (1080, 1920)
        // gives about 2203 px, and 4406 m over that span yields 2 m per pixel.
        double pixels = Math.sqrt((topLeftPos.x * topLeftPos.x) + (topLeftPos.y * topLeftPos.y));
        float[] distanceInMeter = new float[1];

        Location.distanceBetween(topLeftPosition.latitude, topLeftPosition.longitude,
                bottomRightPosition.latitude, bottomRightPosition.longitude, distanceInMeter);
        return distanceInMeter[0] / pixels;
    }

    private void generateMarkers(List<Node> leafsToDraw) {
        Set<Marker> resultMarker = new HashSet<Marker>(leafsToDraw.size());
        for (Node node : leafsToDraw) {
            Marker marker = handler.createMarker(node, map);
            marker.setVisible(true);
            resultMarker.add(marker);
            // Markers that are still needed are taken out of the old set, so only those no longer
            // shown reach removeMarkers.
            markers.remove(marker);
        }
        handler.removeMarkers(markers);
        markers = resultMarker;
    }

}
