package au.edu.mellaza.dsea.openradl.automata;

import java.util.Map;

// A transition that also keeps the component transition of each DFA it synchronises.
public class SyncTransition extends FSATransition implements Transition {
	Map<DFAModel, Transition> transitions;

	public SyncTransition(State fromState, Sym symbol, State toState, Map<DFAModel, Transition> ts) {
		super(fromState, symbol, toState);
		// The map is stored as given, not copied here; later changes to it show through.
		this.transitions = ts;
	}
	

}
