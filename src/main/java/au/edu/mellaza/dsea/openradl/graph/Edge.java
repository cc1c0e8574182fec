package au.edu.mellaza.dsea.openradl.graph;

/**
 * An arc from source to sink, used as the edge objects of element-list graphs. Equality is
 * identity, since sink may be reassigned while the edge is held in a set or relation.
 */
public class Edge {
  public Object source;
  public Object sink;

  public Edge(Object source, Object sink) {
    this.source = source;
    this.sink = sink;
  }

  @Override
  public String toString() {
    return source + "->" + sink;
  }
}
