package au.edu.mellaza.dsea.openradl.graph;

import java.util.Set;

/**
 * Indexed view of a GraphViewEnumerated, with the same node and edge objects. It is the
 * TransposedGraph of the TransposedGraph of the view: turning every edge round twice keeps its
 * direction, so the indexing is TransposedGraph's own.
 */
public class BasicRichGraph<N, E> extends TransposedGraph<N, E> {

  private GraphViewEnumerated baseGraph;
  public Set<E> edges;

  public BasicRichGraph(GraphViewEnumerated g) {
    super(new TransposedGraph<N, E>(g));
    this.baseGraph = g;
    this.edges = edges();
  }

  public String getName() {
    return baseGraph.getName();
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
