/*
 * Unrolls a vector of communicating DFAs into a Petri-net-style list of states, shared actions and
 * edges. getPlaceNet splits each machine's DFA into Places, and clonePlaceNet copies them with
 * fresh states for one cycle. makeSMDPN then walks all copies in rounds. When a Place offers
 * shared symbols, rendezvous holds its machine until every machine sharing that super symbol has
 * arrived. unrollSharedAction then emits one numbered action per still-allowed symbol, with its in
 * and out edges. A machine whose copy runs out while others still wait on it gets another cycle
 * cloned, and convert and printAsSMDPN report unrolling errors only after the net is built.
 */
package au.edu.mellaza.dsea.openradl.dfavector;

import au.edu.mellaza.dsea.openradl.ADNProperties.PetriNet;
import au.edu.mellaza.dsea.openradl.ADNProperties.PropertyCalculator;
import au.edu.mellaza.dsea.openradl.ADNProperties.SMDPNAnnotImpl;
import au.edu.mellaza.dsea.openradl.ASTHelper;
import au.edu.mellaza.dsea.openradl.CollectionsHelper;
import au.edu.mellaza.dsea.openradl.OutParam;
import au.edu.mellaza.dsea.openradl.Relation;
import au.edu.mellaza.dsea.openradl.RelationHashMapImpl;
import au.edu.mellaza.dsea.openradl.automata.DFAModel;
import au.edu.mellaza.dsea.openradl.automata.FSAState;
import au.edu.mellaza.dsea.openradl.automata.FSATransition;
import au.edu.mellaza.dsea.openradl.automata.NFAHelper;
import au.edu.mellaza.dsea.openradl.automata.State;
import au.edu.mellaza.dsea.openradl.automata.Sym;
import au.edu.mellaza.dsea.openradl.automata.Transition;
import au.edu.mellaza.dsea.openradl.graph.ConnectedComponents;
import au.edu.mellaza.dsea.openradl.graph.Edge;
import au.edu.mellaza.dsea.openradl.higherautomata.LoopTransition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.log4j.Logger;

public class DFAVectorToSMDPNUnrolled implements PropertyCalculator<Object>
{
	
	/**
	 * Fresh state standing for a DFA state in one unrolled copy, with owner naming the machine the
	 * copy belongs to; copy yields another state with the same owner and origin.
	 */
	public static class NetUnrState extends FSAState implements State {
		public DFAModel owner;
		@Override
		public String toString() {
			return "S" + ASTHelper.GUID(this);
		}
		public NetUnrState(DFAModel owner,State origin) {
			super(origin);
			this.owner = owner;
		}
		public NetUnrState copy() {
			return new NetUnrState(owner,origin);
		}
	}
	
	static Logger  logger = Logger.getLogger(DFAVectorToSMDPNUnrolled.class);
	public static boolean unrollWithSimpleLabels = false;
	


	
	/**
	 * Bookkeeping for one super symbol's rendezvous: allSyms and allDeps are fixed by makeActions,
	 * while syms, deps, waiting, upstream and components change as machines arrive and are reset
	 * after each completed rendezvous.
	 */
	static class ActionConflictSet
	{
		/**
		 * Places at which arrived machines stopped; their edges supply the in and out edges of the
		 * emitted actions.
		 */
		public Set<Place> upstream;
		/**
		 * Symbols still allowed: the super symbol cut down to those that every arrived place
		 * offers.
		 */
		public Set<Sym> syms;
		public Set<Sym> allSyms;
		/**
		 * Machines that have already arrived, whereas deps holds those still expected.
		 */
		public Set<DFAModel> waiting;
		public Set<DFAModel> deps;
		public Set<DFAModel> allDeps;
		/**
		 * Arrival Place per machine, used to find each machine's transition on an action's symbol.
		 */
		public Map<DFAModel,Place> components;
		public ActionConflictSet()
		{
			upstream = new HashSet<Place>();
			syms = new HashSet<Sym>();
			allSyms = new HashSet<Sym>();
			waiting = new HashSet<DFAModel>();
			deps = new HashSet<DFAModel>();
			allDeps = new HashSet<DFAModel>();
			components = new HashMap<DFAModel,Place>();
		}
		/**
		 * Marks allowed symbols with * and excluded ones with !, wraps arrived machines in
		 * parentheses and marks still-expected machines with *.
		 */
		public String toString()
		{
			StringBuilder result = new StringBuilder("ActionConflict: ");
			result.append(" Syms:");
			for (Sym s : allSyms)
			{
				result.append(" ");
				if (syms.contains(s))
					result.append("*");
				else
					result.append("!");
				result.append(s);
			}
			result.append(" Machines:");
			for (DFAModel dep: allDeps)
			{
				result.append(" ");
				if (waiting.contains(dep))
					result.append("(");
				result.append(dep.name());
				if (deps.contains(dep))
					result.append("*");
				if (waiting.contains(dep))
					result.append(")");
			}
			result.append(")");
			return result.toString();
		}
	}
	
