/*
 * Holds a net built from a collection of data elements and a relation from elements to their
 * owning automata, and answers Petri-net style queries over them: State objects count as places,
 * PetriNet.Action objects as transitions and Edge objects as arcs. The constructor stores both
 * inputs and then derives the action-to-transition relation by scanning the elements. As a result,
 * actions() reflects the elements present at construction or at the last setTransitionMap call.
 * location resolves an element to its automaton through the owner relation. The two printToPNML
 * methods write the elements as PNML XML, one to a configured file and one to any PrintWriter.
 */
package au.edu.mellaza.dsea.openradl.ADNProperties;

import au.edu.mellaza.dsea.openradl.ASTHelper;
import au.edu.mellaza.dsea.openradl.FileUtils;
import au.edu.mellaza.dsea.openradl.Relation;
import au.edu.mellaza.dsea.openradl.RelationHashMapImpl;
import au.edu.mellaza.dsea.openradl.automata.DFAModel;
import au.edu.mellaza.dsea.openradl.automata.State;
import au.edu.mellaza.dsea.openradl.automata.Sym;
import au.edu.mellaza.dsea.openradl.automata.Transition;
import au.edu.mellaza.dsea.openradl.graph.Edge;
import au.edu.mellaza.dsea.openradl.graph.GraphView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Map;

import org.apache.log4j.Logger;

public class SMDPNImpl implements SMDPN {
	private Logger logger = Logger.getLogger(SMDPNImpl.class);
	/**
	 * represent location information: which element belongs to which automaton
	 */
	private Relation<Object, DFAModel> dOwner;

	/**
	 * Transition map
	 */
	@Override
	public Relation<PetriNet.Action, Transition> actions() {
		return transitions;
	}

	/**
	 * all data elements within this SMDP Net
	 */
	private Iterable<Object> dElems;

	/**
	 * net name, recommended for use with in a larger net structure by naming a subnet
	 */
	private String name = "anonymous";

	/**
	 * configuration key of the output directory
	 */
	private String outputkey = "output.path";

	/**
	 * @param elems
	 *            data elements of the net
	 * @param dfaOwner
	 *            relation between elements and their automata
	 */
	public SMDPNImpl(Iterable<Object> elems, Relation<Object, DFAModel> dfaOwner) {
		dElems = elems;
		dOwner = dfaOwner;
		// Must run after dElems is assigned, because setTransitionMap reads it; with null elements
		// the relation stays empty.
		setTransitionMap();
	}

	/**
	 * deduce the transitions from dataelements
	 */
	public void setTransitionMap() {
		// Starts from a fresh relation on each call, so earlier entries are discarded rather than
		// merged. Only PetriNet.Action elements contribute, and one action with an empty
		// transitions map aborts the whole build with IllegalStateException.
		transitions = new RelationHashMapImpl<PetriNet.Action, Transition>();
		if (dElems != null) {
			for (Object o : dElems) {
				if (o instanceof PetriNet.Action) {
					PetriNet.Action action = (PetriNet.Action) o;
					// The values are the per-automaton transitions of this action, so an action
					// whose map has entries for two automata passes both Transition values to
					// relateAllCod.
					Collection<Transition> values = action.transitions.values();
					if (values == null || values.isEmpty())
						throw new IllegalStateException();
					// !: relate domain to codomain values, not related to values
					transitions.relateAllCod(action, values);
				}
			}
		}
	}

	@Override
	public String getName() {
		return name;
	}

	// mutator
	public void setName(String name) {
		this.name = name;
	}

	/** Transition map, first param is domain, second param is codomain */
	public Relation<PetriNet.Action, Transition> transitions;

	// accessor
	public Relation<Object, DFAModel> getdOwner() {
		return dOwner;
	}

	// mutator
	public void setdOwner(Relation<Object, DFAModel> dOwner) {
		this.dOwner = dOwner;
	}

	// accessor
	public Iterable<Object> getdElems() {
		return dElems;
	}

	// mutator
	public void setdElems(Iterable<Object> dElems) {
		// Replaces the element collection only; the transition relation built earlier is kept
		// until setTransitionMap is called again.
		this.dElems = dElems;
	}

	@Override
	public boolean isPlace(Object o) {
		return o instanceof State;
	}

