package org.zenvavo.voronoi.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.zenvavo.voronoi.Coordinates;
import org.zenvavo.voronoi.Distance;
import org.zenvavo.voronoi.NodeFilter;

/** Marker clustering: Voronoi neighbours, bottom-up merging and the zoom cut of the tree. */
public class GraphTest {
  private static Coordinates at(final double x, final double y) {
    return new Coordinates() {
      @Override public double getX() { return x; }
      @Override public double getY() { return y; }
    };
  }

  // A centre, four points around it and one far to the east.
  private final List<Coordinates> points =
      Arrays.asList(at(0, 0), at(1, 0), at(0, 1), at(-1, 0), at(0, -1), at(10, 0));

  @Test
  public void neighboursAreTheTouchingVoronoiCells() {
    Layer first = new Graph(false, true, false).generateLayerGraph(points).get(0).getLayer();
    Node centre = first.getNodes().get(0);
    Node far = first.getNodes().get(5);
    assertEquals(4, centre.getNeighbours().size());
    assertFalse(centre.getNeighbours().contains(far));
    assertTrue(far.getNeighbours().contains(first.getNodes().get(1)));
    assertEquals(1.0, first.getMinRelation().getDistance(), 1e-9);
  }

  @Test
  public void mergesUpToOneRootAndCutsClustersByDistance() {
    Node root = new Graph(false, false, false).generateGraph(points);
    assertNotNull(root);
    assertEquals(6, root.getChildrenCount());
    List<Node> clusters = NodeFilter.filterNodes(root, 3, 1);
    assertEquals(2, clusters.size());
    int sizes = clusters.get(0).getChildrenCount() * 10 + clusters.get(1).getChildrenCount();
    assertTrue(sizes == 51 || sizes == 15);
    assertEquals(6, NodeFilter.filterNodes(root, 3, 0.1).size());
  }

  @Test
  public void exactDistanceIsGreatCircleMetres() {
    // One degree along a meridian: 60 nautical miles.
    assertEquals(111_190, Distance.distance(52, 13, 53, 13, true), 1);
    assertEquals(5, Distance.distance(0, 0, 3, 4, false), 1e-9);
  }
}
