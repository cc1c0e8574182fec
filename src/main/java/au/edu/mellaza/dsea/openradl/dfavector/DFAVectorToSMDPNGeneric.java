/*
 * Converts a vector of DFAs into an S-MDPN annotation. If no machine uses a symbol on more than
 * one transition, the vector goes straight to the basic converter. Otherwise passes are repeated:
 * build the unreduced reachability graph, relabel its transitions with ASym symbols, and project
 * each machine back onto the arcs of its own alphabet, then determinise and minimise. An origin
 * relation follows each input machine to its latest projection. Non-strict transition identity is
 * tried first for up to five passes, then strict identity for one pass.
 */
package au.edu.mellaza.dsea.openradl.dfavector;

import au.edu.mellaza.dsea.openradl.ADNProperties.PetriNet;
import au.edu.mellaza.dsea.openradl.ADNProperties.PropertyCalculator;
import au.edu.mellaza.dsea.openradl.ADNProperties.SMDPNAnnot;
import au.edu.mellaza.dsea.openradl.ASTHelper;
import au.edu.mellaza.dsea.openradl.OutParam;
import au.edu.mellaza.dsea.openradl.Relation;
import au.edu.mellaza.dsea.openradl.RelationHashMapImpl;
import au.edu.mellaza.dsea.openradl.RelationInjectiveHashMapImpl;
import au.edu.mellaza.dsea.openradl.automata.ALDFA;
import au.edu.mellaza.dsea.openradl.automata.AdjListNFAModel;
import au.edu.mellaza.dsea.openradl.automata.BasicSym;
import au.edu.mellaza.dsea.openradl.automata.DFA;
import au.edu.mellaza.dsea.openradl.automata.DFAModel;
import au.edu.mellaza.dsea.openradl.automata.FSATransition;
import au.edu.mellaza.dsea.openradl.automata.NFAHelper;
import au.edu.mellaza.dsea.openradl.automata.NFAModel;
import au.edu.mellaza.dsea.openradl.automata.State;
import au.edu.mellaza.dsea.openradl.automata.Sym;
import au.edu.mellaza.dsea.openradl.automata.Transition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

public class DFAVectorToSMDPNGeneric implements PropertyCalculator<Object> {
	static Logger logger = Logger.getLogger(DFAVectorToSMDPNGeneric.class);
	DFAVector v;
	public DFAVectorToSMDPNGeneric(DFAVector v) {
		this.v = v;
	}
	@Override
	public boolean cachedValueReady(OutParam<Object> val) {
		return false;
	}
	@Override
	public SMDPNAnnot calcValue() {
		return makeSMDPNGeneric(v);
	}
	