	@Override
	public boolean isTransition(Object o) {
		return o instanceof PetriNet.Action;
	}

	@Override
	public Sym transitionLabel(Object o) {
		// Precondition: o is a PetriNet.Action, as isTransition checks; any other object makes
		// this cast throw ClassCastException.
		PetriNet.Action action = (PetriNet.Action) o;
		return action.sym;
	}

	@Override
	public boolean isEdge(Object o, GraphView.EdgeDef edef) {
		// Tests whether o is an Edge and, when edef is non-null, copies the edge's source and sink
		// into it as an output parameter; passing null makes this a pure type test.
		if (o instanceof Edge) {
			if (edef != null) {
				Edge e = (Edge) o;
				edef.target = e.sink;
				edef.source = e.source;
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void assertEdge(Object o, GraphView.EdgeDef e) {
		// Fills e just as isEdge does, but throws IllegalStateException for anything that is not
		// an Edge.
		if (!isEdge(o, e)) {
			throw new IllegalStateException();
		}
	}

	@Override
	public Relation<Object, DFAModel> belongsTo() {
		return dOwner;
	}

	/**
	 * the single automaton an element belongs to, or null if none or several
	 */
	@Override
	public DFAModel location(Object o) {
		// Checks domain membership first, then requires exactly one related automaton; for an
		// element related to two automata, rev.size() is 2 and the result is null.
		if (this.dOwner.domainContains(o)) {
			Collection<DFAModel> rev = this.dOwner.related(o);
			if (rev.size() == 1)
				return dOwner.singleRelated(o);
			else
				return null;
		} else
			return null;
	}

	@Override
	public Iterable<Object> elements() {
		return this.dElems;
	}

	@Override
	public Map<DFAModel, Transition> transitions(PetriNet.Action a) {
		return a.transitions;
	}

	@Override
	public void printToPNML(String name) {
		// The file is resolved from the configuration entry named by outputkey, with name plus
		// .xml as the file name. A missing or unwritable path surfaces as IllegalStateException
		// carrying the FileNotFoundException message. The writer is closed in finally either way.
		final File dotFileInfo = FileUtils.fromConfig(outputkey, name
				+ ".xml");

		PrintWriter sw = null;
		try {
			sw = new PrintWriter(dotFileInfo);
			logger.debug("printToPIPE2: vector " + name + " on "
					+ dotFileInfo.toString());
			printToPNML(name, sw);
		} catch (FileNotFoundException ex) {
			throw new IllegalStateException(ex.getMessage());
		} finally {
			if (sw != null)
				sw.close(); // try-with-resource will eliminates this
		}
	}

	public void printToPNML(String name, PrintWriter out) {
		// Opens the document with a fixed net id and type; the caller owns out and is responsible
		// for closing it.
		out.println("<?xml version=\"1.0\" encoding=\"iso-8859-1\"?><pnml><net id=\"Net-One\" type=\"P/T net\">");

		// Each element is tested against all three kinds independently, so an object matching more
		// than one kind is written once per kind. Ids come from ASTHelper.GUID, and arcs name
		// their endpoints by the GUIDs of eDef.source and eDef.target.
		for (Object o : dElems) {
			GraphView.EdgeDef eDef = new GraphView.EdgeDef();
			if (isEdge(o, eDef)) {
				int id = ASTHelper.GUID(o);
				int source = ASTHelper.GUID(eDef.source);
				int target = ASTHelper.GUID(eDef.target);
				out.println("<arc id=\"" + id + "\" source=\"" + source
						+ "\" target=\"" + target + "\">");
				out.println("</arc>");
			}
			if (isPlace(o)) {
				int id = ASTHelper.GUID(o);
				out.println("<place id=\"" + id + "\">");
				// A place has no separate label, so its GUID doubles as its displayed name.
				out.println("<name><value>" + id + "</value></name>");
				out.println("</place>");
			}
			if (isTransition(o)) {
				int id = ASTHelper.GUID(o);
				out.println("<transition id=\"" + id + "\">");
				// Transitions are labelled with the text of their action symbol rather than their
				// GUID.
				String label = transitionLabel(o).toString();
				out.println("<name><value>" + label + "</value></name>");
				out.println("</transition>");
			}
		}

		out.println("</net></pnml>");
	}
}
