package au.edu.mellaza.dsea.openradl.graph;

import au.edu.mellaza.dsea.openradl.CollectionsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Kahn-style topological ordering: count each node's in-edges, then repeatedly release nodes whose
 * count drops to zero. Any node never released lies on or behind a cycle.
 */
public class TopologicalOrder {

  /**
   * Step-by-step traversal state, so a caller can visit or skip nodes one at a time. Nodes and
   * edges in the ignore set are left out.
   */
  public static class TopOrder<Node, Edge> {
    private TopOrder() {};
    /**
     * The clone shares the graph and the hasCycles array. The queue, remaining set, cut and ignore
     * set are new collections, so visiting in one clone leaves the other unchanged.
     */
    public TopOrder<Node, Edge> clone() {
      TopOrder<Node, Edge> result = new TopOrder<Node, Edge>();
      result.m = m;
      result.emitEdges = emitEdges;
      result.inArcsNr = CollectionsHelper.mapCopy(inArcsNr);
      result.nextNodes = new LinkedList<Node>(nextNodes);
      result.remainingNodes = new HashSet<Object>(remainingNodes);
      result.lastCut = new HashSet<Node>(lastCut);
      result.ignore = new HashSet<Object>(ignore);
      result.hasCycles = hasCycles;
      return result;
    }
    /**
     * hasCycles is a one-element out-parameter. ignored must not be null, since it is read for
     * every node at once, and the same set object is kept, not copied.
     */
    public TopOrder(RichGraph<Node, Edge> m, boolean[] hasCycles, Set<Object> ignored) {
      this.m = m;
      ignore = ignored;
      this.hasCycles = hasCycles;
      lastCut = new HashSet<Node>();
      inArcsNr = new HashMap<Object, Integer>();
      remainingNodes = new HashSet<Object>();
      for (Object o : m.nodes()) {
        if (!ignore.contains(o)) remainingNodes.add(o);
      }
      nextNodes = new LinkedList<Node>();
      
      // Every node gets a counter, even an ignored one, so the sink lookup below always finds an
      // entry. Edges leaving ignored nodes are never counted.
      for (Object s : m.nodes()) {
        inArcsNr.put(s, 0);
      }
      
      for (Object o1 : remainingNodes) {
        for (Edge e : m.outEdges(o1)) {
          if (ignore != null) if (ignore.contains(e)) continue;
          Node o2 = m.sink(e);
          // An edge whose sink is not a node of the graph means the graph is inconsistent.
          if (!inArcsNr.containsKey(o2)) throw new IllegalStateException(o2 + " <- " + e);
          int count = inArcsNr.get(o2) + 1;
          inArcsNr.put(o2, count);
        }
      }
      // Start with the non-ignored nodes that have no counted in-edges. A node reached only from
      // ignored nodes therefore starts visitable.
      for (Object s : remainingNodes) {
        if (inArcsNr.get(s) == 0) {
          nextNodes.add((Node) s);
        }
      }
    }
    public RichGraph<Node, Edge> m;
    // whether to explicitly return join edges
    public boolean emitEdges;
    // state of the edges that are still open / visitable
    public Map<Object, Integer> inArcsNr; 
    // the candidates for visiting
    private Queue<Node> nextNodes;
    // nodes that have not been visited or skipped yet
    private Set<Object> remainingNodes;
    public Set ignore;
    public boolean[] hasCycles;
    // the latest cut (visited nodes that are of an edge to a non-visited node)
    private Set<Node> lastCut;
    /**
     * Once nothing is visitable, any node still remaining is blocked by a cycle, so hasCycles[0]
     * is set. It is never reset to false here.
     */
    public boolean done() {
      boolean done = nextNodes.size() == 0;
      if (done && !remainingNodes.isEmpty()) {
        hasCycles[0] = true;
      }
      return done;
    }
    /**
     * Successors' counters are not decremented, so a node that depends only on n never becomes
     * visitable.
     */
    public void remove(Node n) {
      nextNodes.remove(n);
      remainingNodes.remove(n);
    }

