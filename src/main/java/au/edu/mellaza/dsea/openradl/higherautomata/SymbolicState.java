package au.edu.mellaza.dsea.openradl.higherautomata;

import au.edu.mellaza.dsea.openradl.automata.FSAState;
import au.edu.mellaza.dsea.openradl.automata.State;
import au.edu.mellaza.dsea.openradl.automata.Sym;
import au.edu.mellaza.dsea.openradl.lang.RADLParserWrapper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * A state for symbolic automata The state consists of (a tuple of) values of
 * type T (left open) or sets of values of T (all zipped into a tuple to
 * represent a sequence of values of a Cartesian product of sets
 * 
 */
public class SymbolicState<T> extends FSAState implements
		State {
	private static Logger logger = Logger.getLogger(SymbolicState.class);
	/**
	 * Value sets indexed by symbolOffset: each variable's set sits at that variable's offset.
	 */
	Vector<Set<T>> vals;

	HashMap<Sym, VarType> vars;

	/**
	 * Null after the no-argument constructor. Such a state has no variables, so lookups throw
	 * IllegalArgumentException before this map is read.
	 */
	private Map<Sym, Integer> symbolOffset;
	
	public SymbolicState(){
		vals = new Vector<Set<T>>();
		vars = new HashMap<Sym, VarType>();
		if (vars==null) throw new IllegalStateException();
	}

	/**
	 * Offsets follow the key-set iteration order of initialAssignments, so keys x and y get
	 * offsets 0 and 1. vals is pre-sized because setElementAt in putSubtype needs the index to
	 * exist already.
	 */
	public SymbolicState(Map<Sym, Set<T>> initialAssignments) {
		this();
		if (vars==null) throw new IllegalStateException();
		int size = initialAssignments.keySet().size();
		vals = new Vector<Set<T>>(size);
		vals.setSize(size);
		symbolOffset = new HashMap<Sym, Integer>();
		int nextOffset = 0;
		for (Sym sy : initialAssignments.keySet()) {
			symbolOffset.put(sy, nextOffset);
			this.vars.put(sy, new VarType());
			putSubtype(sy, initialAssignments.get(sy));
			nextOffset++;
		}
		if (vars==null) throw new IllegalStateException();
	}
	/**
	 * getValue already returns a set, so each variable's set holds that set as its single element.
	 * A null map gives a state with no variables.
	 */
	public static SymbolicState makeConcreteState(Map<Sym, ConstantExpression> initialAssignments) {
		Map<Sym, Set<Object>> assigns = new HashMap<Sym, Set<Object>>();
		if (initialAssignments!= null) {
			for (Sym sy : initialAssignments.keySet()) {
				Set<Object> s = new HashSet<Object>();
				logger.debug(sy);
				s.add(initialAssignments.get(sy).getValue());
				assigns.put(sy, s);
			}
		}
		SymbolicState result = new SymbolicState<Object>(assigns);
		return result;
	}

	public Set<T> getSubtype(String name) {
		return getSubtype(RADLParserWrapper.sym(name));
	}

	/**
	 * Returns the subtype for variable sy
	 * 
	 * @param sy
	 */
	public Set<T> getSubtype(Sym sy) {
		if (!vars.containsKey(sy))
			throw new IllegalArgumentException("Variable \"" + sy
					+ "\" unknown in this state: " + this);
		return vals.get(symbolOffset.get(sy));
	}

	/**
	 * Puts the subtype type for the variable var
	 * 
	 * @param var
	 * @param type
	 */
	public void putSubtype(Sym var, Set<T> type) {
		if (!vars.containsKey(var))
			throw new IllegalArgumentException("Variable \"" + var
					+ "\" unknown in this state: " + this);
		vals.setElementAt(type, symbolOffset.get(var));
	}

	/**
	 * Returns unique State (not the same reference) that is value-equal to it.
	 */
	public SymbolicState copy() {
		if (vars==null) throw new IllegalStateException();
		SymbolicState result = new SymbolicState();
		result.vals = new Vector<Set<T>>(this.vals);
		result.vars = new HashMap<Sym, VarType>(this.vars);
		result.symbolOffset = this.symbolOffset;
		return result;
	}

	public String toString() {
		if (vars==null) throw new IllegalStateException();
		String result = "<";
		for (Sym var : this.vars.keySet()) {
			result += var + " " + this.vars.get(var)
					+ " " + this.getSubtype(var);
		}
		result += ">";
		return result;
	}
}