	/**
	 * Symbol tagged with an occurrence count, equal only to another NetUnrSym with an equal base
	 * symbol and count; base a with count 2 prints as a.2.
	 */
	public static class NetUnrSym implements Sym
	{
		Sym baseSym;
		@Override
		public Sym baseSym() {return baseSym;} 
		Integer count;
		public NetUnrSym(Sym baseSym, Integer count)
		{
			this.baseSym = baseSym;
			this.count = count;
		}
		public boolean equals (Object arg)
		{
			if (!(arg instanceof NetUnrSym))
				return false;
			NetUnrSym c2 = (NetUnrSym)arg;
			if (baseSym.equals(c2.baseSym) && Objects.equals(count, c2.count))
				return true;
			return false;
		}
		public int hashCode()
		{
			// Equal symbols have equal base hashes and equal counts, so they hash alike.
			return baseSym.hashCode() + count;
		}
		@Override
		public String toString()
		{
			return (baseSym + "." + count);
		}
	}

	/**
	 * One DFA state with its outgoing transitions, kept both as a list and keyed by symbol; a
	 * later transition on the same symbol replaces the earlier one in the map.
	 */
	public static class Place extends NetUnrState {
		public State origin;
		public List<Transition> edges;
		public Map<Sym,Transition> transitions;
		public String toString()
		{
			String result = "Place (based on " + ASTHelper.GUID(origin)+")";
			return result;
		}
		public Place(State origin,DFAModel owner)
		{
			super(owner, origin);
			this.edges= new ArrayList<Transition>();
			this.transitions = new HashMap<Sym,Transition>();
			// Place keeps its own origin field, which makeSMDPN emits as the place's state.
			this.origin = origin;
		}
	}

	/**
	 * Emits only the action node; its in and out edges are added by the two methods below.
	 */
	static void unrollAction(List<Object> result, ActionConflictSet a, Sym sy, PetriNet.Action asym)
	{
		result.add(asym);
	}
	
	/**
	 * Adds an edge into the action from the source state of every upstream transition labelled sy,
	 * so each participating machine's state feeds the action.
	 */
	static void unrollActionInEdges(List<Object> result, ActionConflictSet a, Sym sy, PetriNet.Action asym)
	{
		for (Place pu: a.upstream)
		{
			for	(Transition tr: pu.edges)
			{
				if (sy.equals(tr.symbol()))
				{
					Edge e = new Edge(tr.fromState(), asym);
					result.add(e);
				}
				
			}
		}
	}
	