	/** derives the S-MDPN and runs the free-choice check on it */
	public static SMDPNAnnot makeSMDPNGeneric(DFAVector smvector) {
		SMDPNAnnot result = makeSMDPNGenericUnchecked(smvector);
		// checkFC receives the net and this two-element flag array to fill.
		boolean [] fc_afc = new boolean[2];
		PetriNet.checkFC(result, fc_afc);
		return result;
	}
	/** note could be incapable of matters including freechoice, behaviour ..
	 * @param inputVector
	 */
	public static SMDPNAnnot makeSMDPNGenericUnchecked(DFAVector inputVector) {
		logger.debug("Derive SMDPN (generic): "+inputVector.getName());
		// Fast path: each machine has each symbol on at most one transition, so no product/project
		// pass is needed.
		if(uniqueSymOccurences(inputVector)) {
			logger.debug("unique sym occurences: trivial corresponding SMDPN");
			return DFAVectorToSMDPNBasic.basicDFAVectorToSMDPN(inputVector);
		}

		//1 no unique syms.. brute force with nonstrict transition identity..
		Relation<DFAModel, DFAModel> origOf = new RelationInjectiveHashMapImpl<DFAModel, DFAModel>();
		DFAVector attempt = null; 
		{
			logger.debug("brute force with nonstrict transition identity");
			// Returns early only if five or fewer passes made symbols unique; otherwise control
			// falls through to the strict attempt.
			attempt = makeSMDPNGenericUnchecked(inputVector, "bfn", false, 5, origOf);
		
			if(uniqueSymOccurences(attempt)) {
				return DFAVectorToSMDPNBasic.basicDFAVectorToSMDPN(attempt);
			}
		}
		//2 no unique syms.. brute force with strict transition identity..
		{
			logger.debug("brute force with strict transition identity.. probably ugly");
			// One strict pass, whose result is converted whether or not its symbols became unique.
			attempt = makeSMDPNGenericUnchecked(inputVector, "bfs", true, 1, origOf);
			return DFAVectorToSMDPNBasic.basicDFAVectorToSMDPN(attempt);
		}
	}

	
	public static DFAVector makeSMDPNGenericUnchecked(
			DFAVector inputVector, String suf, boolean strictTrIdent, int passes,
			Relation<DFAModel, DFAModel> origOf) {
		// Starts from the identity relation so composeDFAModelOriginRelations can find the source
		// of each machine projected in the first pass.
		origOf.clear();
		for(DFAModel m : inputVector.allMachines()) {
			origOf.relate(m,m);
		}
		DFAVector smvector = inputVector;
		{
			Integer count = 0;
			// Stops as soon as symbols are unique or the pass budget is spent; with passes of 0
			// the input vector comes back unchanged.
			while(!uniqueSymOccurences(smvector)&&passes>0) {
				count++;
				passes--;
				//product 
		       	DFA reachabilityGraph = smvector.getReachabilityUnreduced();
		       	
		       	//3a modify, to unique symbols
		       	Relation<Vector<Transition>, Transition> localGlobalTrans
		       	 = smvector.cachedReachabilityLocalGlobalTrans;
		       	// Relabels the graph in place, using the local/global transition relation of the
		       	// same vector whose reachability graph was just built.
		       	modMakeSymbolsUnique(reachabilityGraph, strictTrIdent, localGlobalTrans);
		        //3b debug..	print, to dot
		        Set<Sym> repeated = new HashSet<Sym>();
		        String label = smvector.getName()+"_"+suf+"_rg"+count;
		       	logger.debug("GSMDPN "+label+ " rg syms "+reachabilityGraph.alphabet());
		       	if(uniqueSymOccurences(reachabilityGraph, repeated)) {
		       		logger.debug("GSMDPN: unique syms");
		       	}
		       	else {
		       		logger.debug("GSMDPN: !unique syms: "+repeated);
		       	}
		        NFAHelper.setPrintToDotPrintStateIDs(true);
		       	logger.debug(label);
		       	NFAHelper.printToDot(reachabilityGraph, label);
		       	NFAHelper.setPrintToDotPrintStateIDs(false);
				//project
				//functional, and output also a mapping / relation..
		       	if(reachabilityGraph.alphabet().contains(NFAHelper.SYMBOL_TAU)) {
		       		// Throws if tau is in the relabelled alphabet; tau is not allowed past this
		       		// point.
		       		throw new IllegalStateException("DFA contains tau");
		       	}
				Relation<DFAModel, DFAModel> pOrigOf = new RelationInjectiveHashMapImpl<DFAModel, DFAModel>();
				// pOrigOf relates each machine of this pass to its minimised projection.
				List<DFAModel> pMachines = projectToLocalSyms("p"+count, smvector, reachabilityGraph, pOrigOf);
				//composition of relations..
				composeDFAModelOriginRelations(origOf, pOrigOf, pMachines);
				// The projected machines form the vector for the next pass, under the same name.
				smvector = new DFAVector(smvector.getName(), pMachines);
			}
			logger.debug("GSMDPN: "+count+" product/project passes");
		}
		return smvector;
	}
	/** modifies origOf
	 * @param origOf relation input of passed (successive) vector machines
	 * @param pOrigOf input: relation output of project (of last DFAVector machines)
	 * @param pMachines input: the projected machines to put into origOf
	 */
	private static void composeDFAModelOriginRelations(
			Relation<DFAModel, DFAModel> origOf,
			Relation<DFAModel, DFAModel> pOrigOf, List<DFAModel> pMachines) {
		// For input A with A related to A1, a pass giving A1 to A2 finds A1 from A2, then A from
		// A1, and re-relates A to A2.
		for(final DFAModel mptc : pMachines) {
			DFAModel mi= pOrigOf.singleInverseRelated(mptc);
			// Every projected machine must have a source machine in this pass.
			if(mi==null) throw new IllegalStateException();
			DFAModel m = origOf.singleInverseRelated(mi);
			// The old pair is removed first, so each input machine keeps a single image in the
			// injective relation.
			origOf.removeDomainElem(m);
			origOf.relate(m, mptc);
		}
	}
	private static List<DFAModel> projectToLocalSyms(String mod, DFAVector smvector,
			DFA reachabilityGraph, final Relation<DFAModel, DFAModel> pOrigOf) {
		//project each machine in the vector
		List<DFAModel> pMachines = new ArrayList<DFAModel>();
		for(DFAModel m : smvector.allMachines()) {
			projectToLocalSyms(mod,smvector,reachabilityGraph,pOrigOf,pMachines,m);
		}
		// This vector is built only for its dot output.
		DFAVector projSMV = new DFAVector(smvector.getName()+"_"+mod,pMachines);
		projSMV.printToDot();
		//return the machines, that DFAVector..
		return pMachines;
	}
	private static void projectToLocalSyms(String mod, DFAVector smvector,
			DFA reachabilityGraph, final Relation<DFAModel, DFAModel> pOrigOf,
			List<DFAModel> pMachines, DFAModel m) {
		Relation<State, State> resultState = new RelationHashMapImpl<State, State>();
				
		NFAModel rg = new AdjListNFAModel(reachabilityGraph, null, false, true, true, null);
		// Keeps only rg arcs whose ASym base symbol belongs to machine m; this works because the
		// graph was relabelled with ASym beforehand.
		NFAModel mp = nProjectRetainTransitionASyms(rg, m.alphabet());
		NFAHelper.setPrintToDotPrintStateIDs(true);

		NFAHelper.printToDot(mp, smvector.getName()+"_"+m.name()+"_"+mod+"_proj");
		// Projection can leave nondeterminism, so the result is determinised before minimising.
		DFAModel det = NFAHelper.determinise(mp, resultState);
		NFAHelper.printToDot(det, smvector.getName()+"_"+m.name()+"_"+mod+"_det");
		ALDFA aldfa = new ALDFA(det);
		NFAHelper.printToDot(aldfa, smvector.getName()+"_"+m.name()+"_"+mod+"_aldfa");

		DFA mptc = aldfa.modMinimize();
		NFAHelper.printToDot(mptc, smvector.getName()+"_"+m.name()+"_"+mod+"_min");
		// The minimised machine takes the original name, so machines keep their names across
		// passes.
		mptc.setName(m.name());
		pMachines.add(mptc);
		pOrigOf.relate(m, mptc);
	}
	/**
	 * A symbol that wraps an interpretation object, which is a Transition or whatever
	 * localGlobalTrans relates to it, and keeps the label it replaced as baseSym.
	 */
	static public class ASym<Annot> extends BasicSym {
		Sym baseSym;
		public ASym(Annot input, Sym s) {
			super(input);
			baseSym = s;
		}
		@SuppressWarnings("unchecked")
		public Annot getTrans() {
			return (Annot) getInput();
		}
		@SuppressWarnings("unchecked")
		public Annot getAnnot() {
			return (Annot) getInput();
		}
		@Override
		public String toString() {
			// Prints the GUID of the interpretation followed by the replaced label.
			return ASTHelper.GUID(input)+"_"+baseSym;
		}
		@Override
		public boolean equals(Object o) {
			if(o instanceof ASym) {
				ASym s = (ASym)o;
				// Equality looks only at the interpretation, so two arcs with equal
				// interpretations get equal symbols even when their base labels differ.
				return input.equals(s.input);
			}
			else {
				return false;
			}
		}
		@Override
		public Sym baseSym() {
			return baseSym;
		}
		/**
		 * Follows nested ASym bases down to the first non-ASym symbol; baseSym() goes only one
		 * level.
		 */
		public Sym rbaseSym() {
			if(baseSym instanceof ASym) {
				return ((ASym) baseSym).rbaseSym();
			}
			else return baseSym;
		}
	}
	
