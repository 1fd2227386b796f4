/*
 * Gives the distance between two points. It is either plain Euclidean distance in coordinate
 * units, or great-circle distance in meters with x as latitude and y as longitude, both in
 * degrees.
 */
package org.zenvavo.voronoi;

import org.zenvavo.voronoi.tree.Node;

public abstract class Distance {
  private Distance() {
  }
  
  public static double distance(Node origin, Node neighbor, boolean exactLatLngCalculation) {
    return distance(origin.getObject().getX(), origin.getObject().getY(), neighbor.getObject().getX(),
        neighbor.getObject().getY(), exactLatLngCalculation);
  }
  
  public static double distance(double lat1, double lon1, double lat2, double lon2, boolean exactLatLngCalculation) {
    if (!exactLatLngCalculation) {
      double dx = lat1 - lat2;
      double dy = lon1 - lon2;
      return Math.sqrt((dx * dx) + (dy * dy));
    }
    return distance(lat1, lon1, lat2, lon2);
  }
  
  private static double distance(double lat1, double lon1, double lat2, double lon2) {
    double theta = lon1 - lon2;
    double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2))
        * Math.cos(deg2rad(theta));
    // Rounding can push the cosine slightly above 1, where acos would return NaN. The clamp keeps
    // identical points at zero.
    dist = Math.acos(Math.min(1.0, dist));
    dist = rad2deg(dist);
    // Degrees of arc times 60 nautical miles per degree, times 1.1515 to get statute miles, times
    // 1.609344 to get kilometres. The next line converts to meters.
    dist = dist * 60 * 1.1515 * 1.609344;
    return dist * 1000;
  }
  
  private static double deg2rad(double deg) {
    return (deg * Math.PI / 180.0);
  }
  
  private static double rad2deg(double rad) {
    return (rad * 180.0 / Math.PI);
  }
}