	/**
	 * Adds an edge from the action to the target of every upstream transition labelled sy and
	 * records that target as used. When the target is its machine's pending next start state, the
	 * edge goes into loopEdges so makeSMDPN can later bend it back to the first start state.
	 * Relies on unrollSharedAction having related each such transition to its machine in owner.
	 */
	static void unrollActionOutEdges(List<Object> result,
			ActionConflictSet a, Sym sy, PetriNet.Action asym, 
			Set<Object> usedPlaces, Map<DFAModel, State> nextInitialState, 
			Relation<Object,DFAModel> owner, Relation<DFAModel,Edge> loopEdges)
	{
		for (Place pu: a.upstream)
		{
			for	(Transition tr: pu.edges)
			{
				if (sy.equals(tr.symbol()))
				{
					Edge e = new Edge(asym, tr.toState());
					result.add(e);
					usedPlaces.add(tr.toState());
					DFAModel host = owner.singleRelated(tr);
					if (nextInitialState.get(host) == tr.toState())
						loopEdges.relate(host, e);
				}
				
			}
		}
	}
	
	/**
	 * Registers comp's arrival at Place p for the super symbol of p's transitions and takes comp
	 * out of runnable. The allowed symbols shrink to those p offers, and when comp is the last
	 * expected machine every arrived machine becomes runnable again. The same conflict set is
	 * returned either way, and callers test deps for completion. p must have at least one edge.
	 */
	public static ActionConflictSet rendezvous(DFAVector v, Place p, DFAModel comp, Set<DFAModel>runnable,
			Map<Set<Sym>, ActionConflictSet> actions, Map<DFAModel, Integer> waitingActionCount)
	{
		logger.debug("Rendezvous "+p + " "+ comp.name());
		runnable.remove(comp);
		ActionConflictSet a = actions.get(v.superSymbols.get(CollectionsHelper.getArbitraryElement(p.edges).symbol()));
		if (a == null)
			throw new IllegalStateException(p.toString());
		logger.debug(".. "+a);
		Set<Sym> localSyms = new HashSet<Sym>();
		for (Transition t: p.edges)
			localSyms.add(t.symbol());
		
		if (a.deps == null)
			throw new IllegalStateException();
		
		// first component to arrive: every participant now waits on this action
		if (a.allDeps.size() == a.deps.size())
		{
			logger.debug("..first to arrive");
			for (DFAModel m : a.deps)
			{
				Integer count = waitingActionCount.get(m);
				count++;
				waitingActionCount.put(m, count);
			}
		}
		
		// Example: machines A and B share a symbol and A arrives first, so both counts go from 0
		// to 1 and A's drops back to 0. B, still at 1, keeps unrolling even after its copy runs
		// out, until it arrives, drops to 0 and frees A.
		Integer countW = waitingActionCount.get(comp);
		countW--;
		waitingActionCount.put(comp, countW);
		
		a.deps.remove(comp);
		
		// Only symbols that every arrived place can fire stay allowed.
		a.syms.retainAll(localSyms);

		logger.debug("deem allowed actions: "+a.syms);		
		
		a.components.put(comp, p);
		a.waiting.add(comp);
		a.upstream.add(p);
		
		if (a.deps.isEmpty())
		{
			logger.debug("..last to arrive");
			for (DFAModel depComp: a.waiting)
				runnable.add(depComp);
			return a;
		}
		else
			return a;
	}	
	/**
	 * Occurrence number for sym's next action: 1 before any action, then whatever
	 * unrollSharedAction stored, so the second action on a gets 2.
	 */
	public static int getCount(Map<Sym,Integer> counters, Sym sym)
	{
		if (counters.containsKey(sym))
			return counters.get(sym);
		else
			return 1;
	}	
	
