/*
 * JUnit tests, run with a Spring context from SpringTest, for parameterised Galois contracts whose
 * lattice elements are DFAs. A KenDFAImpl is a component with provided (P) and required (R) gates
 * plus an abstract machine, and its ParameterisedContractDFAImpl maps a tuple of gate DFAs one way
 * or the other: it shuffles them with the machine, then projects onto each gate's alphabet. The
 * static getR and getP drive a contract in a fixed order: product of the argument map,
 * restriction, one transfer, the reverse transfer for the closure, projection back to a gate map,
 * then a per-gate strength check. Static counters shared by all instances only number the dot
 * files and log lines. The later tests build DFAs by hand for delay and feedback-loop experiments.
 */
package au.edu.mellaza.dsea.openradl.sandbox;

import static au.edu.mellaza.dsea.openradl.CollectionsHelper.set;
import static au.edu.mellaza.dsea.openradl.automata.NFAHelper.SYMBOL_TAU;
import static au.edu.mellaza.dsea.openradl.lang.RADLParserWrapper.dfa;
import static au.edu.mellaza.dsea.openradl.lang.RADLParserWrapper.sym;
import static au.edu.mellaza.dsea.openradl.test.TestHelper.assertAcceptSame;

import au.edu.mellaza.dsea.openradl.ADNs.Binding;
import au.edu.mellaza.dsea.openradl.ADNs.Gate;
import au.edu.mellaza.dsea.openradl.ADNs.GateP;
import au.edu.mellaza.dsea.openradl.ADNs.GatePDFAImpl;
import au.edu.mellaza.dsea.openradl.ADNs.GateR;
import au.edu.mellaza.dsea.openradl.ADNs.GateRDFAImpl;
import au.edu.mellaza.dsea.openradl.ADNs.Ken;
import au.edu.mellaza.dsea.openradl.ADNs.KenBasicImpl;
import au.edu.mellaza.dsea.openradl.ADNs.KenCompositeImpl;
import au.edu.mellaza.dsea.openradl.CollectionsHelper;
import au.edu.mellaza.dsea.openradl.GaloisContract;
import au.edu.mellaza.dsea.openradl.Lattice;
import au.edu.mellaza.dsea.openradl.LatticeAbstract;
import au.edu.mellaza.dsea.openradl.LatticeProduct;
import au.edu.mellaza.dsea.openradl.ParameterisedContractAbstractImpl;
import au.edu.mellaza.dsea.openradl.ParameterisedContractComposite;
import au.edu.mellaza.dsea.openradl.RelationInjective;
import au.edu.mellaza.dsea.openradl.RelationInjectiveHashMapImpl;
import au.edu.mellaza.dsea.openradl.automata.ALDFA;
import au.edu.mellaza.dsea.openradl.automata.ALNFA;
import au.edu.mellaza.dsea.openradl.automata.DFA;
import au.edu.mellaza.dsea.openradl.automata.DFAModel;
import au.edu.mellaza.dsea.openradl.automata.FSADefinitionState;
import au.edu.mellaza.dsea.openradl.automata.NFAHelper;
import au.edu.mellaza.dsea.openradl.automata.NFAModel;
import au.edu.mellaza.dsea.openradl.automata.Sym;
import au.edu.mellaza.dsea.openradl.lang.RADLParserWrapper.RADLParserException;
import au.edu.mellaza.dsea.openradl.test.BindingDFAImpl;
import au.edu.mellaza.dsea.openradl.test.BindingDFATrivialImpl;
import au.edu.mellaza.dsea.openradl.test.PC_DFA_Renaming;
import au.edu.mellaza.dsea.openradl.test.SpringTest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class ParameterisedContractTest extends SpringTest {

	/**
	 * Lattice over subsets of a universe, ordered by reverse inclusion: a smaller set is higher.
	 * The empty set is top and the whole universe is bottom, so meet grows a set and join shrinks
	 * it.
	 */
	public static class SetLatticeImpl extends LatticeAbstract<Set> {

		/**
		 * Universe set, returned by reference as bottom and as the meet of no arguments, so a
		 * caller that mutates either result mutates this field too.
		 */
		Set all;

		public SetLatticeImpl(Set univ) {
			this.all = univ;
		}

		/**
		 * The meet is the union of the arguments, because a larger set is lower. For example {a}
		 * and {b} give {a,b}, and an empty argument set gives the universe.
		 */
		public Set getGreatestLowerBound(Set<Set> as) {
			if (as.isEmpty()) {
				return all;
			} else {
				Set result = new HashSet();
				for (Set arg : as) {
					for (Object e : arg) {
						result.add(e);
					}
				}
				return result;
			}
		}

		/**
		 * The join is the intersection: the first argument is copied into a fresh set and each
		 * later one is retained against it. For example {a,b} and {b,c} give {b}, and an empty
		 * argument set gives the empty set, which is top.
		 */
		public Set getLeastUpperBound(Set<Set> as) {
			if (as.isEmpty()) {
				return new HashSet();
			} else {
				HashSet result = null;
				for (Set arg : as) {
					if (result == null) {
						result = new HashSet();
						result.addAll(arg);
					} else {
						result.retainAll(arg);
					}
				}
				return result;
			}
		}

		public Set getTop() {
			return new HashSet();
		}

		public Set getBot() {
			return all;
		}

		/**
		 * a is at least b exactly when a is a subset of b. For example a={x}, b={x,y} gives true;
		 * swapping them gives false.
		 */
		public boolean greaterOrEqual(Set a, Set b) {
			return b.containsAll(a);
		}

	}

	private static Logger logger = Logger.getLogger(ParameterisedContractTest.class);

	/**
	 * Loads the spring-test.xml context before every test.
	 */
	@Before
	public void setUp() throws Exception {
		super.setUp("spring-test.xml");
	}

	/******************************
	 * DATA CLASSES
	 ******************************/

	// Kon/Ken implementation

	public static class ParameterisedContractDFAImpl extends ParameterisedContractAbstractImpl {

		/**
		 * Contract of a single DFA component. getP_s turns required-gate DFAs into provided-gate
		 * DFAs, and getR_s goes the other way. Both index their tuples by the Ken's gate-index
		 * relations.
		 */
		private static Logger logger = Logger.getLogger(ParameterisedContractDFAImpl.class);

		Ken ken;
		/**
		 * Abstract machine that links P and R behaviour; every transfer shuffles through it.
		 */
		DFAModel abstM;
		/**
		 * Shuffle of all R gate bounds, used as the outer limit of the required side.
		 */
		DFAModel rGate;
		/**
		 * Shuffle of all P gate bounds, used as the outer limit of the provided side.
		 */
		DFAModel pGate;
		DFAModel[] rGates;
		DFAModel[] pGates;
		/**
		 * The degrees, product lattices and symbol sets below are filled in only by the (Ken,
		 * DFAModel) constructor; the other constructors leave them at 0 or null.
		 */
		int rDegree;
		int pDegree;
		LatticeProduct lpR;
		LatticeProduct lpP;
		Set pSyms = null;
		Set rSyms = null;

		/**
		 * Hands the super gates' product domains and the per-gate limit arrays to the abstract
		 * base, keeps the arrays, and shuffles each array without reduction into one pGate or
		 * rGate automaton. Each array element is printed to dot on the way, and element i must
		 * belong to the gate whose index is i.
		 */
		private ParameterisedContractDFAImpl(Ken k, DFAModel abstM, DFAModel[] pGates, DFAModel[] rGates) {
			super(k.getSuperRGate().getDomain(), k.getSuperPGate().getDomain(), pGates, rGates);
			this.pGates = pGates;
			this.ken = k;
			this.abstM = abstM;

			List pGatesL = new ArrayList();
			for (int i = 0; i < pGates.length; i++) {
				NFAHelper.printToDot(pGates[i], "pcdi_" + k.getName() + "pGate" + i);
				pGatesL.add(pGates[i]);
			}
			pGate = NFAHelper.shuffleNoReduction(pGatesL);
			NFAHelper.printToDot(pGate, "pcdi_" + k.getName() + "pGate");
			this.rGates = rGates;

			List rGatesL = new ArrayList();
			for (int i = 0; i < rGates.length; i++) {
				NFAHelper.printToDot(rGates[i], "pcdi_" + k.getName() + "rGate" + i);
				rGatesL.add(rGates[i]);
			}
			rGate = NFAHelper.shuffleNoReduction(rGatesL);
			NFAHelper.printToDot(rGate, "pcdi_" + k.getName() + "rGate");
		}

		/**
		 * Builds the limit arrays from k's own gates through getPdfa and getRdfa, in the same way
		 * as the (Ken, DFAModel) constructor.
		 */
		public ParameterisedContractDFAImpl(Ken k, DFAModel abstM, Set<GatePDFAImpl> pGates, Set<GateRDFAImpl> rGates) {
			this(k, abstM, getPdfa(k, abstM), getRdfa(k, abstM));
		}

		/**
		 * Used by KenDFAImpl. After delegating, it caches the product lattices, their degrees and
		 * the union of gate alphabets that getP_s and getR_s need. It requires both super gate
		 * domains to be LatticeProduct instances, otherwise the casts fail.
		 */
		private ParameterisedContractDFAImpl(Ken k, DFAModel abstM) {
			this(k, abstM, getPdfa(k, abstM), getRdfa(k, abstM));

			this.ken = k;
			this.abstM = abstM;
			NFAHelper.printToDot(abstM, k.getName() + "_AM");

			lpR = (LatticeProduct) ken.getSuperRGate().getDomain();
			lpP = (LatticeProduct) ken.getSuperPGate().getDomain();
			rDegree = lpR.getDegree();
			pDegree = lpP.getDegree();
			pSyms = getPsyms(k);
			rSyms = getRsyms(k);
		}

		/**
		 * Sizes the array by the P product's degree and puts each P gate's bound, minimised, at
		 * the index from getPGateIndices. An index with no gate stays null, and every gate domain
		 * must be a DFALatticeImpl.
		 */
		private static DFAModel[] getPdfa(Ken k, DFAModel abstM) {
			LatticeProduct lpP = (LatticeProduct) k.getSuperPGate().getDomain();
			int pDegree = lpP.getDegree();
			DFAModel[] result = new DFAModel[pDegree];
			for (GateP g : k.getPGates()) {
				DFALatticeImpl l = (DFALatticeImpl) g.getDomain();
				DFAModel d = (DFAModel) g.getBound();

				DFAModel m = NFAHelper.minimise(d);
				limitCount++;
				NFAHelper.printToDot(m, k.getName() + "_" + g.getName() + "limitedP" + limitCount);
				result[(Integer) k.getPGateIndices().singleRelated(g)] = m;
			}
			return result;
		}

		/**
		 * Global counter shared by getPdfa and getRdfa across all instances; it only keeps dot
		 * file names distinct.
		 */
		static int limitCount = 0;

		/**
		 * Mirror of getPdfa for R gates, sized by the R product's degree.
		 */
		private static DFAModel[] getRdfa(Ken k, DFAModel abstM) {
			LatticeProduct lpR = (LatticeProduct) k.getSuperRGate().getDomain();
			int rDegree = lpR.getDegree();
			DFAModel[] result = new DFAModel[rDegree];
			for (GateR g : k.getRGates()) {
				DFALatticeImpl l = (DFALatticeImpl) g.getDomain();
				DFAModel d = (DFAModel) g.getBound();

				DFAModel m = NFAHelper.minimise(d);
				limitCount++;
				NFAHelper.printToDot(m, k.getName() + "_" + g.getName() + "limitedR" + limitCount);
				result[(Integer) k.getRGateIndices().singleRelated(g)] = m;
			}
			return result;
		}

		/**
		 * Union of all R gate alphabets. getP_s projects onto this set before taking a complement.
		 */
		private static Set getRsyms(Ken k) {
			Set rSyms = new HashSet();
			for (GateR g : k.getRGates()) {
				DFALatticeImpl l = (DFALatticeImpl) g.getDomain();
				Set<Sym> alphabet = l.getAlphabet();
				rSyms.addAll(alphabet);
			}
			return rSyms;
		}

		/**
		 * Union of all P gate alphabets, used by getP_s to project the machine shuffle onto the
		 * provided side.
		 */
		private static Set getPsyms(Ken k) {
			Set pSyms = new HashSet();
			for (GateP g : k.getPGates()) {
				DFALatticeImpl l = (DFALatticeImpl) g.getDomain();
				Set<Sym> alphabet = l.getAlphabet();
				pSyms.addAll(alphabet);
			}
			return pSyms;
		}

		/**
		 * Counters that number the getP and getR log lines and the gate trace dot files.
		 */
		static int postPrintCount = 0;
		static int dotPrintIndex = 0;

		@Override
		// R -> P
		public Object getP_real(Object pre) {
			return getP_s(pre);
		}

		@Override
		// P -> R
		public Object getR_real(Object pre) {
			return getR_s(pre);
		}

		// R -> P
		public Object getP_s(Object pre) {
			// pre is an array of R-gate DFAs in R-index order. The arguments are shuffled and
			// projected to rSyms, then complemented and intersected with rGate, which gives the R
			// behaviour the gates allow but the arguments exclude. That set is shuffled with abstM
			// and projected to pSyms, complemented and intersected with pGate. The result is P
			// behaviour inside the P bound that the machine cannot pair with any excluded R
			// behaviour. Last, the result is split per P gate by projection onto that gate's
			// alphabet.
			Object[] preD = (Object[]) pre;

			postPrintCount++;
			logger.debug("getP #" + postPrintCount);

			// Π ⊗ R → R ⊓ (P/Π) ⊓ P
			ArrayList args = new ArrayList();
			NFAHelper.printToDot(abstM, "getP_abstm_" + ken.getName());

			NFAHelper.printToDot(pGate, "getP_pGate_" + ken.getName());
			NFAHelper.printToDot(rGate, "getP_rGate_" + ken.getName());
			int count = 0;
			for (Object o : preD) {
				DFAModel d = (DFAModel) o;
				// The loop position is mapped back to its gate through the inverse index relation,
				// so the order of preD must agree with getRGateIndices.
				Gate g = (Gate) ken.getRGateIndices().singleInverseRelated(count);
				DFALatticeImpl l = (DFALatticeImpl) g.getDomain();
				// Widens the argument's alphabet in place to the whole gate alphabet, which
				// changes the caller's DFA. The later complement is taken over that alphabet, so
				// strings using symbols the argument never mentions still count as excluded.
				d.alphabet().addAll(l.alphabet);
				traceGate(g, d);
				args.add(d);
				count++;
			}
			DFA shufArgs = NFAHelper.shuffleNoReduction(args);
			NFAHelper.printToDot(shufArgs, "getP_args_" + ken.getName());
			DFAModel shufArgsp = NFAHelper.projectTo(shufArgs, rSyms);
			NFAHelper.printToDot(shufArgsp, "getP_argsp_" + ken.getName());
			// Complement over rSyms: every required string the arguments do not accept.
			DFA c = NFAHelper.complement(shufArgsp).minimise();
			NFAHelper.printToDot(c, "getP_argsc_" + ken.getName());
			DFA argsc = NFAHelper.intersect(rGate, c);
			// Pairing the excluded R behaviour with the abstract machine exposes which P behaviour
			// could lead to it.
			DFA shuf = NFAHelper.shuffleNoReduction(CollectionsHelper.list(argsc, abstM));
			NFAHelper.printToDot(shuf, "getP_shuf_" + ken.getName());
			DFAModel shufp = NFAHelper.minimise(NFAHelper.projectTo(shuf, pSyms));

			NFAHelper.printToDot(shufp, "getP_shufp_" + ken.getName());

			// Complementing the P image of the excluded behaviour keeps only P strings that never
			// occur together with it.
			DFA sc = NFAHelper.minimise(shufp).complement().minimise();

			NFAHelper.printToDot(sc, "getP_shufPC_" + ken.getName());
			DFA pall = NFAHelper.intersect(pGate, sc);
			DFA pallm = NFAHelper.minimise(pall);

			NFAHelper.printToDot(pall, "getP_pallm_" + ken.getName());
			// Sized by pDegree, and each slot is filled at the index getPGateIndices gives for its
			// gate.
			Object[] result = new Object[pDegree];
			for (GateP g : ken.getPGates()) {
				DFALatticeImpl l = (DFALatticeImpl) g.getDomain();

				Set<Sym> alphabet = l.getAlphabet();

				DFAModel d = NFAHelper.projectTo(pallm, alphabet);
				DFAModel m = NFAHelper.minimise(d);
				traceGate(g, m);
				result[(Integer) ken.getPGateIndices().singleRelated(g)] = m;
			}

			return result;
		}

		/**
		 * Logs the gate as ken.gate and writes the DFA to a dot file whose name starts with a
		 * global, ever-growing index, so repeated traces of one gate do not overwrite each other.
		 */
		public static void traceGate(Gate g, DFAModel d, String tag) {
			logger.debug(g.getKen().getName() + "." + g.getName());

			dotPrintIndex++;
			NFAHelper.printToDot(d, "gt" + dotPrintIndex + "-" + g.getKen().getName() + "." + g.getName() + tag);

		}

		public static void traceGate(Gate g, DFAModel d) {
			traceGate(g, d, "");
		}

		static int prePrintCount = 0;

		// P -> R
		public Object getR_s(Object post) {
			// post is an array of P-gate DFAs in P-index order. After widening each argument's
			// alphabet, the arguments are shuffled into p, and p must lie within the abstract
			// machine. p is then shuffled with abstM, and the combined automaton is projected onto
			// each R gate's alphabet and minimised. That gives the required behaviour the
			// requested provision induces.
			NFAHelper.printToDot(abstM, "getR_abstm_" + ken.getName());
			NFAHelper.printToDot(pGate, "getR_pGate_" + ken.getName());
			NFAHelper.printToDot(rGate, "getR_rGate_" + ken.getName());
			Object[] postD = (Object[]) post;
			prePrintCount++;
			logger.debug("getR #" + prePrintCount);

			// R → P ⊓ AM
			ArrayList args = new ArrayList();
			int count = 0;
			for (Object o : postD) {
				DFAModel d = (DFAModel) o;
				// The P-side counterpart of the lookup in getP_s: loop position to gate through
				// the inverse P index relation.
				Gate g = (Gate) ken.getPGateIndices().singleInverseRelated(count);
				DFALatticeImpl l = (DFALatticeImpl) g.getDomain();
				d.alphabet().addAll(l.alphabet);
				traceGate(g, d);
				args.add(d);
				count++;
			}
			DFA p = NFAHelper.shuffleNoReduction(args);
			// Precondition: the requested provision must be included, after projection, in abstM.
			// Otherwise it prints dot files and throws IllegalStateException, and nothing is
			// returned.
			if (!NFAHelper.projIncludes(abstM, p)) {
				NFAHelper.printToDot(abstM, "oob_abstM");
				NFAHelper.printToDot(p, "oob_p");
				System.out.println("requested pgate out of bounds");
				p = NFAHelper.intersect(abstM, p);
				throw new IllegalStateException("requested pgate out of bounds");
			}

			ArrayList args2 = new ArrayList();
			args2.add(p);
			args2.add(abstM);

			DFA shuf = NFAHelper.shuffleNoReduction(args2);
			NFAHelper.printToDot(shuf, "getR_all_" + ken.getName());
			logger.debug("result degree " + rDegree);
			// The result is sized by rDegree, so it needs the fields set by the (Ken, DFAModel)
			// constructor.
			Object[] result = new Object[rDegree];
			for (GateR g : ken.getRGates()) {
				DFALatticeImpl l = (DFALatticeImpl) g.getDomain();
				Set<Sym> alphabet = l.getAlphabet();

				DFAModel d = NFAHelper.projectTo(shuf, alphabet);
				DFAModel m = NFAHelper.minimise(d);
				traceGate(g, m);
				result[(Integer) ken.getRGateIndices().singleRelated(g)] = m;
			}

			return result;
		}
	}

	/**
	 * Basic component whose contract is a ParameterisedContractDFAImpl over the given abstract
	 * machine. The constructor checks the gate alphabets against each other and against the
	 * machine.
	 */
	public static class KenDFAImpl extends KenBasicImpl {

		private static Logger logger = Logger.getLogger(DFALatticeImpl.class);
		private DFA abstM;

		public DFA getAbstractMachine() {
			return abstM;
		}

		Set pSyms;
		Set rSyms;

		/**
		 * The contract is built first, from this Ken and abstM, before any alphabet check runs. P
		 * gate alphabets must be pairwise disjoint. Each R gate alphabet must be contained in
		 * abstM's alphabet and must also be disjoint from the other R gates. Any failure throws
		 * IllegalArgumentException naming the Ken.
		 */
		public KenDFAImpl(String name, Set<GatePDFAImpl> pGates, Set<GateRDFAImpl> rGates, DFA abstM) {
			super(name, (Set) pGates, (Set) rGates);
			this.contract = new ParameterisedContractDFAImpl(this, abstM);
			Set alpha = abstM.alphabet();

			pSyms = new HashSet();
			rSyms = new HashSet();
			for (Gate g : pGates) {
				DFALatticeImpl l = (DFALatticeImpl) g.getDomain();
				Set pAlph = l.getAlphabet();
				logger.debug("alpha " + alpha);
				logger.debug("pAlph " + pAlph);
				logger.debug("pSyms " + pSyms);
				// Each alphabet is checked against the union of the ones before it, so an overlap
				// between any two gates is caught. For example, gates {a,b} and {b,c} fail at the
				// second gate.
				if (!disjoint(pAlph, pSyms)) {
					throw new IllegalArgumentException(name + " - provided gate sym sets are not disjoint");
				}
				pSyms.addAll(pAlph);
			}

			for (Gate g : rGates) {
				DFALatticeImpl l = (DFALatticeImpl) g.getDomain();
				Set rAlph = l.getAlphabet();
				// Before throwing, each R symbol that is missing from the machine's alphabet is
				// printed to stdout.
				if (!alpha.containsAll(rAlph)) {
					for (Object o : rAlph) {
						Sym s = (Sym) o;
						if (!alpha.contains(s)) {
							System.out.println("does not contain :" + s);
						}
					}
					throw new IllegalArgumentException(name + " - AM does not contain all required syms");
				}
				if (!disjoint(rAlph, rSyms)) {
					throw new IllegalArgumentException(name + " - required gate sym sets are not disjoint");
				}
				rSyms.addAll(rAlph);
			}

			// This call currently does nothing, because assertKenDFAConsistency has an empty body.
			assertKenDFAConsistency(this);
		}

	}

	/**
	 * True when no element of s1 is in s2, and so true whenever s1 is empty. Cost grows with s1
	 * times the cost of s2.contains.
	 */
	public static boolean disjoint(Set s1, Set s2) {
		for (Object e1 : s1) {
			if (s2.contains(e1)) {
				return false;
			}
		}
		return true;
	}



	/**
	 * Pass-through contract between two gates: both transfers trace the DFA against the relevant
	 * gate and return the argument object unchanged. The req gate's domain goes to the base first
	 * and the prov gate's domain second.
	 */
	public static class PCTranslationDFA extends ParameterisedContractAbstractImpl {

		Gate provD;
		Gate reqD;
		DFALatticeImpl provL;
		DFALatticeImpl reqL;

		public PCTranslationDFA(Gate prov, Gate req) {
			super(req.getDomain(), prov.getDomain());
			provD = prov;
			reqD = req;
			provL = (DFALatticeImpl) prov.getDomain();
			reqL = (DFALatticeImpl) req.getDomain();
		}

		public Object getP_real(Object pre) {
			DFAModel m = (DFAModel) pre;
			ParameterisedContractDFAImpl.traceGate(reqD, m);
			return pre;
		};

		public Object getR_real(Object post) {
			DFAModel m = (DFAModel) post;
			ParameterisedContractDFAImpl.traceGate(provD, m);
			return post;
		}
	}

	/**
	 * Contract given by an explicit injective relation: getP_real follows the relation forward and
	 * getR_real follows it backward. It is an inner, non-static class, so it needs a test instance
	 * to create.
	 */
	public class ParameterisedContractConcrete extends ParameterisedContractAbstractImpl {

		RelationInjective<Object, Object> rep;

		public ParameterisedContractConcrete(RelationInjective rep, Lattice dom, Lattice cod) {
			super(dom, cod);
			this.rep = rep;
		}

		@Override
		public Object getR_real(Object a) {
			return rep.singleInverseRelated(a);
		}

		@Override
		public Object getP_real(Object b) {
			return rep.singleRelated(b);
		}

	}

	/******************************************
	 * TESTS
	 ******************************************/

	// unary example
	@Test
	public void example_sets_dfa() throws RADLParserException {
		// One P gate, one R gate and a machine in which u and i finish alone while s must be
		// followed by c.
		GatePDFAImpl pgate = new GatePDFAImpl("p1", dfa("u|i|s"));
		GateRDFAImpl rgate = new GateRDFAImpl("r1", dfa("c?"));
		DFA abstM = dfa("u|i|(s,c)");

		Ken egken = new KenDFAImpl("eg1", CollectionsHelper.set(pgate), CollectionsHelper.set(rgate), abstM);
		assertKenDFAConsistency(egken);
		Map args = new HashMap();
		DFA in = dfa("i");
		DFA outExpected = ALDFA.seq();
		// Closure expectation: with the required side fixed by the request for i, s is no longer
		// possible because it always brings c, which leaves u or i.
		DFA inClosureExpected = dfa("u | i");

		args.put(pgate, in);
		// getR itself checks the closure against the restricted request and throws on failure,
		// before the asserts below run.
		Map argsOut = getR(egken, args);
		assertAcceptSame((NFAModel) argsOut.get(rgate), outExpected);
		assertAcceptSame((NFAModel) argsOut.get(pgate), inClosureExpected);
	}

	@Test
	public void collection_set() {
		// Two relation pairs: the full domain maps to the full codomain, and the empty set maps to
		// a four-element subset.
		Set dom = set("compare");
		Set cod = set("insert", "delete", "get", "sort", "iterate");

		Set wDom = set();
		Set wCod = set("insert", "delete", "get", "iterate");

		SetLatticeImpl domL = new SetLatticeImpl(dom);
		SetLatticeImpl codL = new SetLatticeImpl(cod);

		RelationInjective reln = new RelationInjectiveHashMapImpl();
		reln.relate(dom, cod);
		reln.relate(wDom, wCod);
		GaloisContract pc = new ParameterisedContractConcrete(reln, domL, codL);

		// Only logs the strong post of the full domain; nothing is asserted.
		Object post = pc.getSPost(dom);
		logger.debug(dom + "->" + post);

	}

	/**
	 * Parses each name into a Sym and collects the results into a set; duplicate names collapse
	 * into one Sym.
	 */
	public static Set<Sym> syms(String... names) {
		Set<Sym> result = new HashSet();
		for (String name : names) {
			result.add(sym(name));
		}
		return result;
	}

	@Test
	public void pcell_dfa_TODO() throws RADLParserException {
		// pcell example
		DFA base_proto =dfa("(base.tl|base.tr)*");
		// Press cell: each component protocol is a looped regex over its own dotted symbols, and
		// each is printed to dot.
		NFAHelper.printToDot(base_proto,"pcell_base");
		DFA arm1_proto =dfa("(arm1.load,arm1.ext,arm1.take,arm1.ret,arm1.load.end,arm1.unload,arm1.ext,arm1.drop,arm1.ret,arm1.unload.end)*");
		NFAHelper.printToDot(arm1_proto,"pcell_arm1");
		DFA arm2_proto =dfa("(arm2.load,arm2.ext,arm2.take,arm2.ret,arm2.load.end,arm2.unload,arm2.ext,arm2.drop,arm2.ret,arm2.unload.end)*");
		NFAHelper.printToDot(arm2_proto,"pcell_arm2");
		DFA press_proto =dfa("((press.down,press.up)|(press.hold|press.press))*");
		NFAHelper.printToDot(press_proto,"pcell_press");

		// Adds halfpress to the alphabet without any transition, so shuffles with this DFA cannot
		// perform halfpress.
		DFA robotPressSync =dfa("fullpress,(press.down,arm2.load,arm2.load.end,press.up,arm1.unload,arm1.unload.end,(press.hold|press.press))*").addSymbols(syms("halfpress"));
		NFAHelper.printToDot(robotPressSync,"pcell_robotPressSync");
		DFA baseArmsSyncWeak = dfa("(arm1.take,in,rbase.tl,arm2.take,rbase.tl,arm1.drop,rbase.tl,arm2.drop,out,rbase.tr,rbase.tr,rbase.tr)*");
		NFAHelper.printToDot(baseArmsSyncWeak,"pcell_baseArmsSyncWeak");
		DFA baseArmsSyncStrong = dfa("(arm1.load,arm1.load.end,in, rbase.tl, arm2.load,arm2.load.end, rbase.tl,arm1.unload,arm1.unload.end, rbase.tl, arm2.unload,arm2.unload.end,out,rbase.tr, rbase.tr, rbase.tr)*");
		NFAHelper.printToDot(baseArmsSyncStrong,"pcell_baseArmsSyncStrong");
		DFA robotPressSync1arm = dfa("halfpress,(arm1.ext,arm1.take,arm1.ret,arm1.ext,arm1.drop,arm1.ret,(press.hold|press.press),arm1.ext,arm1.take,arm1.ret,arm1.ext,arm1.drop,arm1.ret)*").addSymbols(syms("press.up", "press.down", "fullpress"));
		NFAHelper.printToDot(robotPressSync1arm,"pcell_robotPressSync1arm");
		DFA baseArm1Sync = dfa("(arm1.ext,arm1.take,arm1.ret,in,rbase.tl, rbase.tl,arm1.ext,arm1.drop,arm1.ret,arm1.ext,arm1.take,arm1.ret,rbase.tl,arm1.ext,arm1.drop,arm1.ret,out,rbase.tr, rbase.tr, rbase.tr)*");
		NFAHelper.printToDot(baseArm1Sync,"pcell_baseArm1Sync");

		// Each abstract machine shuffles one synchronisation pattern with the protocols of both
		// arms and the press, then minimises.
		DFA pcell_weak_AM = robotPressSync.shuffle(baseArmsSyncWeak).shuffle(arm1_proto).shuffle(arm2_proto).shuffle(press_proto).minimise();
		DFA pcell_strong_AM = robotPressSync.shuffle(baseArmsSyncStrong).shuffle(arm1_proto).shuffle(arm2_proto).shuffle(press_proto).minimise();
		DFA pcell_1arm_AM = robotPressSync1arm.shuffle(baseArm1Sync).shuffle(arm1_proto).shuffle(arm2_proto).shuffle(press_proto).minimise();
		// The union of the three machines is determinised before minimising.
		DFA pcell_all_AM = pcell_weak_AM.union(pcell_strong_AM).union(pcell_1arm_AM).determinize().minimise();

		// The cell provides repeated in,out pairs and requires only the press protocol.
		DFA pcell_all_P_proto = dfa("(in,out)*").minimise();
		NFAHelper.printToDot(pcell_all_P_proto, "pcell_all_P");
		GatePDFAImpl pcell_P = new GatePDFAImpl("P", pcell_all_P_proto);
		GateRDFAImpl R_press = new GateRDFAImpl("press", press_proto);
		Ken pcell_all = new KenDFAImpl("pcell_all", CollectionsHelper.set(pcell_P), CollectionsHelper.set(R_press), pcell_all_AM);
		assertKenDFAConsistency(pcell_all);

		DFA pcell_1arm_P_proto = dfa("(in,out)*");
		GatePDFAImpl pcell1arm_P = new GatePDFAImpl("P", pcell_1arm_P_proto);
		GateRDFAImpl pcell1arm_R_press = new GateRDFAImpl("press", press_proto);
		Ken pcell_1arm = new KenDFAImpl("pcell_1arm", CollectionsHelper.set(pcell1arm_P), CollectionsHelper.set(pcell1arm_R_press), pcell_1arm_AM);
		assertKenDFAConsistency(pcell_1arm);

		// pcell_all is the upper Ken and pcell_1arm the lower one: the lower P gate must include
		// the upper, and the upper R gate must include the lower.
		assertConformanceDFA(pcell_all, pcell_1arm);

		dfa("(fullpress|halfpress),in,out");

		Map args = new HashMap();
		DFA pcell1arm_P_restriction = dfa("in,out");
		NFAHelper.printToDot(pcell1arm_P_restriction, "pcell1arm_P_restriction");
		args.put(pcell1arm_P, pcell1arm_P_restriction);
		Map argsOut = getR(pcell_1arm, args);
		DFA r = (DFA) argsOut.get(pcell1arm_R_press);
		DFA closure = (DFA) argsOut.get(pcell1arm_P);
		NFAHelper.printToDot(r, "pcell1arm_R_press");
		NFAHelper.printToDot(closure, "pcell1arm_P_closure");
		// For one in,out cycle the one-arm cell needs exactly one hold or press step from the
		// press.
		assertAcceptSame(r, dfa("(press.hold|press.press)"));

		Map args1 = new HashMap();
		args1.put(pcell_P, dfa("in,out"));
		Map argsOut1 = getR(pcell_all, args1);
		DFA r1 = (DFA) argsOut1.get(R_press);
		DFA closure1 = (DFA) argsOut1.get(pcell_P);
		NFAHelper.printToDot(r1, "pcellall_R_press");
		NFAHelper.printToDot(closure1, "pcellall_P_closure");
		// The combined cell may also use a press down,up pair before the hold or press step, as
		// the full-press patterns allow.
		assertAcceptSame(r1, dfa("((press.down,press.up)?,(press.hold|press.press))"));

		Map args2 = new HashMap();
		args2.put(R_press, dfa("(press.hold|press.press)"));
		// The reverse direction is only printed to dot; nothing is asserted.
		Map argsOut2 = getP(pcell_all, args2);
		DFA p = (DFA) argsOut2.get(pcell_P);
		DFA closure2 = (DFA) argsOut2.get(R_press);
		NFAHelper.printToDot(p, "pcell2_P");
		NFAHelper.printToDot(closure2, "pcell2_R_closure");

	}

	/**
	 * Runs getR on both Kens with the same argument map and throws if, for some gate in arg1's
	 * result, arg2's result for that gate is not at least as high in the gate's lattice.
	 */
	private static void assertPRConformance(Ken arg1, Ken arg2, Map args) {
		Map argsOut = getR(arg1, args);
		Map argsOutWeaker = getR(arg2, args);
		if (!isStrongerEq(argsOut, argsOutWeaker)) {
			throw new IllegalStateException();
		}

	}

	@Test
	public void factory_dfa_TODO() throws RADLParserException {
		DFA press = dfa("(press)*");
		DFA conv = dfa("(move)*");
		DFA spray = dfa("(paint)*");
		DFA factory_AM = press.shuffle(conv).shuffle(spray).minimise();

		// P and R gates built from the same machine over the same three symbols.
		GatePDFAImpl factory_P = GatePDFAImpl.fromAM(factory_AM, syms("press", "move", "paint"));
		GateRDFAImpl factory_R = GateRDFAImpl.fromAM(factory_AM, syms("press", "move", "paint"));

		Ken factory = new KenDFAImpl("factory", CollectionsHelper.set(factory_P), CollectionsHelper.set(factory_R), factory_AM);
		assertKenDFAConsistency(factory);

		// first request optional move pair
		DFA sync1a = dfa("(press,move)*");
		DFA sync1b = dfa("(paint,move)*");
		DFA sync1 = sync1a.shuffle(sync1b).minimise();
		Map args = new HashMap();
		args.put(factory_P, sync1);
		// No result is checked; the test fails only if getR throws, including from its own closure
		// check.
		getR(factory, args);

		// second request complete, synchronous (with gaps interpretation)
		DFA sync = dfa("(press,paint,move)*");
		args = new HashMap();
		args.put(factory_P, sync);
		getR(factory, args);

	}

	@Test
	public void collection2_dfa() {
		// Any exception in the body is printed and turned into a JUnit failure.
		try {

			// Each operation is followed by its own pattern of t steps: insert and get by exactly
			// one, update by one or two, sort by compare,t pairs, and iterate by any number.
			DFA coll_AM = dfa("(insert,t|update,t,(t)?|get,t|sort,(compare,t)*|iterate,(t*))*");
			GatePDFAImpl coll_P = GatePDFAImpl.fromAM(coll_AM, syms("insert", "update", "get", "sort", "iterate"));
			GateRDFAImpl coll_R = GateRDFAImpl.fromAM(coll_AM, syms("compare", "t"));
			Ken coll = new KenDFAImpl("coll", CollectionsHelper.set(coll_P), CollectionsHelper.set(coll_R), coll_AM);
			assertKenDFAConsistency(coll);
			Map args = new HashMap();
			args.put(coll_R, dfa("t"));
			// Requiring exactly t allows only insert or get. update is ruled out because the
			// machine also allows update,t,t, whose t,t lies outside the argument; iterate and
			// sort are ruled out for the same reason.
			Map argsOut = getP(coll, args);
			assertAcceptSame((NFAModel) argsOut.get(coll_P), dfa("insert|get"));

			args = new HashMap();
			args.put(coll_P, dfa("get"));
			argsOut = getR(coll, args);
			assertAcceptSame((NFAModel) argsOut.get(coll_R), dfa("t"));

			args = new HashMap();
			args.put(coll_P, dfa("update"));
			// Only checks that requesting update does not throw.
			getR(coll, args);

			args = new HashMap();
			args.put(coll_P, dfa("get"));
			logger.debug("test coll P-R");
			argsOut = getR(coll, args);
			assertAcceptSame((NFAModel) argsOut.get(coll_R), dfa("t"));

			// The count component performs count and then one adIterate2.
			DFA countAM = dfa("(count,adIterate2)*");
			GatePDFAImpl countP = GatePDFAImpl.fromAM(countAM, syms("count"));
			GateRDFAImpl countR = GateRDFAImpl.fromAM(countAM, syms("adIterate2"));
			Ken count = new KenDFAImpl("count", CollectionsHelper.set(countP), CollectionsHelper.set(countR), countAM);
			assertKenDFAConsistency(count);

			// Dispatcher j: each j operation is followed by one count or adapter operation. Its
			// two R gates split those symbols disjointly, as KenDFAImpl requires.
			DFA jAM = dfa("(jIterate,adIterate1|jCount,count|jGet,adGet|jUpdate,adUpdate|jSort,adSort)*");
			GatePDFAImpl jP = GatePDFAImpl.fromAM(jAM, syms("jCount", "jGet", "jUpdate", "jSort", "jIterate"));
			GateRDFAImpl jCountR = GateRDFAImpl.fromAM("jCountR", jAM, syms("count"));
			GateRDFAImpl jCollR = GateRDFAImpl.fromAM("jCollR", jAM, syms("adGet", "adUpdate", "adSort", "adIterate1"));
			Ken j = new KenDFAImpl("j", CollectionsHelper.set(jP), CollectionsHelper.set(jCountR, jCollR), jAM);
			assertKenDFAConsistency(j);

			args = new HashMap();
			// Giving jCountR the seq value and jCollR only adGet leaves jGet as the only
			// provision.
			args.put(jCountR, ALDFA.seq());
			args.put(jCollR, dfa("adGet"));
			argsOut = getP(j, args);
			assertAcceptSame((NFAModel) argsOut.get(jP), dfa("jGet"));

			// The adapter maps each ad operation to a collection operation. It has two P gates, so
			// both P arguments are needed in getR.
			DFA adM = dfa("(adIterate1,iterate|adIterate2,iterate|adUpdate,update|adGet,get|adSort,sort)*");

			GatePDFAImpl adIterateP = GatePDFAImpl.fromAM("iterateP", adM, syms("adIterate2"));
			GatePDFAImpl adAllP = GatePDFAImpl.fromAM("allP", adM, syms("adGet", "adUpdate", "adSort", "adIterate1"));
			GateRDFAImpl adR = GateRDFAImpl.fromAM(adM, syms("get", "update", "sort", "iterate"));
			Ken ad = new KenDFAImpl("ad", CollectionsHelper.set(adIterateP, adAllP), CollectionsHelper.set(adR), adM);
			assertKenDFAConsistency(ad);

			args = new HashMap();
			args.put(adAllP, dfa("adGet"));
			args.put(adIterateP, ALDFA.seq());
			argsOut = getR(ad, args);
			assertAcceptSame((NFAModel) argsOut.get(adR), dfa("get"));

			args = new HashMap();
			// The extra symbols only widen v's alphabet, so excluded strings over those symbols
			// are visible to the complement in getP_s.
			DFA v = dfa("get").addSymbols(CollectionsHelper.set(sym("sort"), sym("delete"), sym("insert"), sym("iterate")));
			args.put(adR, v);
			argsOut = getP(ad, args);
			assertAcceptSame((NFAModel) argsOut.get(adIterateP), ALDFA.seq());

			// test closure property: iteration of ad set any other values to
			// bot
			args = new HashMap();
			args.put(adR, dfa("get"));
			argsOut = getP(ad, args);
			assertAcceptSame((NFAModel) argsOut.get(adIterateP), ALDFA.seq());

			// Composite coll2. KenCompositeImpl takes its R gates before its P gates, the reverse
			// of the KenDFAImpl order. The bindings connect the outer P to j, j's R gates to count
			// and ad, count to ad, ad to coll, and coll's R to the outer R.
			GateP coll2P = GatePDFAImpl.unchecked_GatePDFAImpl("insert", "delete", "get", "sort", "iterate1");
			GateR coll2R = new GateRDFAImpl("t", "compare");
			Binding provJ = new BindingDFATrivialImpl(coll2P, jP);
			Binding jCount = new BindingDFATrivialImpl(jCountR, countP);
			Binding jAd = new BindingDFATrivialImpl(jCollR, adAllP);
			Binding countAd = new BindingDFATrivialImpl(countR, adIterateP);
			Binding adColl = new BindingDFATrivialImpl(adR, coll_P);
			Binding collReq = new BindingDFATrivialImpl(coll_R, coll2R);
			Ken coll2 = new KenCompositeImpl("coll2", CollectionsHelper.set(coll2R), CollectionsHelper.set(coll2P), CollectionsHelper.set(j, ad, coll, count), CollectionsHelper.set(provJ, jCount, jAd, countAd, adColl, collReq));

			args = new HashMap();
			args.put(coll2P, dfa("jGet"));
			argsOut = getR(coll2, args);
			assertAcceptSame((NFAModel) argsOut.get(coll2R), dfa("t"));

			args = new HashMap();
			args.put(coll2P, dfa("jSort"));
			argsOut = getR(coll2, args);
			// jSort goes through ad to sort, and coll turns sort into the compare,t loop.
			assertAcceptSame((NFAModel) argsOut.get(coll2R), dfa("(compare,t)*"));

			args = new HashMap();
			args.put(coll2R, dfa("t"));
			argsOut = getP(coll2, args);
			assertAcceptSame((NFAModel) argsOut.get(coll2P), dfa("jGet"));

			args = new HashMap();
			args.put(coll2P, dfa("jUpdate"));
			argsOut = getR(coll2, args);
			// Both sides of the result are checked: the required t,(t)? and the provided closure.
			assertAcceptSame((NFAModel) argsOut.get(coll2R), dfa("t,(t)?"));
			assertAcceptSame((NFAModel) argsOut.get(coll2P), dfa("jGet|jGet,jGet|jUpdate"));
		} catch (Exception e) {
			e.printStackTrace();
			Assert.fail(e + " ..see console for stack trace");
		}
	}


	@Test
	public void delay() throws RADLParserException {
		/* DELAY
		*        on,on,off,off
		*  on,off tau on,off
		->
		*   on on off off
		*   off   off on off */

		DFA delay = makeDelay();

		// Five inputs, where the last is either value; with a one-step delay the output repeats
		// the previous input after one free first value.
		DFA in = dfa("in.on,in.on,in.off,in.off,(in.on|in.off)");
		DFA outExp =dfa("(out.on|out.off),out.on,out.on,out.off,out.off");
		Set<Sym> outSyms = syms("out.on","out.off");
		// Shuffling the input with the delay fixes which delay runs happen; projecting then keeps
		// only out symbols.
		DFA shuf = in.shuffle(delay).minimise();
		NFAHelper.printToDot(shuf,"delayS");		
		DFAModel outP =NFAHelper.projectRetain(shuf, outSyms);
		assertAcceptSame(outP,outExp);
	}

	/** make delay with two layers of states */
	public DFA makeDelay() {
		// The layer of s01 emits out.off and the layer of s11 emits out.on. Each input selects the
		// layer for the next step, so each output repeats the input before it. From s0, a tau move
		// into either layer gives the first output either value.
		ALNFA fsa1 = new ALNFA();
		FSADefinitionState s0 = new FSADefinitionState("s0", true, false);
		FSADefinitionState s01 = new FSADefinitionState("s01", false, true);
		FSADefinitionState s02 = new FSADefinitionState("s02", false, false);
		FSADefinitionState s03 = new FSADefinitionState("s03", false, false);
		// second layer
		FSADefinitionState s11 = new FSADefinitionState("s11", false, true);
		FSADefinitionState s12 = new FSADefinitionState("s12", false, false);
		FSADefinitionState s13 = new FSADefinitionState("s13", false, false);
		Sym i1 = sym("in.on");
		Sym i0 = sym("in.off");
		Sym o1 = sym("out.on");
		Sym o0 = sym("out.off");

		fsa1.rep.setStateDefTransition(s0, SYMBOL_TAU, s01);
		fsa1.rep.setStateDefTransition(s0, SYMBOL_TAU, s11);

		fsa1.rep.setStateDefTransition(s01, i0, s02);
		fsa1.rep.setStateDefTransition(s01, i1, s03);
		fsa1.rep.setStateDefTransition(s02, o0, s01);
		fsa1.rep.setStateDefTransition(s03, o0, s11);

		fsa1.rep.setStateDefTransition(s11, i0, s12);
		fsa1.rep.setStateDefTransition(s11, i1, s13);
		fsa1.rep.setStateDefTransition(s12, o1, s01);
		fsa1.rep.setStateDefTransition(s13, o1, s11);
		// Determinising removes the tau choice from the start state.
		DFA delay = fsa1.determinize();
		return delay;
	}

	/**
	 * Phased delay: from s0 it outputs either value first, then alternates one input with one
	 * output that repeats that input's value, so outputs lead inputs by one step.
	 */
	public DFA makeDelayPhased() {
		ALNFA fsa1 = new ALNFA();
		FSADefinitionState s0 = new FSADefinitionState("s0", true, true);
		FSADefinitionState s01 = new FSADefinitionState("s01", false, false);
		FSADefinitionState s02 = new FSADefinitionState("s02", false, true);
		FSADefinitionState s03 = new FSADefinitionState("s03", false, true);
		Sym i1 = sym("in.on");
		Sym i0 = sym("in.off");
		Sym o1 = sym("out.on");
		Sym o0 = sym("out.off");

		fsa1.rep.setStateDefTransition(s0, o0, s01);
		fsa1.rep.setStateDefTransition(s0, o1, s01);

		fsa1.rep.setStateDefTransition(s01, i0, s02);
		fsa1.rep.setStateDefTransition(s01, i1, s03);

		fsa1.rep.setStateDefTransition(s02, o0, s01);
		fsa1.rep.setStateDefTransition(s03, o1, s01);

		DFA delay = fsa1.determinize().minimise();

		return delay;
	}

	@Test
	public void or_feedback_FIXME() throws RADLParserException {
		// OR gate: in1 on gives out on whatever in2 is, in1 off copies in2. Prefixing with or
		// keeps its symbols apart from the other components.
		DFA or_AM = dfa("(in1.on,(in2.on|in2.off),out.on|in1.off,in2.on,out.on|in1.off,in2.off,out.off)*");
		or_AM =NFAHelper.addPrefix(sym("or"),or_AM);
		NFAHelper.printToDot(or_AM, "or");
		GatePDFAImpl or_P1 = GatePDFAImpl.fromAM(or_AM, syms("or.in1.on", "or.in1.off"));
		GatePDFAImpl or_P2 = GatePDFAImpl.fromAM(or_AM, syms("or.in2.on", "or.in2.off"));
		GateRDFAImpl or_R = GateRDFAImpl.fromAM(or_AM, syms("or.out.on", "or.out.off"));
		Ken or = new KenDFAImpl("or", CollectionsHelper.set(or_P1, or_P2), CollectionsHelper.set(or_R), or_AM);
		assertKenDFAConsistency(or);

		DFA delay_AM = makeDelayPhased();
		delay_AM = NFAHelper.addPrefix(sym("delay"),delay_AM);
		GatePDFAImpl delay_P = GatePDFAImpl.fromAM(delay_AM, syms("delay.in.on", "delay.in.off"));
		GateRDFAImpl delay_R = GateRDFAImpl.fromAM(delay_AM, syms("delay.out.on", "delay.out.off"));
		Ken delay = new KenDFAImpl("delay", CollectionsHelper.set(delay_P), CollectionsHelper.set(delay_R), delay_AM);
		assertKenDFAConsistency(delay);

		DFA split_AM = dfa("(in.on,out1.on,out2.on|in.off,out1.off,out2.off)*");
		split_AM = NFAHelper.addPrefix(sym("split"), split_AM);
		GatePDFAImpl split_P = GatePDFAImpl.fromAM(split_AM, syms("split.in.on", "split.in.off"));
		GateRDFAImpl split_R1 = GateRDFAImpl.fromAM(split_AM, syms("split.out1.on", "split.out1.off"));
		GateRDFAImpl split_R2 = GateRDFAImpl.fromAM(split_AM, syms("split.out2.on", "split.out2.off"));
		Ken split = new KenDFAImpl("split", CollectionsHelper.set(split_P), CollectionsHelper.set(split_R1, split_R2), split_AM);
		assertKenDFAConsistency(split);
		// now compose
		// in on off
		// out on off

		GateP inP = GatePDFAImpl.unchecked_GatePDFAImpl("on", "off");
		// The composite's outer P and R gates use the bare symbols on and off.
		GateR outR = new GateRDFAImpl("on", "off");

		// or inputs
		Map<Sym, Sym> inOr_r = new HashMap();
		inOr_r.put(sym("on"), sym("or.in2.on"));
		inOr_r.put(sym("off"), sym("or.in2.off"));
		// Each binding links a source gate to a target gate through a renaming of DFA symbols.
		Binding inOr_b = new BindingDFAImpl(inP, or_P2, new PC_DFA_Renaming(inP, or_P2, inOr_r));

		// or outputs
		Map<Sym, Sym> orSplit_r = new HashMap();
		orSplit_r.put(sym("or.out.on"), sym("split.in.on"));
		orSplit_r.put(sym("or.out.off"), sym("split.in.off"));

		Binding orSplit_b = new BindingDFAImpl(or_R, split_P, new PC_DFA_Renaming(or_R, split_P, orSplit_r));

		// split1 outputs
		Map<Sym, Sym> splitDelay_r = new HashMap();
		splitDelay_r.put(sym("split.out1.on"), sym("delay.in.on"));
		splitDelay_r.put(sym("split.out1.off"), sym("delay.in.off"));

		Binding splitDelay_b = new BindingDFAImpl(split_R1, delay_P, new PC_DFA_Renaming(split_R1, delay_P, splitDelay_r));

		// delay inputs
		Map<Sym, Sym> delayOr_r = new HashMap();
		delayOr_r.put(sym("delay.out.on"), sym("or.in1.on"));
		delayOr_r.put(sym("delay.out.off"), sym("or.in1.off"));
		Binding delayOr_b = new BindingDFAImpl(delay_P, or_P1, new PC_DFA_Renaming(delay_P, or_P1, delayOr_r));
		// split2 outputs
		Map<Sym, Sym> splitOut_r = new HashMap();
		splitOut_r.put(sym("split.out.on"), sym("on"));
		splitOut_r.put(sym("split.out.off"), sym("off"));

		Binding splitOut_b = new BindingDFAImpl(delay_R, outR, new PC_DFA_Renaming(or_R, delay_P, splitOut_r));

		// Feedback composite: or feeds split, one split output goes through delay back into or's
		// in1.
		Ken c = new KenCompositeImpl("orFeedback", CollectionsHelper.set(outR), CollectionsHelper.set(inP), CollectionsHelper.set(or, split, delay), CollectionsHelper.set(inOr_b, orSplit_b, splitDelay_b, delayOr_b,splitOut_b));

		Map args = new HashMap();
		args.put(inP, dfa("off,off,on,off,off"));
		Map argsOut = getR(c, args);
		DFA r = (DFA) argsOut.get(outR);
		NFAHelper.printToDot(r, "orFeedback1");

		// Expected outputs for the input off,off,on,off,off.
		assertAcceptSame(r, dfa("(on,on,on,on,on)|(off,off,on,on,on)"));

	}

	@Test
	public void or_feedback_gcs_FIXME() throws RADLParserException {
		logger.debug("or_feedback_gcs");
		DFA delay = makeDelayPhased();
		delay = NFAHelper.addPrefix(sym("delay"),delay);
		Map<Sym, Sym> renamings = new HashMap();
		renamings.put(sym("delay.in.on"), sym("or.out.on"));
		renamings.put(sym("delay.in.off"), sym("or.out.off"));
		renamings.put(sym("delay.out.on"), sym("or.in1.on"));
		renamings.put(sym("delay.out.off"), sym("or.in1.off"));
		// After renaming, delay reads or's output and writes or's in1, which closes the loop
		// directly in symbols.
		delay = NFAHelper.rename(delay, renamings);
		NFAHelper.printToDot(delay, "delay");
		DFA or = dfa("(in1.on,(in2.on|in2.off),out.on|in1.off,in2.on,out.on|in1.off,in2.off,out.off)*");
		or = NFAHelper.addPrefix(sym("or"), or);
		NFAHelper.printToDot(or, "or");
		DFA or_delay = or.shuffle(delay).minimise();
		NFAHelper.printToDot(or_delay,"or_delay");
		// Fixed external in2: off, off, on, then anything.
		DFA in2 = dfa("or.in2.off,or.in2.off,or.in2.on,(or.in2.off|or.in2.on)*");
		NFAHelper.printToDot(in2,"orfb_in2");
		// iterate the feedback loop until in1 reaches a fixpoint

			DFA in1prev=null;
			// Starting guess for the feedback input in1.
			DFA in1 =dfa("(or.in1.off|or.in2.on)*").minimise();
			int fpcount=0;
			// Loops until in1 accepts the same language as the previous round or ten rounds have
			// run.
			while (fpcount<10 
					&&
					(in1prev ==null || !in1.acceptsSame(in1prev))
				   ){
		    	fpcount++;

		    	NFAHelper.printToDot(in1,"orfb_in1_"+fpcount);
		    	// main cycle
		    	DFA orOut = in1.shuffle(in2).shuffle(or);

		    	orOut = NFAHelper.projectRetain(orOut, syms("or.out.on", "or.out.off"));
		    	NFAHelper.printToDot(orOut,"orfb_orOut_"+fpcount);

				// The previous in1 is saved before it is replaced, so the loop condition compares
				// consecutive rounds.
				in1prev =in1;
				DFA delayOut = orOut.shuffle(delay).minimise();
				NFAHelper.printToDot(delayOut,"orfb_delayOut_"+fpcount);
				// Shuffling or's output with delay and keeping only in1 symbols gives the next
				// feedback input.
				in1 =NFAHelper.projectRetain(delayOut,syms("or.in1.on","or.in1.off"));
				NFAHelper.printToDot(in1,"orfb_new_in1_"+fpcount);
				in1= in1.minimise();
				logger.debug("Cycle "+fpcount);
			}
				// fpcount reaching 10 is reported as non-convergence.
				if (fpcount>=10){
					throw new IllegalStateException("Did not converge");
				}
			logger.debug("done with "+fpcount+" iterations");
	}

	/**
	 * s sends each in either left to a or right to b, and j joins their outputs: a composite whose
	 * component order differs from its topological order still gets its contract.
	 */
	@Test
	public void parallelBranchesComposite() throws RADLParserException {
		// s splits each in to left or right, a and b each handle one branch, and j merges aout or
		// bout into out.
		DFA sAM = dfa("(in,(left|right))*");
		GatePDFAImpl sP = GatePDFAImpl.fromAM("sP", sAM, syms("in"));
		GateRDFAImpl sL = GateRDFAImpl.fromAM("sL", sAM, syms("left"));
		GateRDFAImpl sR = GateRDFAImpl.fromAM("sR", sAM, syms("right"));
		DFA aAM = dfa("(left,aout)*");
		GatePDFAImpl aP = GatePDFAImpl.fromAM("aP", aAM, syms("left"));
		GateRDFAImpl aR = GateRDFAImpl.fromAM("aR", aAM, syms("aout"));
		DFA bAM = dfa("(right,bout)*");
		GatePDFAImpl bP = GatePDFAImpl.fromAM("bP", bAM, syms("right"));
		GateRDFAImpl bR = GateRDFAImpl.fromAM("bR", bAM, syms("bout"));
		DFA jAM = dfa("((aout|bout),out)*");
		GatePDFAImpl jA = GatePDFAImpl.fromAM("jA", jAM, syms("aout"));
		GatePDFAImpl jB = GatePDFAImpl.fromAM("jB", jAM, syms("bout"));
		GateRDFAImpl jR = GateRDFAImpl.fromAM("jR", jAM, syms("out"));
		GateP cP = GatePDFAImpl.unchecked_GatePDFAImpl("in");
		GateR cR = new GateRDFAImpl("out");
		// The components are passed as a set, so their order does not follow the binding chain
		// from cP through s, a or b, and j to cR.
		Ken c = new KenCompositeImpl("diamond", set(cR), set(cP),
				set(new KenDFAImpl("s", set(sP), set(sL, sR), sAM), new KenDFAImpl("a", set(aP), set(aR), aAM),
						new KenDFAImpl("b", set(bP), set(bR), bAM), new KenDFAImpl("j", set(jA, jB), set(jR), jAM)),
				set(new BindingDFATrivialImpl(cP, sP), new BindingDFATrivialImpl(sL, aP), new BindingDFATrivialImpl(sR, bP),
						new BindingDFATrivialImpl(aR, jA), new BindingDFATrivialImpl(bR, jB), new BindingDFATrivialImpl(jR, cR)));
		Map args = new HashMap();
		args.put(cP, dfa("in"));
		// Only checks that the required result at cR includes the single string out.
		Assert.assertTrue(new ALNFA((NFAModel) getR(c, args).get(cR)).includesLang(dfa("out")));
	}

	@Test
	public void presburger() throws RADLParserException{
		// the elements of x, y and z are two-bit binary numerals, the first bit (a) being the least significant;
		// z = x + y

		DFA sum = dfa("( (O.a,O.b,O.c|O.a,I.b,I.c|I.a,O.b,I.c)*, O.a,O.b,I.c, (O.a,I.b,O.c|I.a,O.b,O.c|I.a,I.b,I.c)*, I.a,I.b,O.c )*").minimise();
		dfa("( O.a,I.b,((O.a|I.a),(O.b|I.b))*  |  O.a,O.b | I.a,I.b )*");
		DFA one = dfa("O.a,I.a");
		DFA two = dfa("O.b,I.b");
		sum =sum.shuffle(one).shuffle(two).minimise();
		
		// Projects away c, keeping only the a and b symbols; the result is printed, not asserted.
		sum =sum.project(syms("O.a", "I.a", "O.b", "I.b"));
		NFAHelper.printToDot(sum, "presburger");


	}


	@Test
	public void or_feedback() throws RADLParserException {
		System.out.println("or_feedback");
		// Same wiring as or_feedback_gcs, but it runs a single pass with no fixpoint loop.
		DFA delay = makeDelayPhased();
		delay = NFAHelper.addPrefix(sym("delay"),delay);
		Map<Sym, Sym> renamings = new HashMap();
		renamings.put(sym("delay.in.on"), sym("or.out.on"));
		renamings.put(sym("delay.in.off"), sym("or.out.off"));
		renamings.put(sym("delay.out.on"), sym("or.in1.on"));
		renamings.put(sym("delay.out.off"), sym("or.in1.off"));

		delay = NFAHelper.rename(delay, renamings);
		NFAHelper.printToDot(delay, "delay");
		DFA or = dfa("(in1.on,(in2.on|in2.off),out.on|in1.off,in2.on,out.on|in1.off,in2.off,out.off)*");
		or = NFAHelper.addPrefix(sym("or"), or);
		NFAHelper.printToDot(or, "or");
		DFA or_delay = or.shuffle(delay).minimise();
		NFAHelper.printToDot(or_delay,"or_delay");
		DFA in1 =dfa("(or.in1.off|or.in2.on)*").minimise();
		DFA in2 = dfa("or.in2.off,or.in2.off,or.in2.on,(or.in2.off|or.in2.on)*");
		NFAHelper.printToDot(in2,"orfb_in2");

		// One pass: or shuffled with delay and both inputs, then projected onto or's outputs.
		DFA orOut = in1.shuffle(in2).shuffle(or_delay).minimise();
	    orOut = NFAHelper.projectRetain(orOut, syms("or.out.on", "or.out.off"));
		orOut.shuffle(delay).minimise();
		System.out.println("done");
	}

	
	@Test
	public void tse_feedback() throws RADLParserException {
		System.out.println("tse_or_feedback");

		// Same feedback with short symbol names: o for or's output and delay's input, a for
		// delay's output and or's first input, b for the external input.
		DFA delay= makeDelayPhased();
		delay=NFAHelper.addPrefix(sym("delay"),delay);
		Map<Sym,Sym> renamings = new HashMap();
		renamings.put(sym("delay.in.on"), sym("o1"));
		renamings.put(sym("delay.in.off"),sym("o0"));

		renamings.put(sym("delay.out.on"), sym("a1"));
		renamings.put(sym("delay.out.off"),sym("a0"));

		delay= NFAHelper.rename(delay, renamings);
		NFAHelper.printToDot(delay,"delay");
		DFA or = dfa("(a1,(b1|b0),o1 | a0,b1,o1 | a0,b0,o0)*");
		NFAHelper.printToDot(or,"or");
		DFA or_delay = or.shuffle(delay).minimise();
		NFAHelper.printToDot(or_delay,"or_delay");

		DFA in1 =dfa("(a0|a1)*").minimise();
		DFA in2 = dfa("b0,b0,b1,(b0|b1)*").minimise();
		NFAHelper.printToDot(in1,"orfb_a");
		NFAHelper.printToDot(in2,"orfb_b");

		// Whole loop at once, then projected onto o1 and o0.
		DFA orOut = in1.shuffle(in2).shuffle(or_delay).minimise();
		NFAHelper.printToDot(orOut, "orfb");
		orOut = NFAHelper.projectRetain(orOut, syms("o1", "o0")).minimise();
		NFAHelper.printToDot(orOut, "orfb_outLimit");

		// unrolled
		DFA or1 = in2.shuffle(or);

		// Unrolled by hand: or1 keeps in2 fixed, and each round feeds the delayed output back as a
		// new in1, for three rounds in all.
		orOut = or1.shuffle(in1);
		orOut = NFAHelper.projectRetain(orOut,syms("o1","o0")).minimise();

		NFAHelper.printToDot(orOut, "orfb_out1");
		in1=orOut.shuffle(delay);
		in1 = NFAHelper.projectRetain(in1,syms("a1","a0")).minimise();
		NFAHelper.printToDot(in1, "orfb_in1_1");

		orOut = or1.shuffle(in1);
		orOut = NFAHelper.projectRetain(orOut,syms("o1","o0")).minimise();
		NFAHelper.printToDot(orOut, "orfb_out2");

		in1=orOut.shuffle(delay);
		in1 = NFAHelper.projectRetain(in1,syms("a1","a0")).minimise();
		NFAHelper.printToDot(in1, "orfb_in1_2");

		orOut = or1.shuffle(in1);
		orOut = NFAHelper.projectRetain(orOut,syms("o1","o0")).minimise();
		NFAHelper.printToDot(orOut, "orfb_out3");

		in1=orOut.shuffle(delay);
		in1 = NFAHelper.projectRetain(in1,syms("a1","a0")).minimise();
		NFAHelper.printToDot(in1, "orfb_in1_3");

		System.out.println("done");
	}

	@Test 
	public void pcell_fbd() throws RADLParserException{


		DFA splitwrap = dfa("(in.on,out.off|in.off,out.on)*");
		DFA or =dfa("(in1.on,(in2.on|in2.off),out.on|in1.off,in2.on,out.on|in1.off,in2.off,out.off)*");
		DFA and = dfa("(in1.on,in2.on,out.on|in1.on,in2.off,out.off|in1.off,in2.on,out.off|in1.off,in2.off,out.off)*");
		DFA rs = dfa("((s.off,(r.on|r.off),out.off)*, (s.on,(r.on|r.off),out.on), ((s.on|s.off),r.off,out.on)*, (s.off,r.on,out.off) )*");
		// Checks that every start state of the RS latch DFA is also accepting; the other DFAs in
		// this test are only printed.
		Assert.assertTrue("the RS latch repeats its set/reset cycle", rs.finalStates().containsAll(rs.startStates()));

		DFA robotPressSync =dfa("fullpress,(press.down,arm2.load,arm2.load.end,press.up,arm1.unload,arm1.unload.end,(press.hold|press.press))*").addSymbols(syms("halfpress"));
		NFAHelper.printToDot(robotPressSync,"pcell_robotPressSync");
		DFA baseArmsSyncWeak = dfa("(arm1.take,in,rbase.tl,arm2.take,rbase.tl,arm1.drop,rbase.tl,arm2.drop,out,rbase.tr,rbase.tr,rbase.tr)*");
		NFAHelper.printToDot(baseArmsSyncWeak,"pcell_baseArmsSyncWeak");
		DFA baseArmsSyncStrong = dfa("(arm1.load,arm1.load.end,in, rbase.tl, arm2.load,arm2.load.end, rbase.tl,arm1.unload,arm1.unload.end, rbase.tl, arm2.unload,arm2.unload.end,out,rbase.tr, rbase.tr, rbase.tr)*");
		NFAHelper.printToDot(baseArmsSyncStrong,"pcell_baseArmsSyncStrong");
		DFA robotPressSync1arm = dfa("halfpress,(arm1.ext,arm1.take,arm1.ret,arm1.ext,arm1.drop,arm1.ret,(press.hold|press.press),arm1.ext,arm1.take,arm1.ret,arm1.ext,arm1.drop,arm1.ret)*").addSymbols(syms("press.up", "press.down", "fullpress"));
		NFAHelper.printToDot(robotPressSync1arm,"pcell_robotPressSync1arm");
		DFA baseArm1Sync = dfa("(arm1.ext,arm1.take,arm1.ret,in,rbase.tl, rbase.tl,arm1.ext,arm1.drop,arm1.ret,arm1.ext,arm1.take,arm1.ret,rbase.tl,arm1.ext,arm1.drop,arm1.ret,out,rbase.tr, rbase.tr, rbase.tr)*");
		NFAHelper.printToDot(baseArm1Sync,"pcell_baseArm1Sync");
	}


	/**
	 * Transfer from R to P. The argument map becomes an R tuple, which is restricted by the
	 * contract; its strong post gives the provided tuple, and the weak pre of that gives the
	 * required closure. The P results and the R closure are merged into one map keyed by gate. The
	 * closure must be at least as high as the restricted request in every gate.
	 */
	public static Map getP(Ken k, Map args) {

		traceGates(args, k.getName() + "_reqIn");

		// Turns the gate-keyed map into a tuple for the super R gate, in its index order.
		Object[] reqC = ParameterisedContractComposite.product(k.getSuperRGate(), args, ParameterisedContractComposite.Direction.RP);

		// The restricted tuple, not the raw arguments, is used from here on, and it is the
		// baseline for the final check.
		reqC = (Object[]) k.getContract().restrictRside(reqC);
		Map argsRestricted = ParameterisedContractComposite.project(k.getSuperRGate(), reqC);
		traceGates(argsRestricted, k.getName() + "_reqRestricted");

		Object[] provC = (Object[]) k.getContract().getSPost(reqC);
		Map argsOut = ParameterisedContractComposite.project(k.getSuperPGate(), provC);
		traceGates(argsOut, k.getName() + "_provOut");

		Object[] reqClosure = (Object[]) k.getContract().getWPre(provC);

		Map reqMap = ParameterisedContractComposite.project(k.getSuperRGate(), reqClosure);
		traceGates(reqMap, k.getName() + "_reqClosure");

		// P and R gates are separate objects, so merging keeps both the provided results and the
		// required closure.
		argsOut.putAll(reqMap);
		// Per gate in argsRestricted: the closure must be at least as high as the restricted value
		// in that gate's lattice.
		assertStrongerEq(k, argsRestricted, reqMap, "getP");

		return argsOut;
	}

	// consistency checking is switched off
	public static void assertKenDFAConsistency(Ken k) {
	}

	/**
	 * Shuffles abstM with the contract's pGate, projects onto pGate's alphabet, and requires pGate
	 * to include the result. Then it checks the Galois limits of the contract. It only works for
	 * Kens whose contract is a ParameterisedContractDFAImpl.
	 */
	public static void assertKenDFAConsistency_real(Ken k) {
		// model and pGate must be consistent
		// i.e model -> pGate should contain no strings that do not result in pGate finishing
		ParameterisedContractDFAImpl pc = (ParameterisedContractDFAImpl) k.getContract();
		DFAModel abstM = pc.abstM;

		DFAModel abstM_image = NFAHelper.shuffle(abstM, pc.pGate, null);

		DFAModel abstM_image_proj = NFAHelper.projectTo(abstM_image, pc.pGate.alphabet());

		if (!NFAHelper.includes(pc.pGate, abstM_image_proj)) {
			throw new IllegalStateException("RGate does not accept all possible output strings");
		}
		assertKenConsistent(k);
	}

	private static void assertKenConsistent(Ken k) {
		// Checks the two limit inequalities in the contract's own lattices. On failure it traces
		// both sides before throwing IllegalStateException.
		GaloisContract pc = k.getContract();
		Object pLimit = pc.getPlimit();
		Object rLimit = pc.getRlimit();
		Lattice pDom = pc.getPDom();
		Lattice rDom = pc.getRDom();

		// rLimit <= wpre(pLimit) and pLimit <= spost(rLimit)
		Object wpOfPbound = pc.getWPre(pLimit);

		// Strong post of the R limit, which the P limit must not exceed.
		Object spOfRbound = pc.getSPost(rLimit);

		if (!rDom.lessOrEqual(rLimit, wpOfPbound)) {
			rDom.traceElement(rLimit, "inc_rLimit_expected_leq");
			rDom.traceElement(wpOfPbound, "inc_wpre_of_pLimit_expected_geq");

			throw new IllegalStateException("Inconsistent GPcontract: !rLimit<=wpre(pLimit)");
		}

		if (!pDom.lessOrEqual(pLimit, spOfRbound)) {
			pDom.traceElement(pLimit, "inc_pLimit_expected_leq");
			pDom.traceElement(spOfRbound, "inc_spost_of_rLimit_expected_geq");

			throw new IllegalStateException("Inconsistent GPcontract: !pLimit<=spost(rLimit)");
		}
	}

	private void assertConformanceDFA(Ken upper, Ken lower) {
		assertKenDFAConsistency(upper);
		assertKenDFAConsistency(lower);
		// Reads the pGate and rGate fields directly, so both Kens must carry a
		// ParameterisedContractDFAImpl, otherwise the casts throw.
		ParameterisedContractDFAImpl upperc = (ParameterisedContractDFAImpl) upper.getContract();
		ParameterisedContractDFAImpl lowerc = (ParameterisedContractDFAImpl) lower.getContract();
		DFAModel upperp = upperc.pGate;
		DFAModel upperr = upperc.rGate;
		DFAModel lowerp = lowerc.pGate;
		DFAModel lowerr = lowerc.rGate;
		//lower pgate  should accept all of upper
		if (!(NFAHelper.projIncludes(lowerp, upperp))) {
			throw new IllegalStateException("conformance violation: lower pgate does not include upper");
		}
		//whereas lower rgate should accept nothing not in upper rgate
		if (!(NFAHelper.projIncludes(upperr, lowerr))) {
			throw new IllegalStateException("conformance violation: upper rgate does not include lower");
		}

	}
	
	/**
	 * Transfer from P to R, mirroring getP: product over the super P gate, restrictPside, weak pre
	 * for the required tuple, then strong post of that for the provided closure.
	 */
	public static Map getR(Ken k, Map args) {
		traceGates(args, k.getName() + "_provIn");
		Object[] provC = ParameterisedContractComposite.product(k.getSuperPGate(), args, ParameterisedContractComposite.Direction.PR);

		// The restricted P tuple is both the input to the weak pre and the baseline for the
		// closure check.
		provC = (Object[]) k.getContract().restrictPside(provC);
		Map argsRestricted = ParameterisedContractComposite.project(k.getSuperPGate(), provC);
		traceGates(argsRestricted, k.getName() + "_provRestricted");

		Object[] reqC = (Object[]) k.getContract().getWPre(provC);

		Map argsOut = ParameterisedContractComposite.project(k.getSuperRGate(), reqC);
		traceGates(argsOut, k.getName() + "_reqOut");
		// now we compute the image of the restricted provides
		Object[] provClosure = (Object[]) k.getContract().getSPost(reqC);
		// The provided closure is projected per P gate and merged into the result next to the
		// required outputs.
		Map provMap = ParameterisedContractComposite.project(k.getSuperPGate(), provClosure);
		traceGates(provMap, k.getName() + "_provClosure");
		argsOut.putAll(provMap);

		// Per gate in provMap: the restricted request must be at least as high as the closure.
		assertStrongerEq(k, provMap, argsRestricted, "getR");
		return argsOut;
	}

	/**
	 * Wraps isStrongerEq: on failure it logs the Ken and direction, traces both maps, and throws
	 * IllegalStateException.
	 */
	public static void assertStrongerEq(Ken k, Map stronger, Map weaker, String dirn) {
		if (!isStrongerEq(stronger, weaker)) {
			logger.debug("invalid contract: " + k.getName() + " direction " + dirn);
			traceGates(stronger, "invalid_" + k.getName() + "_" + dirn + "strong");
			traceGates(weaker, "invalid_" + k.getName() + "_" + dirn + "weak");

			throw new IllegalStateException(k.getName() + ": invalid galois contract, direction " + dirn);
		}
	}

	/**
	 * Only keys of stronger are checked; keys that appear only in weaker are ignored. For each
	 * gate it asks the gate's domain whether the weaker value is at least the stronger one. With
	 * SetLatticeImpl, weaker {x} and stronger {x,y} pass.
	 */
	public static boolean isStrongerEq(Map stronger, Map weaker) {

		for (Object o : stronger.keySet()) {
			Gate g = (Gate) o;
			Object s = stronger.get(g);
			Object w = weaker.get(g);
			if (!g.getDomain().greaterOrEqual(w, s)) {
				logger.debug(g + " weaker");
				return false;
			}
		}
		return true;
	}

	/**
	 * Every value must be a DFAModel, otherwise the cast throws. Each gets its own log line and
	 * dot file.
	 */
	private static void traceGates(Map reqMap, String label) {
		int ct = 0;
		for (Object gate : reqMap.keySet()) {
			DFAModel m = (DFAModel) reqMap.get(gate);
			ct++;
			// The running count keeps the names of two gates with equal string forms distinct.
			String l = label + "-" + gate + "-" + ct;

			logger.debug(l + " " + m);
			NFAHelper.printToDot(m, l);
		}

	}

}