	/** like nProject, but keeps only the arcs whose ASym base symbol is among retainedSymbols
	 * @param in the model to project
	 * @param retainedSymbols must contain tau if in does
	 * @return the projected model
	 */
	public static NFAModel nProjectRetainTransitionASyms(NFAModel in, Set<Sym> retainedSymbols) {
		if(in.alphabet().contains(NFAHelper.SYMBOL_TAU)
		&& !retainedSymbols.contains(NFAHelper.SYMBOL_TAU)) {
			throw new IllegalArgumentException("implicit removal of tau is illegal");
		}
		Set<Sym> removeSyms = new HashSet<Sym>();
		for(Sym s : in.alphabet()) {
			// Every symbol of in must be an ASym, or the cast fails.
			ASym ts = (ASym)s;
			// Matches the immediate base symbol, not the innermost one from rbaseSym.
			if(!retainedSymbols.contains(ts.baseSym()))  {
				removeSyms.add(s);
			}
		}
		NFAModel out = NFAHelper.nProject(in, removeSyms); 
		return out;
	}
	
	
	
	public static void modMakeSymbolsUnique(NFAModel m, boolean strictIdentity,
			Relation<Vector<Transition>, Transition> localGlobalTrans) {
		// The alphabet is rebuilt only from the new ASym symbols, so no old labels remain.
		m.alphabet().clear();
		for(final Transition t : NFAHelper.transitions(m)) {
			//we wish the input to capture the transition 
			//so the toString representation of the symbol prints out what is desired..
	        Object tInterpretation = t;
	        //do not generalise beyond the scope of interpretations for
	        //local transitions globalizations..
	        if(!strictIdentity) {
	        	// Non-strict: arcs whose interpretation through localGlobalTrans is the same share
	        	// one symbol; strict keeps t itself, so every arc gets its own symbol.
	        	tInterpretation = localGlobalTrans.singleInverseRelated(t);
	        }
	        //ASym equality is decided by the interpretation
	        Sym s = new ASym(tInterpretation,t.symbol());
			m.alphabet().add(s);
			Transition t2 = new FSATransition(t.fromState(), s, t.toState());
			// The replacement arc keeps the same endpoints and is added before the old arc is
			// removed.
			m.setTransition(t2);
			m.removeTransition(t);
		}
	}
	
