package au.edu.mellaza.dsea.openradl.graph;

public interface GraphViewEnumerated extends GraphView {
  /**
   * All nodes and edges, mixed.
   */
  Iterable<Object> elements();
}
