/*
 * Holds a net whose elements are owned by DFA models, annotated with initial places, final places
 * (the loop-exit set), initial proxies, loop edges and model names, and writes such nets as
 * Graphviz dot files. printSMDPNtoDot drives the output: it opens the file, writes header and
 * defaults, then per-machine label nodes, initial places, the remaining places and transitions,
 * final places and, when an edge leads back into an initial place, dashed proxy copies of the
 * initial places. Each net element is written by printNetObjectToDot. Colours come from
 * netPrintAssignColour, which gives each DFA model an HSV string from static cursors reset at the
 * start of every print. A map of DisjointSet classes decides which places are drawn, which flows
 * are folded and which are deduplicated; canonicalElem and getEquivs read that map.
 */
package au.edu.mellaza.dsea.openradl.ADNProperties;

import au.edu.mellaza.dsea.openradl.ASTHelper;
import au.edu.mellaza.dsea.openradl.CollectionsHelper;
import au.edu.mellaza.dsea.openradl.FileUtils;
import au.edu.mellaza.dsea.openradl.Pair;
import au.edu.mellaza.dsea.openradl.Relation;
import au.edu.mellaza.dsea.openradl.RelationHashMapImpl;
import au.edu.mellaza.dsea.openradl.RelationInjective;
import au.edu.mellaza.dsea.openradl.RelationInjectiveHashMapImpl;
import au.edu.mellaza.dsea.openradl.automata.DFAModel;
import au.edu.mellaza.dsea.openradl.automata.State;
import au.edu.mellaza.dsea.openradl.graph.BasicRichGraph;
import au.edu.mellaza.dsea.openradl.graph.Edge;
import au.edu.mellaza.dsea.openradl.graph.GraphView;
import au.edu.mellaza.dsea.openradl.graph.RichGraph;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 *  Represents parts of an abstract design net
 *  and contains annotations relating
 *  places to machine-instances and
 *  transitions to machine-labels.
 */
public class SMDPNAnnotImpl extends SMDPNImpl implements SMDPNAnnot {

	private static Logger logger = Logger.getLogger(SMDPNAnnotImpl.class);
	
	
	private static boolean printNetSymsAsLabels = false;
	/**
	 * Static switches that apply to every net printed in the process; with the header or footer
	 * switch off, the output lacks the digraph opening or closing brace and is not a complete
	 * digraph on its own.
	 */
	private static boolean printNetFooter=true;
	private static boolean printNetHeader=true;

	/**
	 * HSV colour cursors shared by all calls to netPrintAssignColour; they stay null until
	 * printSMDPNtoDot sets them, and unboxing null there throws NullPointerException.
	 */
	private static Double nextVal;

	private static Double nextHue;

	private static Double nextSat;

	/**
	 * Configuration key handed to FileUtils.fromConfig when no output file is given.
	 */
	private static String outputkey="output.path";


	/**
	 * The short constructor keeps these empty defaults; the long one replaces them with the
	 * caller's objects by reference, so later changes by the caller are seen here.
	 */
	private Set<State> initialPlaces = new HashSet<State>();
	private Set<State> loopExits = new HashSet<State>();
	private Map<Object, Object> initialProxies = new HashMap<Object, Object>();
	private Relation<DFAModel, Edge> loopEdges = 
		new RelationHashMapImpl<DFAModel, Edge>();
	
	/**
	 * Leaves the name and annotations at their defaults and skips the null-name and owner checks
	 * of the long constructor.
	 */
	public SMDPNAnnotImpl(Iterable<Object> elems, Relation<Object, DFAModel> dfaOwner) {
		super(elems, dfaOwner);
	}

