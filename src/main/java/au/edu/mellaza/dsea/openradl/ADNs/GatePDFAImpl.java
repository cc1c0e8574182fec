/*
 * Builds provided gates whose domain is a DFALatticeImpl over an alphabet and whose bound is an
 * automaton. Given a lattice, the bound is that lattice's getBot value. Given a DFAModel, the
 * lattice is built over that model's alphabet and the model itself becomes the bound. The static
 * factories default the name to P, turn strings into symbols, or project an existing automaton
 * onto an alphabet before using it as the bound.
 */
package au.edu.mellaza.dsea.openradl.ADNs;

import au.edu.mellaza.dsea.openradl.automata.DFAModel;
import au.edu.mellaza.dsea.openradl.automata.NFAHelper;
import au.edu.mellaza.dsea.openradl.automata.Sym;
import au.edu.mellaza.dsea.openradl.lang.RADLParserWrapper;
import au.edu.mellaza.dsea.openradl.sandbox.DFALatticeImpl;

import java.util.HashSet;
import java.util.Set;

public class GatePDFAImpl extends GatePBasicImpl {
	public GatePDFAImpl(String name, DFALatticeImpl l) {
		super(name, l, l.getBot());
	}

	public GatePDFAImpl(String name, DFAModel bound) {
		super(name, new DFALatticeImpl(bound.alphabet()), bound);
	}

	/** unchecked */
	public static GatePDFAImpl unchecked_GatePDFAImpl(String name,
			Set<Sym> alphabet) {
		return new GatePDFAImpl(name, new DFALatticeImpl(alphabet));
	}

	/** unchecked */
	public static GatePDFAImpl unchecked_GatePDFAImpl(Set<Sym> alphabet) {
		return unchecked_GatePDFAImpl("P", alphabet);
	}

	/** FIXME type check for alphabet containment relation required? */
	public static GatePDFAImpl fromAM(String name, DFAModel am,
			Set<Sym> alphabet) {
		// The projection of am onto alphabet, not am itself, becomes the bound, and the lattice is
		// built from that projection's alphabet.
		return new GatePDFAImpl(name, NFAHelper.projectTo(am, alphabet));
	}

	/** FIXME type check for alphabet containment relation required? */
	public static GatePDFAImpl fromAM(DFAModel am, Set<Sym> alphabet) {
		return fromAM("P", am, alphabet);
	}

	
	private static Set<Sym> syms(String... names) {
		Set<Sym> result = new HashSet<Sym>();
		// Each name is converted through RADLParserWrapper.sym and collected into a HashSet; no
		// names gives an empty alphabet.
		for (String name : names) {
			result.add(RADLParserWrapper.sym(name));
		}
		return result;
	}
	
	/** unchecked */
	public static GatePDFAImpl unchecked_GatePDFAImpl(String... alphabet) {
		// For example, ("a", "b") yields a gate named P over the symbols for a and b, bounded by
		// the getBot value of that lattice.
		return unchecked_GatePDFAImpl(syms(alphabet));
	}
}
