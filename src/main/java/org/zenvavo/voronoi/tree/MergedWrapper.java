/*
 * Midpoint of two coordinates, used as a merged Node's position; for example, (0,0) and (2,4) give
 * (1,2).
 */
package org.zenvavo.voronoi.tree;

import org.zenvavo.voronoi.Coordinates;

public class MergedWrapper implements Coordinates {

  double x;
  double y;
  
  public MergedWrapper(Coordinates c1, Coordinates c2) {
    x = (c1.getX() + c2.getX()) / 2d;
    y = (c1.getY() + c2.getY()) / 2d;
  }
  
  @Override
  public double getX() {
    return x;
  }
  
  @Override
  public double getY() {
    return y;
  }
  
}