	public SMDPNAnnotImpl(String name, Iterable<Object> elems, Relation<Object, DFAModel> dfaOwner, 
			Set<State> initialPlaces, Map<Object, Object> initialProxies, 
			Set loopEntries, Set<State> loopExits, 
			Set<DFAModel> syncLocs, Relation<DFAModel, Edge> loopEdges) {
		super(elems, dfaOwner);
		setName(name);
		this.initialPlaces = initialPlaces;
		this.initialProxies  = initialProxies;
		this.loopExits = loopExits;

		this.loopEdges  = loopEdges; // relation of DFAModels and Edges
		// Fails fast without a name, since printSMDPNtoDot builds its graph label and default file
		// name from it.
		if (this.getName() == null) {
			throw new IllegalStateException();
		}

		// Printing reads belongsTo().codomain() for colours and machine counts, so a net without
		// an owner relation is rejected here.
		if (this.belongsTo() == null) {
			throw new IllegalStateException();
		}

	}


	public static boolean isPrintNetFooter() {
		return printNetFooter;
	}


	public static void setPrintNetFooter(boolean printNetFooter) {
		SMDPNAnnotImpl.printNetFooter = printNetFooter;
	}


	public static boolean isPrintNetHeader() {
		return printNetHeader;
	}


	public static void setPrintNetHeader(boolean printNetHeader) {
		SMDPNAnnotImpl.printNetHeader = printNetHeader;
	}


	public static void setPrintNetSymsAsLabels(boolean printNetSymsAsLabels) {
		SMDPNAnnotImpl.printNetSymsAsLabels = printNetSymsAsLabels;
	}


	public static boolean isPrintNetSymsAsLabels() {
		return printNetSymsAsLabels;
	}



	public static Double getNextVal() {
		return nextVal;
	}


	public static void setNextVal(Double nextVal) {
		SMDPNAnnotImpl.nextVal = nextVal;
	}


	public static Double getNextHue() {
		return nextHue;
	}


	public static void setNextHue(Double nextHue) {
		SMDPNAnnotImpl.nextHue = nextHue;
	}


	public static Double getNextSat() {
		return nextSat;
	}


	public static void setNextSat(Double nextSat) {
		SMDPNAnnotImpl.nextSat = nextSat;
	}


	@Override
	public Set<State> initialPlaces() {
		return initialPlaces;
	}
	
	public Map<Object, Object> initialProxies() {
		return initialProxies;
	}
		
	/**
	 * Final places are the loop-exit set given at construction; the printer draws them as double
	 * circles, on one rank when PetriNet asks for alignment.
	 */
	@Override
	public Set<State> finalPlaces() {
		return loopExits;
	}
	
	//colours should have different hues
	//nrMachines is max distinct number of machines
	static String netPrintAssignColour(DFAModel v, 
			Map<DFAModel, String> groupColours, int nrMachines) {
		// Memoised per model: a model already in groupColours keeps its string, otherwise the
		// cursors advance and the new string is stored. Hue steps by 1/nrMachines, so with
		// nrMachines 4 and hue reset to 0.0 the first three new models get hues 0.25, 0.5 and
		// 0.75.
		if (!groupColours.containsKey(v)) {
			nextHue = nextHue + 1.0/nrMachines;

			//nonidentical
			nextSat = (nextSat+0.255) % 0.5 + 0.5; 
			// Saturation stays in [0.5, 1.0) and value in [0.35, 0.85) by taking the shifted
			// cursor modulo 0.5; e.g. saturation 0.3 becomes (0.555 % 0.5) + 0.5 = 0.555, and
			// value 0.3 becomes (0.621 % 0.5) + 0.35 = 0.471.
			nextVal = (nextVal+0.321) % 0.5 + 0.35;

			String hue = Double.toString(nextHue);
			String sat = Double.toString(nextSat);
			String val = Double.toString(nextVal);
			// Comma-separated hue, saturation and value, which Graphviz reads as an HSV colour
			// once quoted.
			String result = hue + "," + sat + "," + val;
			groupColours.put(v, result);
		}
		return groupColours.get(v);
	}	

	
	/**
	 * No extra adjacencies and nothing suppressed; a null outFile is resolved from configuration
	 * by printSMDPNtoDot.
	 */
	public void printToDot(String label,  Map<Object, Object> labels, Set<Object> onCriticalPath, File outFile) {
		printSMDPNtoDot(label, this, labels,onCriticalPath, outFile, null, null);
	}

