/*
 * Cuts the merge tree into clusters by walking down from the root. An inner node whose merge
 * distance is at most maxDistanceHigh times factor is taken whole. Otherwise its two children are
 * examined, and leaves are always taken.
 */
package org.zenvavo.voronoi;

import java.util.LinkedList;
import java.util.List;

import org.zenvavo.voronoi.tree.Node;

public abstract class NodeFilter {
  public static List<Node> filterNodes(Node root, double maxDistanceHigh, double factor) {
    List<Node> results = new LinkedList<Node>();
    filterNodes(results, root, maxDistanceHigh, factor);
    return results;
  }
  
  private static void filterNodes(List<Node> results, Node node, double maxDistanceHigh, double factor) {
    if (!node.isLeaf()) {
      // parent could be even the root
      if (useNode(node, maxDistanceHigh, factor)) {
        results.add(node);
      } else {
        filterNodes(results, node.getLeftChild(), maxDistanceHigh, factor);
        filterNodes(results, node.getRightChild(), maxDistanceHigh, factor);
      }
    } else {
      results.add(node);
    }
  }
  
  private static boolean useNode(Node node, double maxDistanceHigh, double factor) {
    // For example, 100 and 0.5 give a limit of 50, so a node merged at 40 is taken and its subtree
    // is not visited.
    return node.getChildDistance() <= maxDistanceHigh * factor;
  }
}