	/**
	 * Splits dfa into one Place per state, in connected-component order. A transition may lead to
	 * a start state or to a state not yet visited, so each other target must come later in that
	 * order than its source; any other target throws IllegalArgumentException.
	 */
	public static Iterable<Place> getPlaceNet(DFAModel dfa)
	{
		List<Place> result;
		result = new LinkedList<Place>();
		ConnectedComponents.CCResult<State,Transition> ccResult = NFAHelper.getConnectedComponents(dfa);
		Set<State> visited = new HashSet<State>();
		for (State s: ccResult.orderedNodes)
		{
			if (!visited.contains(s))
			{
				// Marking s before scanning its transitions makes a self-loop on a non-start state
				// throw.
				visited.add(s);
				List<Transition> edges = new LinkedList<Transition>();
				@SuppressWarnings("unused")
				Place p = null;
				p = new Place(s,dfa);
				for (Transition tr: NFAHelper.transitions(dfa,s))
				{				
					if (dfa.startStates().contains(tr.toState()))
					{
						p.edges.add(tr);
						p.transitions.put(tr.symbol(), tr);
					}
					else if (visited.contains(tr.toState()))
					{
						throw new IllegalArgumentException("cannot unroll "+ASTHelper.abbr(dfa));
					}
					else	
					{
						p.edges.add(tr);
						p.transitions.put(tr.symbol(), tr);
					}
				}
				result.add(p);
			}
		}
		return result;
	}
	/**
	 * Copies the place net with fresh states for one unrolled cycle, keeping the net's order. The
	 * original start state maps to thisInitialState. A transition back to it goes to
	 * nextInitialState, the start of the following cycle, unless it is a LoopTransition, which
	 * returns to thisInitialState. Each new Place is related to owner in ownerR.
	 */
	public static Iterable<Object>clonePlaceNet(DFAModel owner,Iterable<Object> net, 
			State initialState, State thisInitialState, State nextInitialState, 
			Relation<Object,Object> stateCopy, Relation<Object,DFAModel> ownerR
			)
	{
		State newState; 
		List<Object> result = new LinkedList<Object>();
		
		
		Map<State,State>m = new HashMap<State,State>();
		m.put(initialState, thisInitialState);
		for (Object op: net)
		{
			Place p = (Place)op;
			newState = transState(owner,m,p.origin);
			Place p2 = new Place(newState,owner);
			for (Transition tr: p.edges)
			{
				if (tr.toState() == initialState)
				{
					if (!(tr instanceof LoopTransition))
					{
						Transition t = new FSATransition(newState,tr.symbol(),nextInitialState,tr);
						p2.edges.add(t);
						p2.transitions.put(t.symbol(), t);
					}
					else
					{
						Transition t = new FSATransition(newState,tr.symbol(),thisInitialState,tr);
						p2.edges.add(t);
						p2.transitions.put(t.symbol(), t);
					}
				}
				else
				{	
					// transState reuses the copy already made for a state, so transitions into the
					// same original state meet at one new state.
					Transition t = new FSATransition(newState,tr.symbol(), transState(owner,m,tr.toState()),tr);
					p2.edges.add(t);
					p2.transitions.put(t.symbol(), t);
				}
			}
			result.add(p2);
			ownerR.relate(p2, owner);
		}
		return result;
	}