	/**
	 * A null dontPrint set means every element is printed.
	 */
	private static boolean enabled(Object o, Set dontPrint) {
		if (dontPrint == null) {
			return true;
		} else {
			return !dontPrint.contains(o);
		}
	}
	
	//prints the net in dot format; does not assume that component ownership
	//is a bijection. Places with multiple owners are drawn without machine colours.
	@Deprecated
	public static void printSMDPNtoDot(String label, 
			SMDPNAnnot n, Map<Object, Object> labels, Set<Object> onCriticalPath, File outFile, Relation extraAdj, 
			Set dontPrint) {

		// Elements without an entry here count as their own one-element class in getEquivs and
		// canonicalElem.
		Map<Object, DisjointSet> equivElems = new HashMap<Object, DisjointSet>(); 
		Set<Object> placesSuppressed = new HashSet<Object>();

		RichGraph rg = new BasicRichGraph<Object,Object>(n);
		Set<Object> simplePlaces = new HashSet<Object>();

		// Flows already written, keyed by drawn source and target, shared by every printing pass
		// below so parallel flows between the same drawn nodes appear once.
		Set<Pair<Object, Object>> flowsPrinted = new HashSet<Pair<Object, Object>>();

		if (n == null) {
			throw new IllegalStateException();
		}

		if (n.getName() == null) {
			throw new IllegalStateException();
		}

		// Name alone for a null or empty label, else name_label, then _pn appended; e.g. name net
		// and label x give net_x_pn, and net_x_pn.dot when outFile is null.
		if (label == null || label.equals("")) {
			label	= n.getName();
		} else {

			label = n.getName() + "_" + label;
		} 
		label = label +  "_" + "pn";

		Set<DFAModel> cod = n.belongsTo().codomain();
		if (cod == null) {
			throw new IllegalStateException();
		}

		int nrMachines =n.belongsTo().codomain().size();
		// Hue restarts at 0 so hues spread by model count, while saturation and value start at
		// random points, so colours differ between runs.
		nextHue = 0.0;
		nextSat = Math.random();
		nextVal = Math.random();

		Map<DFAModel, String> colour = new HashMap<DFAModel, String>();


		if (outFile == null) {
			outFile = FileUtils.fromConfig(outputkey, label+"." + "dot");
		}

		// Set when any net edge targets an initial place; then proxies of the initial places are
		// drawn, and such edges point at them because the edge printer uses the proxy id for
		// initial-place targets.
		boolean hasCycles = false;

		PrintWriter sw = null;
		try {
			sw = new PrintWriter(outFile);


			// netEnum fixes the print order of the main pass; netElems only answers membership for
			// the extra adjacencies.
			ArrayList<Object> netEnum = new ArrayList<Object>();
			Set netElems = new HashSet();
			for (Object o: n.elements()){
				GraphView.EdgeDef e = new GraphView.EdgeDef();
				if (n.isEdge(o, e)) {
					if (n.initialPlaces().contains(e.target)) {
						hasCycles = true;
					}
				}
				netEnum.add(o);
				netElems.add(o);
			}

			//extra adjacencies
			if (extraAdj != null) {
				// Each related pair of extraAdj becomes a new Edge, and ends that are not net
				// elements are added too, so they are enumerated in the main pass after the net's
				// own elements.
				for (Object o: extraAdj.domain()) {
					for (Object o2: extraAdj.related(o)) {
						netEnum.add(new Edge(o, o2));
						if (!netElems.contains(o)) {
							netEnum.add(o);
						}
						if (!netElems.contains(o2)) {
							netEnum.add(o2);
						}
					}
				}
			}

			//find places to collapse
			findSimplification(n, equivElems, rg, simplePlaces);


			if (printNetHeader) {
				printNetHeader(label, sw);
			}

			// Defaults follow the header so they sit inside the digraph body.
			printDotEdgeDefaults(sw);
			printDotNodeDefaults(sw);

			//one label node per machine of an initial place
			for (Object o: n.initialPlaces()) {
				if (enabled(o, dontPrint)) {
					// The label node id is the model's GUID, so several initial places of one
					// model repeat the same id, which dot treats as one node.
					String machineColour = "\"" + netPrintAssignColour(n.location(o), colour, nrMachines) + "\"";
					sw.println("//label");
					sw.println("\"" + ASTHelper.GUID(n.location(o)) + "\" [ shape=none group=\"" + n.location(o).toString() + "\" label=\"" + n.location(o).name() + "\" " + 
							"fontcolor=" + machineColour + " " + "]");
				}
			}

			//initial places
			Map<DFAModel, Object> initialPlace = new HashMap<DFAModel, Object>();
			for (Object o: n.initialPlaces()) {
				if (enabled(o, dontPrint)) {
					printNetObjectToDot(sw, o,  labels, n, rg, true, false, colour, onCriticalPath, false, equivElems, 
							placesSuppressed, flowsPrinted, null);
					initialPlace.put(n.location(o), o);
				}
			}

			
			//join initial places to their machine label nodes
			for(Object o: n.initialPlaces()){
				if (enabled(o, dontPrint)) {
					// The canonical element's id makes the invisible edge reach the node actually
					// drawn; transparent colour and north ports keep the label above its initial
					// place without a visible arrow.
					String placeId = PetriNet.netElementID(canonicalElem(equivElems, o), false);
					sw.println("\"" + ASTHelper.GUID(n.location(o)) + "\" -> \"" + 
							placeId + "\"");
					sw.println("  [ color=transparent headport=n tailport=n ]");
				}
			}

			//places and transitions, skipping simple places
			for (Object o: netEnum) {
				// Initial and final places are skipped because their own passes set isInitial or
				// isExit; passing simplePlaces lets the printer drop simple places and fold the
				// flows through them.
				if (enabled(o, dontPrint) && !(n.initialPlaces().contains(o) || n.finalPlaces().contains(o))) {
					printNetObjectToDot(sw, o, labels, n, rg, false, false, colour, onCriticalPath, false, equivElems, 
							placesSuppressed, flowsPrinted, simplePlaces);	
				}	
			} 

			//group: ensure terminal nodes go at bottom rank
			if (PetriNet.isPrintToDotAlignFinalPlaces()) {
				sw.println("  { rank = same; ");
			}

			for(Object o: n.finalPlaces()){
				if (enabled(o, dontPrint)) {
					// A place that is both initial and final was already drawn as initial.
					if (!n.initialPlaces().contains(o)) {
						printNetObjectToDot(sw, o, labels, n, rg, false, true, colour, onCriticalPath, false, equivElems, 
								placesSuppressed, flowsPrinted, null);
					}
				}
			}


			//if edges lead back into initial places, print proxies of the initial places
			if (hasCycles) {
				for (Object o: n.initialPlaces()) {
					if (enabled(o, dontPrint)) {
						// isInitialProxy selects the proxy id and a dashed circle, so each initial
						// place appears again at the bottom, inside the final-place rank when
						// aligned.
						printNetObjectToDot(sw, o,  labels, n, rg, false, true, colour, onCriticalPath, true, equivElems, 
								placesSuppressed, flowsPrinted, null);
					}
				}
			}

			if (PetriNet.isPrintToDotAlignFinalPlaces()) {
				sw.println("  } // end final place rank");
			}
			
			//closing
			if (printNetFooter) {
				sw.println("} // digraph");
			}
		} catch (FileNotFoundException ex) {
			// An unopenable file surfaces as IllegalStateException with the original message; the
			// finally block closes the writer on both paths.
			throw new IllegalStateException(ex.getMessage());
		}
		finally {
			if (sw != null) {
				sw.close();
			}
		}

	}


