package au.edu.mellaza.dsea.openradl.graph;

public interface GraphAdjacencyView {
  /**
   * The successors of item: a node's out-edges, or an edge's target.
   */
  Iterable<Object> adjacentItems(Object item);
}
