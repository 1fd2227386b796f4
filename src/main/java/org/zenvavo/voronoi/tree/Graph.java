/*
 * Builds a hierarchy of points by repeatedly merging the closest pair. generateLayerGraph wraps
 * each point in a leaf Node and then runs rounds. In each round a Voronoi diagram of the current
 * layer names the neighbouring sites, connectGraph measures each such pair, and the Layer keeps
 * the closest one, which reduceLayer replaces with one merged Node. Rounds repeat until one node
 * is left or the closest distance exceeds the threshold. Each round's edges and layer come back as
 * a Result, and generateGraph returns the final root. init resets the cache and its counters at
 * the start of every run.
 */
package org.zenvavo.voronoi.tree;

import be.humphreys.voronoi.GraphEdge;
import be.humphreys.voronoi.Voronoi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.zenvavo.voronoi.Coordinates;
import org.zenvavo.voronoi.Distance;

public class Graph {

	private class xComp implements Comparator<Node> {
		@Override
		public int compare(Node n1, Node n2) {
			return Double.compare(n1.getObject().getX(), n2.getObject().getX());
		}

	}

	private class yComp implements Comparator<Node> {
		@Override
		public int compare(Node n1, Node n2) {
			return Double.compare(n1.getObject().getY(), n2.getObject().getY());
		}

	}

	/**
	 * Collects the bounding box and the parallel coordinate arrays that the Voronoi generator
	 * needs. Index i in both arrays is the i-th node of the list. Collections.min and max throw on
	 * an empty list, so this is only built for layers with at least two nodes.
	 */
	private class Prequesites {
		double[] xValues;
		double[] yValues;
		private double xmin;
		private double xmax;
		private double ymin;
		private double ymax;

		public Prequesites(List<Node> nodes) {
			xmin = Collections.min(nodes, new xComp()).getObject().getX();
			xmax = Collections.max(nodes, new xComp()).getObject().getX();
			ymin = Collections.min(nodes, new yComp()).getObject().getY();
			ymax = Collections.max(nodes, new yComp()).getObject().getY();

			xValues = new double[nodes.size()];
			yValues = new double[nodes.size()];

			for (int i = 0; i < nodes.size(); i++) {
				Coordinates c = nodes.get(i).getObject();
				xValues[i] = c.getX();
				yValues[i] = c.getY();
			}

		}

	}

	public static class Result {

		private List<GraphEdge> edges;
		private Layer layer;

		public Result(List<GraphEdge> edges, Layer layer) {
			this.edges = edges;
			this.layer = layer;
		}

		public List<GraphEdge> getEdges() {
			return edges;
		}

		public Layer getLayer() {
			return layer;
		}

	}

	/**
	 * Merge distance above which rounds stop; 0 disables the check.
	 */
	private double threshhold;

	private boolean exactLatLngCalculation;

	/**
	 * When true, connectGraph also records each Voronoi neighbour pair on both nodes.
	 */
	private boolean keepNeighbours;

	private boolean cacheDistances;

	/**
	 * Maps a packed pair of node hash codes to their distance. init recreates it for each
	 * generateLayerGraph call.
	 */
	public Map<Long, Double> distanceCache;

	private int cacheHit = 0;

	private int cacheMiss = 0;

	public int getCacheHit() {
		return cacheHit;
	}

	public int getCacheMiss() {
		return cacheMiss;
	}

	public int getCacheCount() {
		return distanceCache.size();
	}

	public Graph(boolean exactLatLngCalculation, boolean keepNeighbours, boolean cacheDistances) {
		this(exactLatLngCalculation, keepNeighbours, 0, cacheDistances);
	}

	public Graph(boolean exactLatLngCalculation, boolean keepNeighbours, double threshhold, boolean cacheDistances) {
		this.exactLatLngCalculation = exactLatLngCalculation;
		this.keepNeighbours = keepNeighbours;
		this.threshhold = threshhold;
		this.cacheDistances = cacheDistances;
	}

	private void init() {
		cacheHit = 0;
		cacheMiss = 0;
		distanceCache = new HashMap<Long, Double>();
	}

