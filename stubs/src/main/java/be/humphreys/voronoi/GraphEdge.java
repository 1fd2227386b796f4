// Small working replacement for SimpleVoronoi (be.humphreys.voronoi, not served) in the form the project
// calls, with an object carried per site; JTS (org.locationtech.jts:jts-core) computes the diagram.
package be.humphreys.voronoi;

/** A Voronoi edge, given by the two sites whose cells share it. */
public class GraphEdge {
    public Site site1;
    public Site site2;

    GraphEdge(Site site1, Site site2) {
        this.site1 = site1;
        this.site2 = site2;
    }
}
