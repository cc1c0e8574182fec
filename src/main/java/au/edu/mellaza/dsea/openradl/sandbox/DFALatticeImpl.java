/*
 * Provides lattice operations over DFAs that share the alphabet given at construction, where the
 * two bounds are built once. Join intersects its arguments and meet unions them, minimising after
 * each pairwise step, and both wrap the result in a new ALDFA. For an empty set, join and meet
 * return copies of the bounds, while getBot and getTop hand out the shared instances.
 */
package au.edu.mellaza.dsea.openradl.sandbox;

import au.edu.mellaza.dsea.openradl.LatticeAbstract;
import au.edu.mellaza.dsea.openradl.automata.ALDFA;
import au.edu.mellaza.dsea.openradl.automata.DFA;
import au.edu.mellaza.dsea.openradl.automata.DFAModel;
import au.edu.mellaza.dsea.openradl.automata.FSAState;
import au.edu.mellaza.dsea.openradl.automata.NFAHelper;
import au.edu.mellaza.dsea.openradl.automata.State;
import au.edu.mellaza.dsea.openradl.automata.Sym;

import java.util.Set;

/**
 * Lattice of DFAs ordered by reverse language inclusion:
 * the universal automaton is bottom, the empty automaton is top.
 */

public  class DFALatticeImpl extends LatticeAbstract<DFA> {

	/**
	 * Static, so it is shared by all instances; it counts getLeastUpperBound calls.
	 */
	static int count=0;

	Set<Sym> alphabet;
	private ALDFA empty;
	private ALDFA universal;

	public DFALatticeImpl(Set<Sym> alphabet) {
		this.alphabet = alphabet;	

		empty = ALDFA.Empty();
		empty.rep.alphabet().addAll(alphabet);
		universal = new ALDFA();
		universal.rep.alphabet().addAll(alphabet);
		// A single state that is both start and final, with a self-loop on every symbol, accepts
		// every word over the alphabet, which makes this automaton the bottom.
		State s = new FSAState();
		universal.rep.startStates.add(s);
		universal.rep.finalStates.add(s);
		universal.rep.addState(s);
		for (Sym sy : alphabet) {
			universal.rep.setTransition(s, sy, s);
		}


	}

	@Override
	public DFA getBot() {
		return universal;
	}

	@Override
	public DFA getTop() {
		return empty;
	}

	@Override
	public boolean greaterOrEqual(DFA a, DFA b) {
		// a is above b when b's language includes a's, as the reverse-inclusion order requires.
		return b.includesLang(a);
	}

	@Override
	public DFA getLeastUpperBound(Set<DFA> as) {
		count++;
		int argCount=0;
		// The join of no elements is bottom; a one-element set gives an unminimised copy of that
		// element.
		if (as.isEmpty()) {
			return new ALDFA(universal);
		}
		DFA result = null;
		for(DFA arg : as){
			argCount++;
			if(result==null){
				result = arg;
			}else{
				result = result.intersect(arg).minimise();
			}
		}
		return new ALDFA(result);
	}

	@Override
	public DFA getGreatestLowerBound(Set<DFA> as) {

		// The meet of no elements is top.
		if(as.isEmpty()){
			return new ALDFA(empty);
		}
		DFA result = null;
		for(DFA arg : as){				
			if(result==null){
				result = arg;				
			}else{
				result = result.union(arg).minimise();			
			}
		}
		return new ALDFA(result);
	}

	public Set<Sym> getAlphabet(){
		return alphabet;
	}
	
	@Override
	public void traceElement(DFA elem, String label) {
		DFAModel m = elem;
		NFAHelper.printToDot(m, label);
	}

}