	public static void findSimplification(SMDPNAnnot n, Map<Object, DisjointSet> equivs, RichGraph rg, Set<Object> simplePlaces) {
		Map<Pair<Object, Object>, Set<Object>> edgeEquivs = new HashMap<Pair<Object, Object>, Set<Object>>();
		Map<Set<Object>, Set<Object>> idPreEquivs = new HashMap<Set<Object>, Set<Object>>();
		Map<Set<Object>, Set<Object>> idPostEquivs = new HashMap<Set<Object>, Set<Object>>();
	}

	/**
	 * Groups edges whose ends, after replacing places by their canonical elements, form the same
	 * pair, and unites each edge with every edge already in its group. Place classes must already
	 * be in equivs for edges between merged places to share a group. Each edge gets a fresh
	 * singleton, replacing any earlier entry.
	 */
	private static void removeSimple(SMDPNAnnot n, Map<Object, DisjointSet> equivs, RichGraph rg,
			Map<Pair<Object, Object>, Set<Object>> edgeEquivs) {
		GraphView.EdgeDef eDef = new GraphView.EdgeDef();
		for (Object e: rg.elements()) {
			if (n.isEdge(e, eDef)) {
				DisjointSet s = new DisjointSet(e);
				equivs.put(e, s);
				//we should preferentially use canonical elements


				Object sourceP = eDef.source;
				Object targetP = eDef.target;

				if (n.isPlace(sourceP)) { 
					sourceP = canonicalElem(equivs, sourceP);
				}
				if (n.isPlace(targetP)) { 
					targetP = canonicalElem(equivs, targetP);
				}

				Pair pair = new Pair(sourceP, targetP);
				if (!edgeEquivs.containsKey(pair)) {
					edgeEquivs.put(pair, new HashSet<Object>());
				}
				Set<Object> eEquivs = edgeEquivs.get(pair);
				
				eEquivs.add(e);
				// The group includes e itself, so s is also united with its own set; e.g. edges e1
				// and e2 both from canonical place p to transition t end in one class.
				for (Object preeq: eEquivs) {
					s.unite(equivs.get(preeq)); //all pre-equivalents get joined to current edge	
				}
				
				
			}
		}
	}


