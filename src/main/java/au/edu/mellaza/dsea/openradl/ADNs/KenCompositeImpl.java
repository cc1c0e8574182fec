/*
 * Composes a ken from child kens and connector bindings. Its abstract machine for an ADN is built
 * in a fixed order: local machines from the ADN, machines attached through addMachine, a
 * constraint on any child provided symbol not yet mentioned, and then each child's own vector
 * added under the child's name. The result is cached per ADN in this class's own fields.
 * buildNamespace merges the children's namespaces under this ken's name.
 */
package au.edu.mellaza.dsea.openradl.ADNs;

import au.edu.mellaza.dsea.openradl.Namespace;
import au.edu.mellaza.dsea.openradl.ParameterisedContractComposite;
import au.edu.mellaza.dsea.openradl.automata.ALDFA;
import au.edu.mellaza.dsea.openradl.automata.BasicSym;
import au.edu.mellaza.dsea.openradl.automata.CSym;
import au.edu.mellaza.dsea.openradl.automata.DFAModel;
import au.edu.mellaza.dsea.openradl.automata.NFAModel;
import au.edu.mellaza.dsea.openradl.automata.SpecialSym;
import au.edu.mellaza.dsea.openradl.automata.Sym;
import au.edu.mellaza.dsea.openradl.dfavector.DFAVector;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class KenCompositeImpl extends KenAbstractImpl implements KenComposite {

	/** logging utility */
	private Logger logger = Logger.getLogger(KenCompositeImpl.class);

	private Set<Ken> subKens = new HashSet<Ken>();

	private DFAVector abstractMachineCached = null;

	private ADN abstractMachineAdn = null;

	private Set<Binding> connectors = new HashSet<Binding>();
	
	/** machines attached directly to this ken */
	private DFAVector dfas = new DFAVector(this.getName());

	/** no-arg constructor */
	@Deprecated
	public KenCompositeImpl() {
	}

	/** create with just a name */
	public KenCompositeImpl(String name) {
		super(name);
	}

	/** for building under construction naively */
	@Deprecated
	public KenCompositeImpl(String name, Set<GateP> pGates, Set<GateR> rGates,
			Set<Ken> subKens) {
		super(name, pGates, rGates);
		this.setSubKens(subKens);
	}

	/** recommended constructor */
	public KenCompositeImpl(String name, Set<GateR> rGates,
			Set<GateP> pGates, Set<Ken> subKens, Set<Binding> connectors) {
		// This constructor takes rGates before pGates, while super takes pGates first.
		super(name, pGates, rGates);
		this.setSubKens(subKens);
		this.setConnectors(connectors);
		
		contract = new ParameterisedContractComposite(this);

		// export the composite for dot presentation
		ADNDotExporter.export(this);
	}

	public Set<Ken> getSubKens() {
		return subKens;
	}

	@Override
	public Set<Binding> getConnectors() {
		return connectors;
	}
	
	public void setSubKens(Set<Ken> subKens) {
		this.subKens = subKens;
	}

	@Override
	public void setConnectors(Set<Binding> connectors) {
		this.connectors = connectors;
	}
	
	public void addSubKen(Ken subKen) {
		if (subKen != null) {
			this.subKens.add(subKen);
		}
	}
	
	public void addConnector(Binding connector) {
		if (connector != null) {
			this.connectors.add(connector);
		}
	}

	@Override
	public DFAVector getAbstractMachine(ADN adn) {
		if (abstractMachineCached != null && abstractMachineAdn == adn)
			return abstractMachineCached;

		DFAVector resultVector = new DFAVector(getName());

		addLocalMachines(adn, resultVector);
		// Order matters here: addUnusedPSymsConstraint inspects only the machines already in
		// resultVector, so the children's machines must come after it or every child symbol would
		// count as used.
		for (DFAModel m : dfas.allMachines()) {
			resultVector.add(m);
		}
		// add constraint preventing unused provided syms
		addUnusedPSymsConstraint(adn, resultVector);

		// for each child
		addSubKenMachines(adn, resultVector);

		abstractMachineCached = resultVector;
		abstractMachineAdn = adn;
		return resultVector;
	}

	public void addUnusedPSymsConstraint(ADN adn, DFAVector resultVector) {
		// constrain against unused provided syms-potentially restrict alphabet of children
		List<Sym> unusedProvidedSyms = new ArrayList<Sym>();
		// For each symbol s in each child's P-gate protocol, t is the child-prefixed form; for
		// example, child a and symbol s give the CSym of a and s. t counts as used when any
		// machine already in resultVector has a symbol equal to t after trailing special parts are
		// stripped. Each P gate needs a protocol in adn.getProtocols.
		for (Ken subKen : this.getSubKens()) {
			for (GateP g : subKen.getPGates()) {
				NFAModel gp = adn.getProtocols().get(g);

				for (Sym s : gp.alphabet()) {

					Sym t = new CSym(new BasicSym(subKen.getName()),
							stripTrailingSpecial(s));

					// check if t in result vector
					boolean contains = false;
					machine_loop: for (DFAModel m : resultVector.allMachines()) {
						for (Sym u : m.alphabet()) {
							Sym v = stripTrailingSpecial(u);
							logger.debug(s + " " + t + " - " + u + " " + v);
							if (t.equals(v)) {
								logger.debug("contains");
								contains = true;
							}
						}
						if (contains) {
							break machine_loop;
						}
					}

					// if not contains, add to suppression list
					if (!contains) {
						logger.debug("Unused provided sym " + subKen.getName()
								+ ' ' + g.getName() + ' ' + s);

						// The symbols are kept in a List, so one symbol found unused through two
						// gates is listed twice.
						unusedProvidedSyms.add(t);
					}
				}
			}
		}

		if (!unusedProvidedSyms.isEmpty()) {
			// add suppression list
			ALDFA constrainUnused = ALDFA.seq();

			// All unused symbols go into one automaton from ALDFA.seq(), which is added as a
			// synchronising machine; nothing is added when every symbol is used.
			constrainUnused.modAddSymbols(unusedProvidedSyms);

			resultVector.addSMachine(constrainUnused);
		}
	}

	public void addSubKenMachines(ADN adn, DFAVector resultVector) {
		for (Ken subKen : this.getSubKens()) {
			addSubKenMachines(adn, resultVector, subKen);
		}
	}

	/**
	 * add a machine to the Ken-specification state machine vector
	 */
	public void addMachine(DFAModel machine) {
		if (dfas == null) {
			dfas = new DFAVector(this.getKenName());
		}
		dfas.add(machine);
	}

	@Override
	public Namespace buildNamespace() {
		Namespace result = super.buildNamespace();

		for (Ken ken : getSubKens()) {
			Namespace kenspace = ken.buildNamespace();
			for (String key : kenspace.keySet()) {
				// Child keys are re-prefixed with this ken's name; for example, key b.g from child
				// b becomes p.b.g under parent p.
				result.putObjects(this.getName() + '.' + key,
						kenspace.get(key));
			}
		}

		for (Binding binding : getConnectors()) {
			result.putObject(getName() + '.' + binding.getName(), binding);
		}
		return result;
	}

	private Sym stripTrailingSpecial(Sym s) {
		// Only a CSym with more than one part and a SpecialSym as its last part is shortened by
		// CSym.removeFinal; a single-part CSym or any other Sym is returned unchanged.
		if (s instanceof CSym) {
			CSym c = (CSym) s;
			if (c.syms.size() > 1 && c.syms.get(c.syms.size() - 1) instanceof SpecialSym) {
				return CSym.removeFinal(c);
			}
		}
		return s;
	}

	private void addSubKenMachines(ADN adn, DFAVector resultVector, Ken subKen) {
		// The child's vector comes from its own getAbstractMachine, so grandchildren are included
		// recursively and each child's per-ADN cache is reused. The vector is merged using the
		// child's name as prefix.
		Sym prefix = new BasicSym(subKen.getName());

		// get DFA for sub-machine with disjoint syms
		DFAVector subNet = subKen.getAbstractMachine(adn);
		// add to larger DFA
		resultVector.addVector(prefix.toString(), subNet);
	}
}
