/*
 * Keeps a ken's gates in two sets plus a name-keyed map, and derives super gates, index maps,
 * contract sets and a namespace from them. The gate setters first drop the old gates from the map,
 * then re-add each gate through addPGate or addRGate, which also set this ken as the gate's owner.
 * Super gates, index maps and the abstract machine are computed on first use and stored, so later
 * gate changes are not seen by them. The abstract machine takes this ken's local machines from an
 * ADN, and subclasses extend it by reusing addLocalMachines.
 */
package au.edu.mellaza.dsea.openradl.ADNs;

import au.edu.mellaza.dsea.openradl.GaloisContract;
import au.edu.mellaza.dsea.openradl.Lattice;
import au.edu.mellaza.dsea.openradl.LatticeProductImpl;
import au.edu.mellaza.dsea.openradl.Namespace;
import au.edu.mellaza.dsea.openradl.NamespaceImpl;
import au.edu.mellaza.dsea.openradl.RelationInjective;
import au.edu.mellaza.dsea.openradl.RelationInjectiveHashMapImpl;
import au.edu.mellaza.dsea.openradl.automata.DFAModel;
import au.edu.mellaza.dsea.openradl.dfavector.DFAVector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Assume behaviours and properties are possibly provided.
 * 
 */
public abstract class KenAbstractImpl extends PropertyContainerImpl implements
		Ken {

	private String kenName;

	private Set<GateP> pGates = new HashSet<GateP>();

	private Set<GateR> rGates = new HashSet<GateR>();

	/**
	 * Maps gate names to gates for both sides at once, so a P gate and an R gate with the same
	 * name share one key and the later add wins.
	 */
	private Map<String, Gate> gates = new HashMap<String, Gate>();

	protected GaloisContract contract;

	private DFAVector abstractMachineCached = null;

	private ADN abstractMachineAdn = null;

	private GateR superRGate = null;

	private GateP superPGate = null;

	private RelationInjective<Gate, Integer> rGateIndices;

	private RelationInjective<Gate, Integer> pGateIndices;

	/**
	 * Ken's behaviour specification(s) in certain DSL.
	 */
	private Set<Behaviour> behaviours = new HashSet<Behaviour>();

	/** logging utility */
	private Logger logger = null;

	public KenAbstractImpl() {
		// initialise utility
		logger = Logger.getLogger(getClass().getName());
	}

	public KenAbstractImpl(String name) {
		this();
		kenName = name;
	}

	public KenAbstractImpl(String name, Set<GateP> pGates, Set<GateR> rGates,
			GaloisContract pc) {
		this();
		kenName = name;
		contract = pc;
		setPGates(pGates);
		setRGates(rGates);
	}

	public KenAbstractImpl(String name, Set<GateP> pGates, Set<GateR> rGates) {
		this(name, pGates, rGates, null);
	}

	public String getKenName() {
		return kenName;
	}

	public void setKenName(String kenName) {
		this.kenName = kenName;
	}

	/**
	 * @param gates
	 *            the gates to set
	 */
	public void setGates(Map<String, Gate> gates) {
		this.gates = gates;
	}

	public DFAVector getAbstractMachineCached() {
		return abstractMachineCached;
	}

	public void setAbstractMachineCached(DFAVector abstractMachineCached) {
		this.abstractMachineCached = abstractMachineCached;
	}

	@Override
	public GaloisContract getContract() {
		return contract;
	}

	@Override
	public void setName(String name) {
		this.kenName = name;
	}

	@Override
	public String getName() {
		return kenName;
	}

	public Set<GateP> getPGates() {
		return pGates;
	}

	public Set<GateR> getRGates() {
		return rGates;
	}

	@Override
	public void setPGates(Set<GateP> pgates) {
		for (GateP old : this.pGates) {
			// Removes the name only if it still maps to this very gate, so a same-named gate of
			// the other side that was added later stays reachable.
			if (gates.get(old.getName()) == old) gates.remove(old.getName());
		}
		// A LinkedHashSet keeps insertion order, which getPGateIndices turns into indices 0, 1, 2
		// and so on; a null argument leaves this side empty.
		this.pGates = new LinkedHashSet<GateP>();
		if (pgates == null) return;
		for (GateP gate : pgates) {
			addPGate(gate);
		}
	}

	@Override
	public void addPGate(GateP gate) {
		// Sets this ken as the gate's owner before storing it; a gate whose name is already in the
		// map replaces that entry.
		gate.setKen(this);
		pGates.add(gate);
		gates.put(gate.getName(), gate);
	}

	@Override
	public void setRGates(Set<GateR> rgates) {
		for (GateR old : this.rGates) {
			if (gates.get(old.getName()) == old) gates.remove(old.getName());
		}
		this.rGates = new LinkedHashSet<GateR>();
		if (rgates == null) return;
		for (GateR gate : rgates) {
			addRGate(gate);
		}
	}

	@Override
	public void addRGate(GateR gate) {
		gate.setKen(this);
		rGates.add(gate);
		gates.put(gate.getName(), gate);
	}

	@Override
	public Gate getGate(String name) {
		return gates.get(name);
	}

	@Override
	public GateR getSuperRGate() {
		// Built on first call from the product of every R gate's domain, in set iteration order,
		// with a null bound, and reused after that.
		if (superRGate == null) {
			ArrayList<Lattice> gateLattices = new ArrayList<Lattice>();
			for (GateR g : getRGates()) {
				gateLattices.add(g.getDomain());
			}
			superRGate = new GateRBasicImpl("_R", new LatticeProductImpl(
					gateLattices), null);
			superRGate.setKen(this);
		}
		return superRGate;
	}

	@Override
	public GateP getSuperPGate() {
		// Built the same way as getSuperRGate, but over the P gates.
		if (superPGate == null) {
			ArrayList<Lattice> gateLattices = new ArrayList<Lattice>();
			for (GateP g : getPGates()) {
				System.out.println("getPGates " + g.getDomain());
				gateLattices.add(g.getDomain());
			}
			superPGate = new GatePBasicImpl("_P", new LatticeProductImpl(
					gateLattices), null);
			superPGate.setKen(this);
		}
		return superPGate;
	}

	public Gate getSuperGate(Gate g) {
		// Any gate that is not a GateR, including null, is treated as the provided side.
		if (g instanceof GateR) {
			return getSuperRGate();
		} else {
			return getSuperPGate();
		}
	}

	@Override
	public DFAVector getAbstractMachine(ADN adn) {

		// The result is kept for the ADN it was built under; another ADN builds it again.
		if (abstractMachineCached != null && abstractMachineAdn == adn)
			return abstractMachineCached;

		DFAVector resultVector = new DFAVector(getName());

		// add the directly specified state machines for this ken
		addLocalMachines(adn, resultVector);

		abstractMachineCached = resultVector;
		abstractMachineAdn = adn;
		return resultVector;
	}

	public void addLocalMachines(ADN adn, DFAVector resultVector) {
		// Machines listed for this ken in adn.sComps are added; those that are also in syncSComps
		// go in as synchronising machines through addSMachine, and the rest go in through
		// addMachine. A ken with an sComps entry needs a syncSComps entry too, because that lookup
		// is dereferenced directly.
		if (adn.sComps().get(this) != null) {
			for (DFAModel d : adn.sComps().get(this)) {
				if (adn.syncSComps().get(this).contains(d)) {
					resultVector.addSMachine(d);
				} else {
					resultVector.addMachine(d);
				}
			}
		}
	}

	@Override
	public String toString() {
		return kenName;
	}

	@Override
	public void addBehaviour(Behaviour behaviour) {
		if (behaviour != null) {
			this.behaviours.add(behaviour);
		}
	}

	@Override
	public Collection<Behaviour> getBehaviours(String format) {
		// Matches the format case-insensitively and skips behaviours that have no format; a null
		// format matches nothing and gives an empty set.
		Set<Behaviour> result = new HashSet<Behaviour>();
		for (Behaviour item : behaviours) {
			if (item != null && item.getFormat() != null
					&& item.getFormat().equalsIgnoreCase(format)) {
				result.add(item);
			}
		}
		return result;
	}
	
	@Override
	public boolean checkBehaviours(String format) throws Exception {
		// Unlike getBehaviours, this dispatch compares the format case-sensitively, so only
		// exactly "dfa" or "prism" reach a checker; any other format, or no matching behaviours,
		// yields false.
		boolean result = false;
		Collection<Behaviour> behaviours = getBehaviours(format);
		if (behaviours != null && !behaviours.isEmpty()) {
			if (format.equals("dfa")) {
				result = checkDFAs(behaviours);
			}
			if (format.equals("prism")) {
				result = checkModules(behaviours);
			}
		}
		return result;
	}
	
	private boolean checkDFAs(Collection<Behaviour> behaviours) {
		boolean result = false;
		return result;
	}
	
	private boolean checkModules(Collection<Behaviour> behaviours) {
		boolean result = false;
		return result;
	}

	@Override
	public Collection<Behaviour> getAllBehaviours() {
		return this.behaviours;
	}

	@Override
	public RelationInjective<Gate, Integer> getRGateIndices() {
		if (this.rGateIndices == null) {
			this.rGateIndices = new RelationInjectiveHashMapImpl<Gate, Integer>();
			// Indices follow the iteration order of getRGates at the first call; for example,
			// gates added as g1 then g2 get 0 and 1.
			int i = 0;
			for (GateR g : this.getRGates()) {
				this.rGateIndices.relate(g, i);
				i++;
			}
		}
		return this.rGateIndices;
	}

	@Override
	public RelationInjective<Gate, Integer> getPGateIndices() {
		if (this.pGateIndices == null) {
			this.pGateIndices = new RelationInjectiveHashMapImpl<Gate, Integer>();
			int i = 0;
			for (GateP g : this.getPGates()) {
				this.pGateIndices.relate(g, i);
				i++;
			}
		}
		return this.pGateIndices;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Set getRContracts() {
		// Collects each R gate's bound into a set, so gates that share one bound contribute a
		// single entry.
		HashSet result = new HashSet();
		for (Gate g : getRGates()) {
			result.add(g.getBound());
		}
		return result;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Set getPContracts() {
		HashSet result = new HashSet();
		for (Gate g : getPGates()) {
			result.add(g.getBound());
		}
		return result;
	}

	@Override
	public Namespace buildNamespace() {
		// Keys are the ken name alone, then name.gate for each P and R gate, name.format for each
		// behaviour and name.key for each property; for example, a ken k with gate g gives the key
		// k.g. A property whose lookup throws is skipped.
		Namespace result = new NamespaceImpl();
		result.putObject(this.getName(), this);
		for (Gate gate : getPGates()) {
			result.putObject(getName() + '.' + gate.getName(), gate);
		}
		for (Gate gate : getRGates()) {
			result.putObject(getName() + '.' + gate.getName(), gate);
		}
		for (Behaviour item : getAllBehaviours()) {
			result.putObject(getName() + '.' + item.getFormat(), item);
		}

		for (String key : this.getProperties().keySet()) {
			try {
				result.putObject(this.getName() + '.' + key, this.getProperty(key));
			} catch (Exception e) {
				continue;
			}
		}

		return result;
	}
}
