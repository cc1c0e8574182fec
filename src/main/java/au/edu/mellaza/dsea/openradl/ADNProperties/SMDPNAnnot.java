package au.edu.mellaza.dsea.openradl.ADNProperties;

import au.edu.mellaza.dsea.openradl.Relation;
import au.edu.mellaza.dsea.openradl.RelationInjective;
import au.edu.mellaza.dsea.openradl.automata.DFAModel;
import au.edu.mellaza.dsea.openradl.automata.State;
import au.edu.mellaza.dsea.openradl.graph.Edge;

import java.util.Set;

/**
 * Extends SMDPN with annotations: initial and final places, the loop edges of each component DFA,
 * and a names relation from each component DFA to a String.
 */
public interface SMDPNAnnot extends SMDPN {

  /**
   * Initial places of the SMDPN
   * @return initial places of the SMDPN
   */
  Set<State> initialPlaces();

  /**
   * Loop edges of the component net
   * @return loop edges of the component net
   */
  Relation<DFAModel, Edge> loopEdges();

  /**
   * Final places of the SMDPN
   * @return final places of the SMDPN
   */
  Set<State> finalPlaces();

  /**
   * component names
   * @return component names
   */
  RelationInjective<DFAModel, String> names();

}