    /**
     * Returns a copy, so the caller can visit nodes while iterating over it.
     */
    public Set<Node> nextVisitable() {
      HashSet<Node> result = new HashSet<Node>();
      result.addAll(nextNodes);
      return result;
    }

    public Set<Node> lastCut() {
      HashSet<Node> result = new HashSet<Node>();
      result.addAll(lastCut);
      return result;
    }
    
    /**
     * n must be visitable. n joins the cut and the sources of its in-edges leave it. Example: for
     * a->b, visiting a gives cut {a}, then visiting b gives cut {b}.
     */
    public void visit(Node n) {
      if (!nextNodes.contains(n)) throw new IllegalStateException(n + " is not in visitable (==" + nextNodes.toString()  +")");
      nextNodes.remove(n);
      // add the visiting node to the cut nodes
      lastCut.add(n);
      // remove the end of the in edges of the visited node from the cut nodes
      for (Edge e : validInEdges(n)) {
        lastCut.remove(m.source(e));
      }
      remainingNodes.remove(n);
      for (Edge e : validOutEdges(n)) {
        Node o2 = m.sink(e);
        inArcsNr.put(o2, inArcsNr.get(o2) - 1);
        if (inArcsNr.get(o2) == 0 && !ignore.contains(o2)) {
          nextNodes.add(o2);
        }
      }
      
      Set lastLessNext = new HashSet<Object>();
      lastLessNext.addAll(lastCut);
      lastLessNext.removeAll(nextNodes);
      
      // Consistency check: no node in the cut may still be waiting to be visited.
      if (!lastLessNext.equals(lastCut)) throw new IllegalStateException();
    }

    /**
     * Drops n, and level by level every node whose last counted in-edge came from a dropped node.
     * Each dropped node is added to ignore, which is the set passed to the constructor.
     */
    public void skip(Node n) {
      nextNodes.remove(n);
      Set<Node> toRemove = new HashSet<Node>();
      toRemove.add(n);
      while(!toRemove.isEmpty()) {
        Set<Node> toRemove2 = new HashSet<Node>();
        while(!toRemove.isEmpty()) {
          // The order within one level does not affect the result.
          Node n2 = CollectionsHelper.<Node>arb(toRemove);
          ignore.add(n2);
          toRemove.remove(n2);
          remainingNodes.remove(n2);
          for (Edge e : validOutEdges(n2)) {
            Node o2 = m.sink(e);
            inArcsNr.put(o2, inArcsNr.get(o2) - 1);
            if (inArcsNr.get(o2) == 0) {
              toRemove2.add(o2);
            }
          }
        }
        toRemove = toRemove2;
      }
    }
    
    public void visit(Set<Node> ns) {
      for (Node n : ns) {
        visit(n);
      }
    }

    public void visitNext() {
      visit(CollectionsHelper.<Node>getArbitraryElement(nextVisitable()));
    }
    
    /**
     * ignore may hold edges as well as nodes; edges in it are filtered out here.
     */
    public Set<Edge> validOutEdges(Node n) {
      Set<Edge> result = new HashSet<Edge>();
      for (Edge e : m.outEdges(n)) {
        if (ignore != null) {
          if (ignore.contains(e)) 
            continue;
        }
        result.add(e);
      }
      return result;
    }
    
    public Set<Edge> validInEdges(Node n) {
      Set<Edge> result = new HashSet<Edge>();
      for (Edge e : m.inEdges(n)) {
        if (ignore != null) {
          if (ignore.contains(e)) 
            continue;
        }
        result.add(e);
      }
      return result;
    }
  }
  
  static Logger logger = Logger.getLogger(TopologicalOrder.class);
  
  /**
   * Order in which each batch of nodes is followed by all of their out-edges. Throws if the graph
   * has a cycle.
   */
  static public <Node, Edge> Iterable<Object>
  getTopologicalOrderNodesEdges(RichGraph<Node, Edge> m) {
    boolean[] hasCycles = new boolean[1];
    Iterable<Object> result = getTopologicalOrder(m, null, true, false, hasCycles);
    if (hasCycles[0]) {
      throw new IllegalStateException("given graph has cycles");
    }
    return result;
  }

