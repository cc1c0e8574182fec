package au.edu.mellaza.dsea.openradl.automata;

import java.util.Map;
import java.util.Set;

/**
 * Read/write model of a nondeterministic finite automaton. The sets and maps returned are the
 * model's own (live), so callers may change the model through them.
 */
public interface NFAModel {

	public Set<Sym> alphabet();

	public Set<State> states();

	public Set<State> startStates();

	public Set<State> finalStates();

	/** May be null. */
	public String name();

	public void setName(String name);

	/** The per-symbol transitions leaving st; never null for a state of the model. */
	public Map<Sym, Set<Transition>> transitions(State st);

	/** Never null; empty when st has no transition on sy. */
	public Set<Transition> transitions(State st, Sym sy);

	/** annotation key -> (annotated element -> value) */
	public Map<Object, Map<Object, Object>> allAnnotations();

	public void setAllAnnotations(Map<Object, Map<Object, Object>> annotations);

	/** element -> value for one key, created on first use. */
	public Map<Object, Object> annotations(Object key);

	/** Adds t under its from-state and symbol, and the symbol to the alphabet; returns t. */
	public Transition setTransition(Transition t);

	/** Returns t, or null if the model did not hold it. */
	public Transition removeTransition(Transition t);

	/** Adds the symbols to the alphabet only; returns this. */
	public NFAModel modAddSymbols(Iterable<Sym> syms);
}
