/*
 * A point with an x and a y value. In exact mode, Distance reads x as latitude and y as longitude.
 */
package org.zenvavo.voronoi;

public interface Coordinates {
  public double getX();
  public double getY();
}
