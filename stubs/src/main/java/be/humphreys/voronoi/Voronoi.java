// Small working replacement for SimpleVoronoi (be.humphreys.voronoi, not served) in the form the project
// calls, with an object carried per site; JTS (org.locationtech.jts:jts-core) computes the diagram.
package be.humphreys.voronoi;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.triangulate.VoronoiDiagramBuilder;
import org.locationtech.jts.triangulate.quadedge.QuadEdge;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Voronoi {
    private final double minDistanceBetweenSites;

    public Voronoi(double minDistanceBetweenSites) {
        this.minDistanceBetweenSites = minDistanceBetweenSites;
    }

    /**
     * One edge for each pair of sites whose Voronoi cells touch (the Delaunay edges of the sites),
     * leaving out pairs closer than minDistanceBetweenSites. Sites at the same point are chained by
     * edges of their own, as JTS keeps one of them. objects.get(i) is carried by site i. The box is
     * taken and not used: the cells are not clipped, as no edge end point is given.
     */
    public List<GraphEdge> generateVoronoi(double[] xValues, double[] yValues, double minX, double maxX, double minY, double maxY,
                                           List<?> objects) {
        List<GraphEdge> edges = new ArrayList<>();
        Map<Coordinate, Site> sites = new LinkedHashMap<>();
        for (int i = 0; i < xValues.length; i++) {
            Coordinate coordinate = new Coordinate(xValues[i], yValues[i]);
            Site site = new Site(objects.get(i));
            Site samePoint = sites.putIfAbsent(coordinate, site);
            if (samePoint != null) {
                if (minDistanceBetweenSites <= 0) edges.add(new GraphEdge(samePoint, site));
                sites.put(coordinate, site);
            }
        }
        if (sites.size() < 2) return edges;
        VoronoiDiagramBuilder builder = new VoronoiDiagramBuilder();
        builder.setSites(sites.keySet());
        for (Object primary : builder.getSubdivision().getPrimaryEdges(false)) {
            QuadEdge edge = (QuadEdge) primary;
            Coordinate from = edge.orig().getCoordinate();
            Coordinate to = edge.dest().getCoordinate();
            if (from.distance(to) >= minDistanceBetweenSites) edges.add(new GraphEdge(sites.get(from), sites.get(to)));
        }
        return edges;
    }
}