	/**
	 * Each round removes two nodes and adds one. So, unless the threshold stops the loop, n points
	 * give n-1 rounds with edges plus a final single-node Result. An empty or one-point list
	 * yields only the final Result for that layer.
	 */
	public List<Result> generateLayerGraph(List<? extends Coordinates> coordinatesList) {
		init();
		List<Result> results = new LinkedList<Graph.Result>();

		Layer first = new Layer();
		for (Coordinates coords : coordinatesList) {
			Node node = new Node(coords);
			first.addNode(node);
		}

		Layer currentLayer = first;
		// iterate over all layers until only one node is left
		while (currentLayer.getNodes().size() > 1) {
			List<GraphEdge> edges = calculateLayer(currentLayer);
			results.add(new Result(edges, currentLayer));
			
			// The check runs after the round's Result is stored. For example, with threshold 5 and
			// a closest distance of 7, the loop stops without merging, and that layer is returned
			// again as the final entry.
			if (threshhold != 0 && currentLayer.getMinRelation().getDistance() > threshhold) {
				break;
			}
			
			// reduce layer
			currentLayer = reduceLayer(currentLayer);
		}
		// After the last iteration no more edges are given, but the last layer is still useful
		results.add(new Result(new ArrayList<GraphEdge>(), currentLayer));
		return results;
	}

	/**
	 * Returns the merged root only when the final layer shrank to one non-leaf node. Empty input,
	 * a lone point or a threshold stop gives null.
	 */
	public Node generateGraph(List<? extends Coordinates> coordinatesList) {
		List<Result> results = generateLayerGraph(coordinatesList);
		if (results.size() > 0) {
			List<Node> lastRemainingNodes = results.get(results.size() - 1).layer.getNodes();
			if (lastRemainingNodes.size() == 1 && !lastRemainingNodes.get(0).isLeaf()) {
				return lastRemainingNodes.get(0);
			}
		}
		return null;
	}

	/**
	 * Generates the next layer by connecting the two nodes that are nearest to
	 * each other.
	 */
	private Layer reduceLayer(Layer layer) {
		// Nodes are matched by identity, not equals, so other nodes at the same coordinates stay
		// in the layer. The merged node is appended last, with the pair's distance as its
		// childDistance.
		Layer newLayer = new Layer();
		Layer.MinRelation minRel = layer.getMinRelation();

		for (Node n : layer.getNodes()) {
			if (n != minRel.getNode() && n != minRel.getNode2()) {
				newLayer.addNode(n);
			}
		}

		Node combinedNode = new Node(minRel.getNode(), minRel.getNode2(), minRel.getDistance());
		newLayer.addNode(combinedNode);
		return newLayer;
	}

	private List<GraphEdge> calculateLayer(Layer layer) {
		Prequesites pre = new Prequesites(layer.getNodes());
		Voronoi v = new Voronoi(0.0d);

		// The node list is passed along so each edge's sites carry their Node, which connectGraph
		// casts back.
		List<GraphEdge> edges = v.generateVoronoi(pre.xValues, pre.yValues, pre.xmin, pre.xmax, pre.ymin, pre.ymax,
				layer.getNodes());
		connectGraph(edges, layer);
		return edges;
	}

	private void connectGraph(List<GraphEdge> edges, Layer layer) {
		// Each Voronoi edge separates two sites, so its two nodes are neighbours. Only these pairs
		// are measured, not every pair, and the closest of them becomes the layer's merge
		// candidate.
		for (GraphEdge e : edges) {
			Node node1 = (Node) e.site1.getObject();
			Node node2 = (Node) e.site2.getObject();
			double distance = distance(node1, node2);
			layer.addNeighbourDistance(node1, node2, distance);
			if (keepNeighbours) {
				node1.addNeighbour(node2, distance);
				node2.addNeighbour(node1, distance);
			}
		}
	}

	private double distance(Node node1, Node node2) {
		Double distance;
		if (cacheDistances) {
			// TODO performance optimization: due to symmetry the key could be
			// cropped to the half
			long key = ((long) node1.hashCode() << 32) + node2.hashCode();
			distance = distanceCache.get(key);
			if (distance != null) {
				cacheHit++;
			} else {
				distance = Distance.distance(node1, node2, exactLatLngCalculation);
				distanceCache.put(key, distance);
				cacheMiss++;
			}
		} else {
			distance = Distance.distance(node1, node2, exactLatLngCalculation);
		}
		return distance;
	}
}