	/**
	 * Returns the copy of s held in m, creating a NetUnrState for owner on the first request.
	 */
	public static State transState(DFAModel owner,Map<State,State> m, State s)
	{
		if (!m.containsKey(s))
			m.put(s, new NetUnrState(owner,s));
		return m.get(s);
	}

	  
	/**
	 * Runs the rendezvous for comp at p. Once it completes, for each allowed symbol this writes
	 * the in edges, the numbered action and its out edges into result, then resets the conflict
	 * set. Returns true on completion, otherwise the madeProgress passed in; makeSMDPN ignores the
	 * returned value.
	 */
	private static boolean unrollSharedAction(DFAVector dfaVector,
			Set<DFAModel> runnable, Map<Sym, Integer> symCounter, 
			Map<DFAModel, Integer> waitingActionCount,
			List<Object> result, boolean madeProgress, 
			DFAModel comp, Place p, Map<Set<Sym>, ActionConflictSet> actions,
			Set<Object> usedPlaces, Map<DFAModel, State> initialState,
			Map<DFAModel, State> nextInitialState,
			Relation<Object,DFAModel> owner,
			Relation<DFAModel,Edge> loopEdge)
	{
		ActionConflictSet a = rendezvous(dfaVector, p, comp, runnable, actions,waitingActionCount);
		if (a.deps.isEmpty())
		{
			logger.debug("unrollSharedAction: rendezvous complete on syms "+a.syms);
			madeProgress = true;
			for (Sym sy : a.syms)
			{
				Sym asym;
				asym = sy;
				// The action is numbered by how many actions on sy came before it, starting at 1.
				PetriNet.Action shact = new PetriNet.Action(asym,getCount(symCounter,sy));
				for(DFAModel m :a.components.keySet())
				{ 
					Place up = a.components.get(m);
					// Only machines whose arrival place fires sy take part; the transition, action
					// and symbol are related to the machine so the out edges can find their owner.
					if (up.transitions.containsKey(sy))
					{	
						Transition t = up.transitions.get(sy);
						shact.transitions.put(m, t);
						owner.relate(shact, m);
						owner.relate(sy,m);
						owner.relate(t,m);
					}
				}
				unrollActionInEdges(result,a,sy,shact);
				unrollAction(result,a,sy,shact);
				unrollActionOutEdges(result,a,sy,shact,usedPlaces,nextInitialState,owner,loopEdge);
				symCounter.put(sy, getCount(symCounter,sy)+1);
			}
			// reset the conflict set for the next rendezvous
			a.upstream = new HashSet<Place>();
			a.waiting = new HashSet<DFAModel>();
			// syms and deps become fresh copies rather than the fixed sets, so later arrivals
			// cannot shrink allSyms or allDeps.
			a.syms = new HashSet<Sym>(a.allSyms);
			a.deps = new HashSet<DFAModel>(a.allDeps);		
		}		
		return madeProgress;
	}
	