  static public <Node, Edge> Iterable<Object>
  getTopologicalOrder(RichGraph<Node, Edge> m) {
    boolean[] hasCycles = new boolean[1];
    Iterable<Object> result = getTopologicalOrder(m, null, false, false, hasCycles);
    if (hasCycles[0]) {
      throw new IllegalStateException("given graph has cycles");
    }
    return result;
  }
  
  /**
   * Each round emits every node whose in-degree is currently zero, so batches are levels. Example:
   * a->b, a->c, b->d, c->d gives [a],[b,c],[d], wrapped in a list per batch when cluster is true.
   * Emitted edges include ignored ones.
   */
  static public <Node, Edge> Iterable<Object>
  getTopologicalOrder(RichGraph<Node, Edge> m, Set<Edge> ignEdges, boolean emitEdges, boolean cluster, boolean[] hasCycles) {
    // state of the edges that are still open
    Map<Object, Integer> inArcsNr = new HashMap<Object, Integer>();
    // nodes that have not been emitted yet
    Set<Object> remainingNodes = new HashSet<Object>(m.nodes());
    List<Object> result = new ArrayList<Object>();
    // the candidates for visiting

    Queue<Node> toRemove = new LinkedList<Node>();
    {
      
      for (Object s : m.nodes()) {
        inArcsNr.put(s, 0);
      }
      
      for (Object o1 : m.nodes()) {
        for (Edge e : m.outEdges(o1)) {
          // A null ignEdges means no edges are ignored.
          if (ignEdges != null) if (ignEdges.contains(e)) continue;
          Node o2 = m.sink(e);
          if (!inArcsNr.containsKey(o2)) throw new IllegalStateException(o2 + " <- " + e);
          int count = inArcsNr.get(o2) + 1;
          inArcsNr.put(o2, count);
        }
      }
      for (Node s : m.nodes()) {
        if (inArcsNr.get(s) == 0) {
          toRemove.add(s);
        }
      }
    }
    // The outer loop ends only when a whole round releases no new node.
    while (toRemove.size() != 0) {
      List<Node> nodesToAdd = new ArrayList<Node>();
      // add a cluster/set of nodes by processing the toRemove queue 
      // until it's empty. Adding elements to the toRemove queue
      // is controlled be their in edges minus the ignored edges.
      while(toRemove.size() != 0) {
        Node s = toRemove.remove();
        nodesToAdd.add(s);
        // remove the visited node from the remaining nodes set;
        // at the end of this process all remaining nodes will have an in degree > 0.
        remainingNodes.remove(s);
      }
      if (cluster) {
        result.add(nodesToAdd);
      } else {
        result.addAll(nodesToAdd);
      }
      // if cluster == true, then result will contain lists of edges (which are in turn
      // contained in a list. If cluster == false, then result will contain a
      // list of edges.
      if (emitEdges ) {
        List<Edge> edgesToAdd = new ArrayList<Edge>();
        for (Node s : nodesToAdd) {
          for (Edge e : m.outEdges(s)) {
            edgesToAdd.add(e);
          }
        }
        if (cluster) {
          result.add(edgesToAdd);
        } else {
          result.addAll(edgesToAdd);
        }

      }
      for (Node s : nodesToAdd) {
        for (Edge e : m.outEdges(s)) {
          if (ignEdges != null) if (ignEdges.contains(e)) continue;
          Node o2 = m.sink(e);
          inArcsNr.put(o2, inArcsNr.get(o2) - 1);
          if (inArcsNr.get(o2) == 0) {
            toRemove.add(o2);
          }
        }
      }
    }
    // You cannot iterate over the remaining nodes that have an
    // in degree > 0. Remaining cycles contain only nodes that
    // with in degree > 0.
    if (!remainingNodes.isEmpty()) {
      // Nodes left over still have a positive counter, which only a cycle of counted edges can
      // cause.
      hasCycles[0] = true;
    } else {
      hasCycles[0] = false;
    }
    return result;
  }


}
