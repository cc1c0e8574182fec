/*
 * Declares a named component that owns sets of GateR and GateP gates with integer indices, one
 * synthesised super gate per side, a contract, behaviours grouped by format string, and a
 * namespace of its parts. getAbstractMachine turns the component into a DFAVector relative to a
 * given ADN.
 */
package au.edu.mellaza.dsea.openradl.ADNs;

import au.edu.mellaza.dsea.openradl.GaloisContract;
import au.edu.mellaza.dsea.openradl.Namespace;
import au.edu.mellaza.dsea.openradl.RelationInjective;
import au.edu.mellaza.dsea.openradl.dfavector.DFAVector;

import java.util.Collection;
import java.util.Set;

public interface Ken extends PropertyContainer {
	void setName(String name);

	String getName();

	Namespace buildNamespace();

	Set<GateR> getRGates();

	Set<GateP> getPGates();

	RelationInjective<Gate, Integer> getRGateIndices();

	RelationInjective<Gate, Integer> getPGateIndices();

	GateR getSuperRGate();

	GateP getSuperPGate();

	/**
	 * Returns the super gate of the same side as g.
	 */
	Gate getSuperGate(Gate g);

	Gate getGate(String name);

	void setRGates(Set<GateR> gates);

	public void setPGates(Set<GateP> pgates);

	public void addRGate(GateR g);

	public void addPGate(GateP g);

	DFAVector getAbstractMachine(ADN adn);

	Set<Object> getRContracts();

	Set<Object> getPContracts();

	GaloisContract getContract();

	void addBehaviour(Behaviour behaviour);

	Collection<Behaviour> getBehaviours(String format);

	Collection<Behaviour> getAllBehaviours();

	boolean checkBehaviours(String format) throws Exception;

}
