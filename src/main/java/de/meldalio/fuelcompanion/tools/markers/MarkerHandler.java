/*
 * Contract for creating a map marker for a tree node and for taking a batch of markers off the
 * map.
 */
package de.meldalio.fuelcompanion.tools.markers;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.Collection;

import org.zenvavo.voronoi.tree.Node;

public interface MarkerHandler {

    Marker createMarker(Node node, GoogleMap map);

    void removeMarkers(Collection<Marker> markers);

}
