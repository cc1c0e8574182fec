package au.edu.mellaza.dsea.openradl.automata;

import au.edu.mellaza.dsea.openradl.Relation;

import java.util.List;
import java.util.Vector;

/**
 * Partial-order reduction for the product: from the enabled global transitions of one product
 * state, returns those to commit.
 */
public interface POReducer {

	public Iterable<Transition> get(List<DFAModel> dfas, Relation<Sym, Sym> indep, Iterable<Transition> arg,
			Relation<Vector<State>, State> stateReln, Relation<Vector<Transition>, Transition> transReln);
}