	/**
	 * Unrolls the machine, writes it as dot and checks free choice; an unrolling error is thrown
	 * only after printing.
	 */
	public static void printAsSMDPN(DFAVector abstractMachine)
	{
		Boolean[]error = new Boolean[1];
		String[]errorReport = new String[1];
		Set<State> initialPlaces = new HashSet<State>();
		Map<Object,Object> initialProxies = new HashMap<Object,Object>();
		Relation<DFAModel,Edge> loopEdges = new RelationHashMapImpl<DFAModel,Edge>();
		Set<DFAModel> xrootMachines = new HashSet<DFAModel>();
		Relation<Object,Object> copy = new RelationHashMapImpl<Object,Object>();
		Relation<Object,DFAModel> ownerR = new RelationHashMapImpl<Object,DFAModel>();
		Iterable<Object> unrolling = makeSMDPN(abstractMachine, error, errorReport, initialPlaces, initialProxies, ownerR, copy, loopEdges);
		Map<Object,String> labels = new HashMap<Object,String>();
		PetriNet.printNetToDot(initialPlaces,initialProxies,unrolling,abstractMachine.getName(),labels, ownerR,(Set) xrootMachines,  abstractMachine.allMachines().size(), null);
		PetriNet.assertUnrolledFreeChoice(unrolling);
		if (error[0])
			throw new IllegalStateException(errorReport[0]);
	}
	
	
	/**
	 * Prepares a cloned net and iterator per machine and builds the conflict sets. It then loops
	 * in rounds, where each runnable machine emits its next place and joins a rendezvous when that
	 * place has edges. Fills initialPlaces, owner and loopEdges and returns the emitted elements
	 * in order. Failures are reported through error and errorReport rather than thrown.
	 */
	private static Iterable<Object> makeSMDPN(
			DFAVector smvector, Boolean[] error, String[] errorReport,
			Set<State> initialPlaces,
			Map<Object, Object> initialProxies, Relation<Object,DFAModel> owner,
			Relation<Object,Object> copy, Relation<DFAModel,Edge> loopEdges) {


		error[0] = false;
		errorReport[0] = "";

		smvector.finaliseForUnrolling();
		owner.clear();
		
		Map<DFAModel,Iterator<Object>> componentIterators = new HashMap<DFAModel,Iterator<Object>>();	
		Map<DFAModel,Integer> waitingActionCount = new HashMap<DFAModel,Integer>();
		Map<DFAModel,State> compNextInitialState = new HashMap<DFAModel,State>();		
		Map<DFAModel,State> compInitialState = new HashMap<DFAModel,State>();		
		Map<DFAModel,Iterable<Object>> compNet = new HashMap<DFAModel,Iterable<Object>>();
		
		Set<DFAModel> runnable = new HashSet<DFAModel>();
				
		
		for (DFAModel m : smvector.allMachines()) {
			compNet.put(m, (Iterable) getPlaceNet(m));
			
			// Two fresh start states per machine: the first cycle's start, and the start of the
			// next cycle that transitions back to the start state target.
			State initialState = new NetUnrState(m,m.startState());
			initialPlaces.add(initialState);
			compInitialState.put(m, initialState);
			State nextInitialState = new NetUnrState(m,m.startState());
			componentIterators.put(m, clonePlaceNet(m, compNet.get(m), m.startState(), initialState,nextInitialState, copy, owner).iterator());
			compNextInitialState.put(m, nextInitialState);
			waitingActionCount.put(m, 0);
		}
			Map<Sym, Integer> symCounter = new HashMap<Sym, Integer>();
			Map<Set<Sym>, ActionConflictSet> actions = new HashMap<Set<Sym>, ActionConflictSet>();	
			Set<Set<Sym>> sss = new HashSet<Set<Sym>>();
			for (Set<Sym> s : smvector.superSymbols.values())			
				sss.add(s);
			logger.debug("# of supersymbols: "+sss.size());
			
			// one action conflict set per distinct super symbol
			makeActions(smvector, actions, sss);
			
			Relation<DFAModel,State> prevPlace = new RelationHashMapImpl<DFAModel,State> ();
			for (DFAModel m : smvector.allMachines())
				prevPlace.relate(m, m.startState());
			boolean allFinished = false;
			List<Object> outElems = new LinkedList<Object>();
			runnable.addAll(smvector.allMachines());
			
			int time = 0;
			// Caps the rounds at 1000 so repeated cycle cloning stops; reaching the cap is
			// reported as an error.
			int timeLimit = 1000;
			boolean madeProgress = true;
			Set<Object> usedPlaces = new HashSet<Object>();
			while(!allFinished && madeProgress && !runnable.isEmpty() && time < timeLimit)
			{
				madeProgress = false;
				time++;
				for (DFAModel m : smvector.allMachines())
				{
					logger.debug("Unroll: " + m.name()+ " waitCount "+ waitingActionCount.get(m));
					if (runnable.contains(m))
					{
						// A machine keeps stepping while its copy has places left or other
						// machines still wait for it to reach an action.
						if (componentIterators.get(m).hasNext()|| waitingActionCount.get(m) != 0)
						{ 
							if (!componentIterators.get(m).hasNext())
							{
								// net exhausted while actions are still pending: unroll another cycle
								State nextNextInitialState = new NetUnrState(m,m.startState());
								
								// The new copy starts at the previous cycle's next start state.
								// Loop edges recorded for that state are dropped because it now
								// leads into the new copy rather than closing the net.
								componentIterators.put(m,clonePlaceNet(m, compNet.get(m), m.startState(), compNextInitialState.get(m), nextNextInitialState, copy, owner).iterator());
								loopEdges.removeDomainElem(m);
								compNextInitialState.put(m, nextNextInitialState);
							}
							madeProgress = true;
							
							// walk the net, place by place
							Place p = (Place)componentIterators.get(m).next();
							owner.relate(p.origin,p.owner);
							outElems.add(p.origin);
							logger.debug(ASTHelper.abbr(p.origin));
							
							// Places without edges join no rendezvous.
							if (!p.edges.isEmpty())
							{
									unrollSharedAction(smvector, runnable, symCounter,
											waitingActionCount, outElems, madeProgress, m, p,actions,usedPlaces, 
											compInitialState, compNextInitialState, owner, loopEdges);
							}
						}
					}
				}	
				allFinished = true;
				for (DFAModel m : smvector.allMachines())
				{
					if (componentIterators.get(m).hasNext())
					{	
						allFinished =false;
					}
					else
						logger.debug(("finished "+ASTHelper.abbr(m)));
				}
			}
			for (DFAModel m : smvector.allMachines())
			{
				// Out edges into the last cycle's next start state are bent back to the first
				// start state, closing each machine's net into a loop.
				for (Edge e : loopEdges.related(m)){
					e.sink = compInitialState.get(m);
					logger.debug("unroll: rewrite Edge as loop" + ASTHelper.abbr(e)+" -> " + ASTHelper.abbr(e.sink));
				}
			}
			// Later checks overwrite the report, so only the last failing condition's message is
			// kept.
			if (time == timeLimit) {
				error[0] = true;
				errorReport[0]="*** unroll: out of time; either the described process is too large/complex or you found a bug in unroll";
			}
			if (!madeProgress) {
				error[0] = true;
				errorReport[0]="*** unroll: no progress detected; either the described process is not suitable for unrolling or you found a bug in unroll";
			}
			if (runnable.isEmpty()) {
				error[0] = true;
				errorReport[0]="*** unroll: nothing runnable; either the described process is not suitable for unrolling or you found a bug in unroll";
			}
			return outElems;
	}
	/**
	 * Builds one conflict set per distinct super symbol, with allDeps the union of machines
	 * sharing any of its symbols; a symbol missing from sharedBy throws IllegalStateException.
	 */
	private static void makeActions(DFAVector smvector,
			Map<Set<Sym>, ActionConflictSet> actions, Set<Set<Sym>> sss) {
		for (Set<Sym> ss : sss)
		{
			logger.debug("SuperSymbol " + ss);
			ActionConflictSet a = new ActionConflictSet();
			a.allSyms = ss;
			a.syms = new HashSet<Sym>(ss);
			a.allDeps = new HashSet<DFAModel>();
			for (Sym s : ss)
			{
				logger.debug("supersymbol member " + s);
				Map<Sym,Set<DFAModel>> sharedBy = smvector.sharedBy;
				if (sharedBy == null)
					throw new IllegalStateException();
				if (!sharedBy.containsKey(s))
					throw new IllegalStateException();
				for (DFAModel m: sharedBy.get(s))
					a.allDeps.add(m);
			}
			a.deps = new HashSet<DFAModel>(a.allDeps);
			actions.put(ss, a);
			logger.debug(a);
		}
	}
	/**
	 * No value is ever ready from the calculator interface, and calcValue yields null.
	 */
	@Override
	public boolean cachedValueReady(OutParam<Object> val) {
		return false;
	}


