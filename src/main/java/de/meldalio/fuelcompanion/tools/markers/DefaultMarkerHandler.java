/*
 * Turns tree nodes into map markers labelled with the node's child count. With caching on, markers
 * are kept per node and only hidden on removal; with caching off, fresh markers are added and then
 * removed from the map.
 */
package de.meldalio.fuelcompanion.tools.markers;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.zenvavo.voronoi.tree.Node;

public class DefaultMarkerHandler implements MarkerHandler {

    private CollectorDrawer drawer;
    private boolean cacheMarkers;
    private Map<Node, Marker> leafMarker = new HashMap<>();

    public DefaultMarkerHandler(Context context, boolean cacheMarkers) {
        this.cacheMarkers = cacheMarkers;
        drawer = CollectorDrawer.getInstance(context);
    }

    @Override
    public Marker createMarker(Node node, GoogleMap map) {
        Marker marker = null;
        // With caching, a node seen before gets its earlier marker back; without caching, every
        // call adds a new marker to the map.
        if (cacheMarkers) {
            marker = leafMarker.get(node);
        }
        if (marker == null) {
            marker = map.addMarker(createMarkerOptions(node));
            if (cacheMarkers) {
                leafMarker.put(node, marker);
            }
        }
        return marker;
    }

    @Override
    public void removeMarkers(Collection<Marker> markers) {
        for (Marker outdatedMarker : markers) {
            if (cacheMarkers) {
                // Cached markers are only hidden so that createMarker can hand them out again; the
                // caller is responsible for making them visible.
                outdatedMarker.setVisible(false);
            } else {
                outdatedMarker.remove();
            }
        }
    }

    protected MarkerOptions createMarkerOptions(Node node) {
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.icon(drawer.generateCollector(Integer.toString(node.getChildrenCount())));
        markerOption.position(new LatLng(node.getObject().getX(), node.getObject().getY()));
        // Anchoring at the bottom centre puts the triangle tip drawn by CollectorDrawer exactly on
        // the node's coordinates.
        markerOption.anchor(0.5f, 1);
        return markerOption;
    }

}
