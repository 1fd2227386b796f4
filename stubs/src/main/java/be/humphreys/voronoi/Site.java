// Small working replacement for SimpleVoronoi (be.humphreys.voronoi, not served) in the form the project
// calls, with an object carried per site; JTS (org.locationtech.jts:jts-core) computes the diagram.
package be.humphreys.voronoi;

public class Site {
    private final Object object;

    Site(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }
}
