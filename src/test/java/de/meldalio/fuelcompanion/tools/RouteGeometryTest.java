/*
 * Checks the route geometry helpers. A polyline string must decode into points and encode back
 * unchanged, and the reducer must thin a path by perpendicular distance.
 */
package de.meldalio.fuelcompanion.tools;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** The route page's geometry: encoded polylines and the Douglas-Peucker thinning before the route search. */
public class RouteGeometryTest {
  @Test
  public void polylineDecodesAndEncodesBack() {
    // Only part of what this string decodes to is asserted: the point count and one coordinate
    // from each point.
    String encoded = "_p~iF~ps|U_ulLnnqC_mqNvxq`@";
    List<LatLng> path = Utils.decodePoly(encoded);
    assertEquals(3, path.size());
    assertEquals(38.5, path.get(0).latitude, 1e-9);
    assertEquals(-120.95, path.get(1).longitude, 1e-9);
    assertEquals(-126.453, path.get(2).longitude, 1e-9);
    assertEquals(encoded, Utils.encodePoly(path));
  }

  @Test
  public void reductionDropsPointsWithinToleranceAndKeepsCorners() {
    GeoPoint a = new GeoPoint(0, 0);
    GeoPoint nearLine = new GeoPoint(500_000, 40);
    GeoPoint offLine = new GeoPoint(1_500_000, 150);
    GeoPoint corner = new GeoPoint(2_000_000, 0);
    GeoPoint end = new GeoPoint(2_000_000, 1_000_000);
    ArrayList<GeoPoint> route = new ArrayList<>(Arrays.asList(a, nearLine, offLine, corner, end));
    // Against the chord from a to corner, nearLine lies 40 off and offLine 150. With tolerance
    // 100, only offLine stays between them, and corner, far off the chord from a to end, is kept
    // too.
    assertEquals(Arrays.asList(a, offLine, corner, end), DouglasPeuckerReducer.reduceWithTolerance(route, 100));
    // Point (5, 5) lies 5 away, at right angles, from the line through (0, 0) and (0, 10).
    assertEquals(5, DouglasPeuckerReducer.orthogonalDistance(new GeoPoint(5, 5), a, new GeoPoint(0, 10)), 1e-9);
  }
}
