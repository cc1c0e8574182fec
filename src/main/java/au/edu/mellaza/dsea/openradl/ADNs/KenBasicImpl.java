package au.edu.mellaza.dsea.openradl.ADNs;

import au.edu.mellaza.dsea.openradl.GaloisContract;
import au.edu.mellaza.dsea.openradl.automata.DFAModel;
import au.edu.mellaza.dsea.openradl.dfavector.DFAVector;

import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This is a non-refined Ken, to which machines can be attached
 *
 *
 */
public class KenBasicImpl extends KenAbstractImpl {

	/**
	 * This is a sub-vector used to specify the local behaviours
	 */
	private DFAVector dfas = null;

	/** logging utility */
	private Logger logger = Logger.getLogger(KenBasicImpl.class);

	// default constructor
	public KenBasicImpl() {
	}

	/**
	 * constructor
	 */
	public KenBasicImpl(String name) {
		super(name);
		// Debug output only; construction does not depend on it.
		logger.debug(new StringBuilder().append(this.getClass().getSimpleName())
				.append("(").append(name).append(") start!")
				.toString());
		logger.debug(new StringBuilder().append("ken name = ")
				.append(getName()).toString());
	}

	/**
	 * constructor
	 */
	public KenBasicImpl(String name, Set<GateP> pGates, Set<GateR> rGates) {
		// The superclass constructor links every gate to this ken.
		super(name, pGates, rGates);
	}

	/**
	 * constructor
	 */
	public KenBasicImpl(String name, Set<GateP> pGates, Set<GateR> rGates,
			GaloisContract c) {
		super(name, pGates, rGates, c);
	}

	/**
	 * add a machine to the Ken-specification state machine vector
	 */
	public void addMachine(DFAModel machine) {
		// Created on the first add, named after the ken at that moment. getMachines returns null
		// until then.
		if (dfas == null) {
			dfas = new DFAVector(this.getKenName());
		}
		dfas.add(machine);
		logger.debug("DFAModel added to DFAVector.");
	}

	/**
	 * return the root of Ken-specification state machine vector
	 */
	public DFAVector getMachines() {
		return dfas;
	}
}
