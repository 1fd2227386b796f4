/*
 * Holds one round's nodes and the closest pair reported through addNeighbourDistance. Graph makes
 * a new Layer per round, so the minimum starts fresh each time.
 */
package org.zenvavo.voronoi.tree;

import java.util.LinkedList;
import java.util.List;

public class Layer {

	public class MinRelation {
		private Node node;
		private Node node2;
		private double distance;

		public MinRelation(Node node, Node node2, double minDistance) {
			this.node = node;
			this.node2 = node2;
			this.distance = minDistance;
		}

		public Node getNode() {
			return node;
		}

		public Node getNode2() {
			return node2;
		}

		public double getDistance() {
			return distance;
		}
	}

	private List<Node> nodes;

	private Node node;
	private Node neighbour;
	/**
	 * Starting at MAX_VALUE makes the first reported distance the minimum. With no reports,
	 * getMinRelation returns null nodes.
	 */
	private double minDistance = Double.MAX_VALUE;

	public Layer() {
		nodes = new LinkedList<Node>();
	}

	public void addNode(Node node) {
		nodes.add(node);
	}

	public List<Node> getNodes() {
		return nodes;
	}

	public void addNeighbourDistance(Node node, Node node2, double distance) {
		// The strict comparison keeps the earliest pair on ties; for example, two pairs both at
		// 3.0 leave the first.
		if (minDistance > distance) {
			minDistance = distance;
			this.node = node;
			this.neighbour = node2;
		}
	}

	public MinRelation getMinRelation() {
		return new MinRelation(node, neighbour, minDistance);
	}

}
