package au.edu.mellaza.dsea.openradl.graph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Indexed view of a GraphViewEnumerated, with the same node and edge objects. TransposedGraph is
 * the same with every edge reversed.
 */
public class BasicRichGraph<N, E> extends AbstractGraphView implements AnnotatedRichGraph<N, E> {

  private GraphViewEnumerated baseGraph;
  public String getName() {
    return baseGraph.getName();
  }

  /**
   * Nodes are collected in a first pass so their adjacency lists exist before edges are placed,
   * in element order. An edge endpoint that is not a node throws "unknown node".
   */
  public BasicRichGraph(GraphViewEnumerated g) {
    this.baseGraph = g;

    nodes = new HashSet<N>();
    edges = new HashSet<E>();
    outEdges = new HashMap<N, List<E>>();
    inEdges = new HashMap<N, List<E>>();
    GraphView.EdgeDef e = new GraphView.EdgeDef();

    for (Object o : g.elements()) {
      if (!g.isEdge(o, e)) {
        outEdges.put((N) o, new ArrayList<E>());
        inEdges.put((N) o, new ArrayList<E>());
        nodes.add((N) o);
      }
    }
    for (Object o : g.elements()) {
      if (g.isEdge(o, e)) {
        E edge = (E) o;
        edges.add((E) o);
        N source = (N) e.source;
        N target = (N) e.target;
        if (!outEdges.containsKey(source)) throw new IllegalStateException("unknown node");
        if (!inEdges.containsKey(target)) throw new IllegalStateException("unknown node");
        outEdges.get(source).add(edge);
        inEdges.get(target).add(edge);
      }
    }
  }

  private Map<String, Map<Object, Object>> annotations = new HashMap<String, Map<Object, Object>>();
  public Set<E> edges;
  private Set<N> nodes;
  private Map<N, List<E>> outEdges;
  private Map<N, List<E>> inEdges;

  public Map<String, Map<Object, Object>> annotations() {
    return annotations;
  }

  /**
   * Creates the map for key s on first use and returns the live map.
   */
  public Map<Object, Object> annotations(String s) {
    if (!annotations.containsKey(s)) {
      annotations.put(s, new HashMap<Object, Object>());
    }
    return annotations.get(s);
  }

  public Set<N> nodes() {
    return nodes;
  }

  /**
   * Returns null for an object that is not a node.
   */
  public Iterable<E> outEdges(Object node) {
    return outEdges.get(node);
  }

  public Iterable<E> inEdges(Object node) {
    return inEdges.get(node);
  }

  public AnnotatedRichGraph transpose() {
    return new TransposedGraph<N, E>(this);
  }

  @Override
  public Iterable<Object> elements() {
    return baseGraph.elements();
  }

  @Override
  public boolean isEdge(Object o, GraphView.EdgeDef e) {
    return baseGraph.isEdge(o, e);
  }
}
