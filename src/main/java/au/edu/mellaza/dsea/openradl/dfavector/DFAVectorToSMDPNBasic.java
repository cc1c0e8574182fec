package au.edu.mellaza.dsea.openradl.dfavector;

import au.edu.mellaza.dsea.openradl.ADNProperties.PetriNet;
import au.edu.mellaza.dsea.openradl.ADNProperties.PropertyCalculator;
import au.edu.mellaza.dsea.openradl.ADNProperties.SMDPNAnnot;
import au.edu.mellaza.dsea.openradl.ADNProperties.SMDPNAnnotImpl;
import au.edu.mellaza.dsea.openradl.ADNProperties.SMDPNImpl;
import au.edu.mellaza.dsea.openradl.OutParam;
import au.edu.mellaza.dsea.openradl.Relation;
import au.edu.mellaza.dsea.openradl.RelationHashMapImpl;
import au.edu.mellaza.dsea.openradl.automata.DFAModel;
import au.edu.mellaza.dsea.openradl.automata.NFAHelper;
import au.edu.mellaza.dsea.openradl.automata.State;
import au.edu.mellaza.dsea.openradl.automata.Sym;
import au.edu.mellaza.dsea.openradl.automata.Transition;
import au.edu.mellaza.dsea.openradl.graph.BasicRichGraph;
import au.edu.mellaza.dsea.openradl.graph.Edge;
import au.edu.mellaza.dsea.openradl.graph.RichGraph;
import au.edu.mellaza.dsea.openradl.graph.TopologicalOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Builds a Petri net from a vector of DFAs. States become places, and each distinct symbol becomes
 * one action shared by all machines using it. Every DFA transition adds edges from its source
 * state to the action and from the action to its target state. As a calculator it always reports
 * no cached value and returns null.
 */
public class DFAVectorToSMDPNBasic implements PropertyCalculator<Object> {
private static Logger logger=Logger.getLogger(DFAVectorToSMDPNBasic.class);

	@Override
	public boolean cachedValueReady(OutParam<Object> val) {
		return false;
	}

	@Override
	public SMDPNAnnot calcValue() {
		return null;
	}
	public static SMDPNAnnot basicDFAVectorToSMDPN (DFAVector v) {
		return basicDFAVectorToSMDPN (v,null);
	}
	/** origOf for now only untransformed machines
	 */
	static SMDPNAnnot basicDFAVectorToSMDPN (DFAVector v,Relation<DFAModel,DFAModel> origOf) {
		//TODO: clean up -- need smdpn -> dfa-vector source mapping!
		SMDPNAnnot pn = basicDFAVectorToSMDPN (v.allMachines(),v.getName()+"_g",origOf);
		//TODO: 1. is keyset = varset ok now? 
		for (String name : v.getByName().keySet()) {
			// Every name key is related to its machine, so a machine reachable under several names
			// gets several names.
			pn.names().relate((DFAModel) v.getByName().get(name),name); //TODO: canonical(name) //TODO: should be just one name per DFAModel!
		}
		return pn;
	}
	//TODO: move this method into a separate AUT->PN converter...
	@Deprecated
	private static SMDPNAnnot basicDFAVectorToSMDPN
		(List<DFAModel> pMachines, String name, Relation<DFAModel, DFAModel> origOf) {
		List<Object> elements=new ArrayList<Object>();
		Set<State> initialPlaces=new HashSet<State>();
		Relation<DFAModel,Edge> backEdges=new RelationHashMapImpl<DFAModel, Edge>();
		Set<State> finalPlaces=new HashSet<State>();
		Relation<Object, DFAModel> owner = new RelationHashMapImpl<Object,DFAModel>();
		Map<Sym,PetriNet.Action> symAction=new HashMap<Sym,PetriNet.Action>();
		for (DFAModel mptc : pMachines) {
			DFAModel m=mptc;
			if(origOf!=null) {
				// Owner is the original machine, but states and transitions still come from mptc.
				m=origOf.singleInverseRelated(mptc);
			}
			// Only each machine's start state is marked initially.
			initialPlaces.add(mptc.startState());
			for(State s:mptc.states()) {
				owner.relate(s,m);
				elements.add(s);
				if(mptc.finalStates().contains(s)) finalPlaces.add(s);
			}
			State initialProxy=null;
			for(Transition t:NFAHelper.transitions(mptc)) {
				State source=t.fromState();
				State target=t.toState();
				PetriNet.Action a=null;
				Sym inSy=t.symbol();
				// Keyed by the symbol as it appears on the transition, so machines with equal
				// symbols synchronise on one action. An ASym is still keyed by itself, even though
				// its action carries rbaseSym().
				if (symAction.containsKey(inSy)) {
					a=symAction.get(inSy);
				} else {
					Sym outSy=inSy;
					if(inSy instanceof DFAVectorToSMDPNGeneric.ASym) { //TODO: will need for generic?
						DFAVectorToSMDPNGeneric.ASym s=(DFAVectorToSMDPNGeneric.ASym)t.symbol();
						outSy= s.rbaseSym();
					}
					//TODO: avoid using action as Sym!
					//TODO: use sync edge instead of action HERE?
					//TODO: instead store enclosing state in transition...
					//FIXME: the order of involvement in transition should be based on the dependence relation
					int count=1; // distinct occurrences (ASyms) of one base symbol stay distinct actions
					while(symAction.containsValue(new PetriNet.Action(outSy,count))) count++;
					a=new PetriNet.Action(outSy,count); // TODO: use addtl.paramm. in step()
					symAction.put(inSy, a);
				}
				//FIXME: if target has a guard, edge should test it here before attempting transition
				//TODO: introduce Transition(PetriNet.Action a)?
				a.transitions.put(mptc,t);
				logger.debug(a+" "+a.transitions);

				owner.relate(a,m);
				owner.relate(t,m);

				//TODO: tag edge to be the source state contents
				//could restrict dynamically if only one edge out maybe
				Edge e1=new Edge(source,a);
				elements.add(e1);
				// The action is appended again for every transition using it, so elements can list
				// an action more than once.
				elements.add(a);
				// Final places are also collected from each machine's states above, so a final
				// state with no incoming transition is still recorded.
				if(mptc.finalStates().contains(target)) finalPlaces.add(target);
				Edge e2=new Edge(a,target);
				elements.add(e2);
				// Edges returning to a start state are recorded as back edges. The topological
				// order excludes them, so a machine's main loop does not count as a cycle.
				if(mptc.startStates().contains(target)) {
					backEdges.relate(mptc,e2);
				}
				
			}
		}
		RichGraph rg=new BasicRichGraph(new SMDPNImpl(elements,owner) );
		boolean[] hasCycles=new boolean[1];
		Iterable<Object> outElems=TopologicalOrder.getTopologicalOrder(rg,backEdges.codomain(),true,false,hasCycles);
		// Any remaining cycle makes the order meaningless, so insertion order is used instead,
		// each element once.
		if(hasCycles[0]) {
			DFAVectorToSMDPNGeneric.logger.debug("** Warning: contains cycles **");
			outElems = new LinkedHashSet<Object>(elements);
		}
		SMDPNAnnotImpl result= new SMDPNAnnotImpl (
				name, outElems, owner, initialPlaces, null, initialPlaces, finalPlaces, 
				null /* boundedLoop[state/trans->dfamodel] */, // TODO: what to put here: the machine when it's an actual loop?
				backEdges
		);
		return result;
	}
}
