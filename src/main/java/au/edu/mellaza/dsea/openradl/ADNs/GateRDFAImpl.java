/*
 * Builds GateR instances whose domain is a DFALatticeImpl over a symbol alphabet. The constructors
 * chain into one another: symbol names become Sym objects, an alphabet becomes a lattice, and a
 * lattice supplies its bottom element as the initial bound. fromAM instead uses a DFA projected
 * onto the alphabet as the bound.
 */
package au.edu.mellaza.dsea.openradl.ADNs;

import au.edu.mellaza.dsea.openradl.automata.DFAModel;
import au.edu.mellaza.dsea.openradl.automata.NFAHelper;
import au.edu.mellaza.dsea.openradl.automata.Sym;
import au.edu.mellaza.dsea.openradl.lang.RADLParserWrapper;
import au.edu.mellaza.dsea.openradl.sandbox.DFALatticeImpl;

import java.util.HashSet;
import java.util.Set;

public class GateRDFAImpl extends GateRBasicImpl {

	public GateRDFAImpl(String name, DFALatticeImpl l) {
		super(name, l, l.getBot());
	}

	/**
	 * general constructor
	 */
	public GateRDFAImpl(String name, DFAModel bound) {
		super(name, new DFALatticeImpl(bound.alphabet()), bound);
	}

	/**
	 * general constructor
	 */
	public GateRDFAImpl(String name, Set<Sym> alphabet) {
		this(name, new DFALatticeImpl(alphabet));
	}

	public GateRDFAImpl(Set<Sym> alphabet) {
		this("R", alphabet);
	}

	/**
	 * new state: restricted to alphabet
	 * */
	public static GateRDFAImpl fromAM(String name, DFAModel am,
			Set<Sym> alphabet) {
		// The lattice is then built from the projected model's own alphabet by the DFAModel
		// constructor, not from the alphabet argument.
		return new GateRDFAImpl(name, NFAHelper.projectTo(am, alphabet));
	}

	/**
	 * new state: restricted to alphabet
	 * */
	public static GateRDFAImpl fromAM(DFAModel am, Set<Sym> alphabet) {
		return fromAM("R", am, alphabet);
	}

	private static Set<Sym> syms(String... names) {
		Set<Sym> result = new HashSet<Sym>();
		for (String name : names) {
			result.add(RADLParserWrapper.sym(name));
		}
		return result;
	}

	public GateRDFAImpl(String... alphabet) {
		this(syms(alphabet));
	}
}
