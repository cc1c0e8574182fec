/*
 * Extends the composite ken so that, for a given ADN, each connection's binding relation adds
 * handshake machines that pair related symbols. It is built through the four-set constructor, so
 * the connections live in its own field rather than in getConnectors.
 */
package au.edu.mellaza.dsea.openradl.ADNs;

import au.edu.mellaza.dsea.openradl.RelationInjectiveHashMapImpl;
import au.edu.mellaza.dsea.openradl.automata.ALDFA;
import au.edu.mellaza.dsea.openradl.automata.CSym;
import au.edu.mellaza.dsea.openradl.automata.DFAModel;
import au.edu.mellaza.dsea.openradl.automata.Sym;
import au.edu.mellaza.dsea.openradl.dfavector.DFAVector;

import java.util.Set;

import org.apache.log4j.Logger;

public class KenCompositeWiredImpl extends KenCompositeImpl {

	/** logging utility */
	private Logger logger = Logger.getLogger(KenCompositeWiredImpl.class);

	private Set<Binding> connections;

	private DFAVector abstractMachineCached = null;

	private ADN abstractMachineAdn = null;

	public KenCompositeWiredImpl(String name, Set<GateP> pGates,
			Set<GateR> rGates, Set<Ken> subKens, Set<Binding> connections) {

		super(name, pGates, rGates, subKens);
		this.connections = connections;
	}

	@Override
	public DFAVector getAbstractMachine(ADN adn) {

		if (abstractMachineCached != null && abstractMachineAdn == adn)
			return abstractMachineCached;

		DFAVector resultVector = new DFAVector(this.getName());
		addLocalMachines(adn, resultVector);

		// add sync machines for each connection
		addBindingMachines(adn, resultVector);
		// Runs after the binding machines so that symbols they mention count as used, and before
		// the children's vectors, which would otherwise mark every child symbol as used.
		addUnusedPSymsConstraint(adn, resultVector);
		addSubKenMachines(adn, resultVector);

		logger.debug("KenCompositeWiredImpl: returning " + resultVector);
		abstractMachineCached = resultVector;
		abstractMachineAdn = adn;
		return resultVector;
	}

	/**
	 * compose, conjoin each binding map
	 * 
	 * @param adn
	 * @param resultVector
	 */
	private void addBindingMachines(ADN adn, DFAVector resultVector) {

		for (Binding c : connections) {
			logger.debug("KenCompositeWiredImpl: realising connection");

			// Every connection needs a relation in adn.getBindingRelations, or an
			// IllegalStateException is thrown.
			if (!(adn.getBindingRelations().containsKey(c))) {
				throw new IllegalStateException(
						"undefined binding relation for " + c);
			}

			RelationInjectiveHashMapImpl<Sym, Sym> r = (RelationInjectiveHashMapImpl<Sym, Sym>) adn
					.getBindingRelations().get(c);

			for (Sym s : r.domain()) {
				logger.debug("KenCompositeWiredImpl: bind " + s);

				Sym s2 = r.singleRelated(s);

				// For related symbols s and s2, the machine accepts repeats of s begin, s2 begin,
				// s2 end, s end, so each s2 exchange sits inside an s exchange; star also allows
				// zero repeats.
				DFAModel bSync = ALDFA.symSeq(new CSym(s, DFAVector.beginName),
						new CSym(s2, DFAVector.beginName),
						new CSym(s2, DFAVector.endName),
						new CSym(s, DFAVector.endName)).star().minimise();
				resultVector.addSMachine(bSync);
			}
		}
	}
}
