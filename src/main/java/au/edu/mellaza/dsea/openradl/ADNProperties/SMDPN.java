package au.edu.mellaza.dsea.openradl.ADNProperties;

import au.edu.mellaza.dsea.openradl.Relation;
import au.edu.mellaza.dsea.openradl.automata.DFAModel;
import au.edu.mellaza.dsea.openradl.automata.Transition;

import java.util.Map;

/**
 * A Petri net view whose places are DFA states. Because transitions are mapped per DFA, each DFA
 * contributes at most one transition to any given action.
 */
public interface SMDPN extends PetriNetView {

  /**
   * Given a place (i.e., a DFA state), inquire the DFA this DFA state belongs
   * to.
   * @param state the state whose location should be found.
   * @return the DFA this DFA state belongs to.
   */
  DFAModel location(Object state);


  /**
   * Relation between places and the DFA each one belongs to
   * @return the place-to-DFA relation
   */
  Relation<Object, DFAModel> belongsTo();

  /**
   * Transitions labelled by an action, per DFA
   *
   * @param action an action
   * @return the transitions of the action, keyed by DFA
   */
  Map<DFAModel, Transition> transitions(PetriNet.Action action);

  /**
   * Relation between actions and the transitions they label
   * @return the action-to-transition relation
   */
  Relation<PetriNet.Action, Transition> actions();


}