	/**
	 * Merge equivalent places: places with the same pre- and post-sets
	 * are joined. Places with a single predecessor and a single successor
	 * are recorded as simple places.
	 */
	private static void mergeEquivalent(SMDPNAnnot n,
			Map<Object, DisjointSet> equivs,
			RichGraph rg, 
			Set<Object> simplePlaces, 
			Map<Set<Object>, Set<Object>> idPreEquivs,
			Map<Set<Object>, Set<Object>> idPostEquivs) {

		// Each place gets a fresh singleton class; initial and final places stay singletons, as
		// only other places are compared.
		GraphView.EdgeDef eDef = new GraphView.EdgeDef();

		for (Object p: rg.elements()) {
			if (n.isPlace(p)) {
				DisjointSet s = new DisjointSet(p);
				equivs.put(p,s);
				
				if (!(n.initialPlaces().contains(p) || n.finalPlaces().contains(p))) {
					Set<Object> preSet = new HashSet<Object>();
					Set<Object> postSet = new HashSet<Object>();

					// assertEdge fills eDef for each in-edge and out-edge, giving the sources as
					// pre-set and targets as post-set.
					for (Object e: rg.inEdges(p)) {
						rg.assertEdge(e, eDef);
						preSet.add(eDef.source);
					}

					for (Object e: rg.outEdges(p)) {
						rg.assertEdge(e, eDef);
						postSet.add(eDef.target);
					}

					//sinks and sources are skipped
					if (!(preSet.isEmpty() || postSet.isEmpty() )) {
						// Exactly one predecessor and one successor makes a place simple, so the
						// printer folds it into the flow between them.
						if  (preSet.size() == 1 && postSet.size() == 1) {
							simplePlaces.add(p);
						}

						// Pre-sets and post-sets serve as hash keys, so equal sets built for
						// different places reach the same group.
						if (!idPreEquivs.containsKey(preSet)) {
							HashSet<Object> es = new HashSet<Object>();
							idPreEquivs.put(preSet, es);
						}
						Set<Object> preEquivs = idPreEquivs.get(preSet);
						preEquivs.add(p);

						if (!idPostEquivs.containsKey(postSet)) {
							HashSet<Object> es = new HashSet<Object>();
							idPostEquivs.put(postSet, es);
						}
						Set<Object> postEquivs = idPostEquivs.get(postSet);
						postEquivs.add(p);

						// A place joins only earlier places found in both groups; e.g. p1 and p2
						// with pre-set {t1} and post-set {t2} share a class, while p3 with pre-set
						// {t1} and post-set {t3} stays apart.
						for (Object preeq : preEquivs) {
							if (postEquivs.contains(preeq)) {
								s.unite(equivs.get(preeq)); //all pre- and post-equivalents get joined to current place
							}
						}
					}
				}

			}

		}

		//places starting from the entry node and
		//places ending at the exit node are exempt
	}


