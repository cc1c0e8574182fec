/*
 * Builds a reversed adjacency view of a GraphViewEnumerated: each base edge keeps its identity but
 * is listed as leaving its base target and entering its base source. The constructor reads the
 * base elements once to fill nodes, edges and both adjacency maps, while elements() and isEdge()
 * ask the base graph on every call. Named annotation maps are created on first request.
 */
package au.edu.mellaza.dsea.openradl.graph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TransposedGraph<N, E> extends  AbstractGraphView implements AnnotatedRichGraph<N, E> {
  
private GraphViewEnumerated baseGraph;
  public String getName() {
    return "anonymous";
  }
  
  public TransposedGraph(GraphViewEnumerated g) {
    this.baseGraph = g;
    
    nodes = new HashSet<N>();
    edges = new HashSet<E>();
    outEdges = new HashMap<N, List<E>>();
    inEdges = new HashMap<N, List<E>>();
    GraphView.EdgeDef e = new GraphView.EdgeDef();

    // First pass registers every non-edge element as a node, so the second pass finds both
    // endpoints of every edge, whatever the element order.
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
        // Endpoints are swapped here: base edge a->b is added to the out-list of b and the in-list
        // of a.
        N source = (N) e.target;
        N target = (N) e.source;
        // An edge whose endpoint was not registered as a node aborts construction.
        if (!outEdges.containsKey(source))  throw new IllegalStateException("unknown node");;
        if (!inEdges.containsKey(target)) throw new IllegalStateException("unknown node");
        outEdges.get(source).add(edge);
        inEdges.get(target).add(edge);
      }
    }
  }
  
  // RichGraph only
  private Map<String, Map<Object, Object>> annotations = new HashMap<String, Map<Object, Object>>();
  private Set<E> edges;
  private Set<N> nodes; 
  private Map<N, List<E>> outEdges;
  Map<N, List<E>> inEdges;
  
  public Map<String, Map<Object, Object>> annotations() {
    return annotations;
  }

  /**
   * Creates and stores an empty map for an unseen key, so callers can write straight into the
   * returned map.
   */
  public Map<Object, Object> annotations(String s) {
    if (!annotations.containsKey(s)) {
      annotations.put(s, new HashMap<Object, Object>());
    }
    return annotations.get(s);
  }

  public Set<E> edges() {
    return edges;
  }

  public Set<N> nodes() {
    return nodes;
  }

  /**
   * A node not in the graph yields null from the map lookup rather than an empty iterable.
   */
  public Iterable<E> outEdges(Object node) {
    return outEdges.get(node);
  }

  public Iterable<E> inEdges(Object node) {
    return inEdges.get(node);
  }

  public void printToDot() {
    throw new IllegalStateException("not implemented");
  }

  public AnnotatedRichGraph transpose() {
    throw new IllegalStateException("not implemented");
  }

  @Override
  public Iterable<Object> elements() {
    return baseGraph.elements();
  }

  @Override
  public boolean isEdge(Object o, GraphView.EdgeDef reversedEdge) {
    GraphView.EdgeDef e = new GraphView.EdgeDef();
    boolean result = baseGraph.isEdge(o, e);
    // turn edge round
    reversedEdge.source = e.target;
    reversedEdge.target = e.source;
    return result;
  }
}