	/**
	 * Renames each repeated symbol per occurrence: a on three arcs becomes a_1, a_2, a_3 in
	 * traversal order. Symbols used once keep their labels, and old labels stay in the alphabet.
	 */
	public static void makeSymbolsUnique(NFAModel m) {
		Set<Sym> repeated = new HashSet<Sym>();
		if(uniqueSymOccurences(m, repeated)) return;
		
		//singles
		Map<Sym,Integer> symOcc = new HashMap<Sym,Integer>();
		for(final Transition t : NFAHelper.transitions(m)) {
			Sym oldSy = t.symbol();
			if(repeated.contains(oldSy)) {
				if(!symOcc.containsKey(oldSy)) {
				symOcc.put(oldSy,0);
				}
				Integer occ = symOcc.get(oldSy);
				occ++;
				symOcc.put(oldSy, occ);
				Sym s = new BasicSym(oldSy.toString()+"_"+occ);
				m.alphabet().add(s);
				t.setSymbol(s);
			}
		}
	}

	/**
	 * True only if every machine passes; an empty vector gives true.
	 */
	public static boolean uniqueSymOccurences(DFAVector v) {
		for(NFAModel m : v.allMachines()) {
			Set<Sym> repeated = new HashSet<Sym>();
			if(!uniqueSymOccurences(m, repeated)) {
				return false;
			}
		}
		return true;
	}
	/**
	 * A symbol is counted as repeated from its second transition onward; repeated may be null, and
	 * a model with no transitions gives true.
	 */
	public static boolean uniqueSymOccurences(NFAModel m, /*out*/ Set<Sym> repeated) {
		//singles
		Map<Sym,Integer> symOcc = new HashMap<Sym,Integer>();
		if(repeated != null) {
			repeated.clear();
		}
		boolean anyRepeated = false;
		for(final Transition t : NFAHelper.transitions(m)) {
			Sym oldSy = t.symbol();
			if(!symOcc.containsKey(oldSy)) {
				symOcc.put(oldSy,0);
			}
			else {
				if(repeated != null) {
					repeated.add(oldSy);
				}
				anyRepeated = true; 
			}
		}
		return !anyRepeated;
	}
	
}
