/*
 * Tree node for the merge hierarchy. A leaf wraps one input point, while an inner node joins two
 * children at their midpoint and records the distance at which they merged.
 */
package org.zenvavo.voronoi.tree;

import java.util.LinkedList;
import java.util.List;

import org.zenvavo.voronoi.Coordinates;

public class Node {
  private Coordinates wrapper;
  /**
   * Null until the first addNeighbour call, which Graph makes only when keeping neighbours.
   */
  private List<Node> neighbours;
  private Node leftChild;
  private Node rightChild;
  private int childrenCount;
  /**
   * Zero for leaves; NodeFilter compares it against its limit.
   */
  private double childDistance;
  
  public Node(Coordinates wrapper) {
    this.wrapper = wrapper;
    childrenCount = 1;
  }
  
  public void addNeighbour(Node neighbour, double distance) {
    if (neighbours == null) {
      neighbours = new LinkedList<Node>();
    }
    neighbours.add(neighbour);
  }
  
  public List<Node> getNeighbours() {
    return neighbours;
  }
  
  @Override
  public boolean equals(Object other) {
    if (!(other instanceof Node)) {
      return false;
    }
    Node otherCoid = (Node) other;
    // Equality uses only the coordinates, so distinct nodes at the same point are equal. Graph's
    // reduceLayer compares by identity instead.
    return otherCoid.wrapper.getX() == wrapper.getX() && otherCoid.wrapper.getY() == wrapper.getY();
  }
  
  public Node(Node rootLeft, Node rootRight, double childDistance) {
    this(new MergedWrapper(rootLeft.getObject(), rootRight.getObject()));
    leftChild = rootLeft;
    rightChild = rootRight;
    // Counts the leaves beneath this node, with a leaf counting as one; for example, a leaf merged
    // with a two-leaf node gives 3.
    childrenCount = leftChild.getChildrenCount() + rightChild.getChildrenCount();
    this.childDistance = childDistance;
  }
  
  public double getChildDistance() {
    return childDistance;
  }
  
  public boolean isLeaf() {
    return leftChild == null && rightChild == null;
  }
  
  public Node getLeftChild() {
    return leftChild;
  }
  
  public Node getRightChild() {
    return rightChild;
  }
  
  public Coordinates getObject() {
    return wrapper;
  }
  
  public int getChildrenCount() {
    return childrenCount;
  }
  
}