	@Override
	public Object calcValue() {
		return null;
	}
	
	/**
	 * Unrolls v straight into a new annotated net, passing the net's own initial-place, proxy,
	 * ownership and loop-edge collections so makeSMDPN fills them. The net is printed as dot and
	 * checked for free choice before any unrolling error is thrown.
	 */
	public static SMDPNAnnotImpl convert(DFAVector v, Boolean[] error, String[] errorReport)
	{
		SMDPNAnnotImpl net = new SMDPNAnnotImpl(null, new RelationHashMapImpl());
		net.setName(v.getName() + "_" + "smdpn");
		Relation<Object,Object> legacyCopy = new RelationHashMapImpl<Object,Object>();
		Iterable<Object> unrolling = makeSMDPN(v, error, errorReport, net.initialPlaces(), net.initialProxies(), net.belongsTo(), legacyCopy, net.loopEdges());
		logger.debug(unrolling);
		net.setdElems(unrolling);
		net.setTransitionMap();
		net.setdOwner(net.belongsTo());
		Map<Object,String> labels = new HashMap<Object,String>();
		SMDPNAnnotImpl.printSMDPNtoDot("",net,(Map) labels, new HashSet<Object>(), null, null, null);
		PetriNet.assertUnrolledFreeChoice(net.elements());
		if (error[0])
			throw new IllegalStateException(errorReport[0]);  
		return net;
	}

}