	private static void printDotNodeDefaults(PrintWriter sw) {
		sw.println("node [ width=0.01 height=0.01 color=black margin=0.01,0.01 fontsize=12 fontname=Helvetica ]");
	}

	private static void printDotEdgeDefaults(PrintWriter sw) {
		sw.println("edge [");
		sw.println("width=\"0.1\"");
		sw.println("height=\"0.1\"");
		sw.println("label=\"\"");
		sw.println("]");
	}

	private static  void printNetHeader(String label, PrintWriter sw) {
		sw.println("digraph \"" + label + "\" {");	
		sw.println("        graph [");
		sw.println("//fontsize = 12");
		sw.println("fontname=Helvetica");
		sw.println("fontcolor = \"black\"");
		sw.println("//truecolor");
		sw.println("bgcolor=transparent");
		sw.println("color = \"black\"");
		sw.println("nodesep = \".1\"");
		sw.println(" ranksep = \"0.05\"");
		sw.println("]");
	}

	private static void printNetObjectToDot(PrintWriter sw, Object o, 
			Map<Object, Object> labels, SMDPNAnnot net, RichGraph rg, 
			boolean isInitial, boolean isExit, Map<DFAModel, String> groupColour, 
			Set<Object> onCriticalPath, boolean isInitialProxy, Map<Object, DisjointSet> equivElems,
			Set<Object> placesSuppressed,  Set<Pair<Object, Object>> flowsPrinted, 
			Set<Object> simplePlaces
	) {


		//printed form of the net object, before simplification
		Set<Object> oEquivs = getEquivs(o, equivElems);

		// Same machine count printSMDPNtoDot uses, so the hue step matches.
		int nrMachines = net.belongsTo().codomain().size();


		GraphView.EdgeDef e = new GraphView.EdgeDef();


		//if equivalence: then print node if it is canonical element


		if (simplePlaces != null) {
			// Simple places are never drawn when simplePlaces is given; flows through them become
			// single edges.
			if (simplePlaces.contains(o)) {
				return;
			}
		}

		//info for edge <x,y>: x -> y
		if (net.isEdge(o, e)) {
			String other = "";
			if (onCriticalPath != null) {
				// Bold only when both ends are on the critical path.
				if (onCriticalPath.contains(e.source) && onCriticalPath.contains(e.target)) {
					other = other + " " + "style=bold" + " ";
				} 
			}


			Object source = e.source;
			Object target = e.target;

			//if simple place, put id in description and avoid it
			if (net.isPlace(source)) {
				// An edge leaving a simple place is dropped; its successor is reached by the
				// redirected edge entering that place.
				if (simplePlaces != null) {
					if (simplePlaces.contains(source)) {
						return;
					} 
				}
				source = canonicalElem(equivElems, source);
			}


			//determine machine owners of the equivalence components

			Set<DFAModel> sourceLocs = new HashSet<DFAModel>();
			Set<DFAModel> targetLocs = new HashSet<DFAModel>();

			//source
			for (Object se: getEquivs(source, equivElems)) {
				// Owners are gathered over each end's whole class, since merged places may belong
				// to several models.
				sourceLocs.addAll(net.belongsTo().related(se));
			}

			//target
			for (Object te: getEquivs(target, equivElems)) {
				targetLocs.addAll(net.belongsTo().related(te));
			}


			Set<DFAModel> locs = sourceLocs; 
			// retainAll alters sourceLocs itself; a source owned by {A,B} and a target owned by
			// {B} leave locs as {B}.
			locs.retainAll(targetLocs); //intersection of sets

			if (net.isPlace(target)) {
				target = canonicalElem(equivElems, target);
				if (simplePlaces != null) {
					// For an edge into simple place p, the target becomes the end of p's only
					// out-edge and the edge is labelled with the GUIDs of the edge's class; t1 ->
					// p -> t2 is drawn as one edge t1 -> t2.
					if (simplePlaces.contains(target)) {
						GraphView.EdgeDef e2 = new GraphView.EdgeDef();
						rg.assertEdge(rg.outEdges(target).iterator().next(), e2);


						String label = "";		
						boolean first = true;
						for (Object eqP: getEquivs(o, equivElems)) {
							if (first) {
								first = false;
								label = label +  ASTHelper.GUID(eqP).toString();
							} else {
								label = label + " " + ASTHelper.GUID(eqP).toString();
							}
						}
						label = "\"" + "(" + label + ")" + "\"";
						other = other + " label="+label;


						target = e2.target;
						other = other + " " + "fontsize=5" + " ";

					} 
				}
			}

			//print each flow only once
			Pair p = new Pair(source, target);

			// Deduplication comes after canonicalising and redirecting, so flows that end with the
			// same drawn ends print once.
			if (flowsPrinted.contains(p)) {
				return;
			}
			flowsPrinted.add(p);




			String sourceLabel = PetriNet.netElementID(source, false);
			// An edge into an initial place targets the proxy id, which the hasCycles pass draws.
			String sinkLabel = PetriNet.netElementID(target, net.initialPlaces().contains(target));


			String otherColors = "";
			String compColor = "";


			// Each shared owner appends a colon and its colour, a Graphviz colour list drawn as
			// parallel lines; two owners give ":hA,sA,vA:hB,sB,vB", and none gives an empty
			// colour.
			for(DFAModel d: locs) {
				String nextCol = netPrintAssignColour(d, groupColour, nrMachines);
				otherColors= otherColors + ":" + nextCol;
			}

			String color = "\"" + compColor + otherColors+ "\"";
			other = other + " color=" + color + " ";


			sw.println(sourceLabel + " -> " + sinkLabel + " [ arrowhead=\"vee\" arrowsize=\"0.6\" weight=4 "+other+" ]");	
		} else {
			// Node colours apply only with a known location and a class of at most one element;
			// otherwise places and transitions are drawn uncoloured.
			boolean hasSoleOwner = (net.location(o) != null) && (oEquivs.size() <=1) ;
			String nlabel;
			nlabel = ASTHelper.GUID(o).toString() + " " + o.getClass();

			String shape = "ellipse"; //default
			String other="";



			if (net.isTransition(o)) {
				nlabel = net.transitionLabel(o).toString();
				shape = "box";

				if (hasSoleOwner) {
					String colour = "\"" + netPrintAssignColour(net.location(o), groupColour, nrMachines) + "\"";
					other = other + " color=" + colour + " ";
				}
			} else if (net.isPlace(o)) {
				Object canonical = canonicalElem(equivElems, o);
				// Initial places and proxies are always drawn; other places only as the canonical
				// element of their class, labelled by the concatenated GUIDs of all members.
				if (isInitial || isInitialProxy || o ==canonical) {
					nlabel = "";
					for (Object eqP: oEquivs) {
						nlabel = nlabel + ASTHelper.GUID(eqP).toString();
					}

					// Filled double circle for initial places, outlined double circle for exits,
					// small ellipse otherwise; the owner colour goes to fill, outline, or outline
					// and text.
					if (isInitial && !isInitialProxy) {
						shape = "doublecircle";
						other = other  + " fontcolor=white fontsize=7 style=filled ";
						if (hasSoleOwner) {
							String colour = "\"" + netPrintAssignColour(net.location(o), groupColour, nrMachines) + "\"";
							other =other + " fillcolor=" + colour + " ";
						}
					} else {
						if (isExit) {
							shape = "doublecircle";
							other = other  + " fontsize=7 ";	

							if (hasSoleOwner) {
								String colour = "\"" + netPrintAssignColour(net.location(o), groupColour, nrMachines) + "\"";
								other = other + " color=" + colour + " ";
							}

						} else {
							other = other + " fontsize=5 ";

							if (hasSoleOwner) {
								String colour = "\"" + netPrintAssignColour(net.location(o), groupColour, nrMachines) + "\"";
								other = other + " fontcolor=" + colour + " color=" + colour + " ";
							}
						}
					}

					//initial proxy: dashed circle
					if (isInitialProxy) {
						// Overrides the exit style chosen above, since proxies are printed with
						// isExit set as well.
						shape = "circle";
						other = other + " fontsize=7 style=dashed ";
						String colour = "\"" + netPrintAssignColour(net.location(o), groupColour, nrMachines) + "\"";
					}


					// The group attribute matches the label nodes' group, so dot can line up nodes
					// of one model.
					if (net.location(o) != null) {
						other = other + " group=\"" + net.location(o).toString() + "\"";
					}
				} else {
					//non-canonical places are simplified into their paths
					return;

				}
			} else {
				throw new IllegalArgumentException("net contains unknown element kind " + ASTHelper.abbr(o));
			}
			// Extra text follows an escaped newline, so dot shows it on a second line.
			if (labels != null) {
				if (labels.containsKey(o)) {
					nlabel = nlabel + "\\n" + labels.get(o);
				}
			}

			// The proxy flag gives a proxy and its initial place distinct node ids.
			sw.println(PetriNet.netElementID(o, isInitialProxy) +  "[ shape=" + shape
					+ ",label=" + "\"" + nlabel + "\"" + " " +  other + "] ");
		}			
	}

	/**
	 * One-element set of o when it has no class, else every member of its class.
	 */
	private static Set<Object> getEquivs(Object o, Map<Object, DisjointSet> equivElems) {
		Set<Object> oEquivs = CollectionsHelper.set(o);
		if (equivElems.containsKey(o)) {
			oEquivs = equivElems.get(o).equivs();
		}
		return oEquivs;
	}

	/**
	 * Representative of elem's class from canonicalise, or elem itself when it has no class.
	 */
	private static Object canonicalElem(Map<Object, DisjointSet> elemEquivs, Object elem) {
		DisjointSet equivs = elemEquivs.get(elem);
		DisjointSet canonicalise;
		if (equivs != null) {
			canonicalise = equivs.canonicalise();
			return canonicalise.elem;
		} else {
			return elem;
		}
	}

	public Set compLocs() {
		return null;
	}

	@Override
	public Relation<DFAModel, Edge> loopEdges() {
		return loopEdges;
	}

	/**
	 * Injective relation from DFA models to names, empty unless filled through names().
	 */
	private RelationInjective<DFAModel, String> names = new RelationInjectiveHashMapImpl<DFAModel, String>();

	@Override
	public RelationInjective names() {
		return names;
	}

	public SMDPNAnnot cat(SMDPNAnnot n1, SMDPNAnnot n2) {
		return null;
	}

}
