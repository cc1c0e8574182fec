/*
 * Connects a source gate to a target gate, optionally with a GaloisContract and a name. Every
 * constructor goes through setSource and setTarget, which reject null with IllegalStateException,
 * so a constructed binding always has two gates. The contract is null unless the three- or
 * four-argument constructor supplies it. The name stays null until the four-argument constructor
 * or setName sets it.
 */
package au.edu.mellaza.dsea.openradl.ADNs;

import au.edu.mellaza.dsea.openradl.GaloisContract;

/**
 * Implementations of bindings. Source and target must not be null.
 */
public class BindingImpl extends PropertyContainerImpl implements Binding {

	public BindingImpl(Gate source, Gate target) {
		setSource(source);
		setTarget(target);
	}

	public BindingImpl(Gate source, Gate target, GaloisContract contract) {
		this(source, target);
		pContract = contract;
	}

	/**
	 * the most-featured constructor of BindingImpl
	 * 
	 * @param source
	 * @param target
	 * @param contract
	 * @param name
	 */
	public BindingImpl(Gate source, Gate target, GaloisContract contract,
			String name) {
		this(source, target, contract);
		this.name = name;
	}

	private String name;
	private Gate source;
	private Gate target;
	// possibly null, for same level connections
	private GaloisContract pContract;

	public Gate getSource() {
		return source;
	}

	public Gate getTarget() {
		return target;
	}

	@Override
	public void setSource(Gate gate) {
		if (gate == null)
			throw new IllegalStateException();
		this.source = gate;
	}

	@Override
	public void setTarget(Gate gate) {
		if (gate == null)
			throw new IllegalStateException();
		this.target = gate;
	}

	@Override
	public GaloisContract getTranslation() {
		return pContract;
	}

	@Override
	public boolean isBinding() {
		return !isMapping();
	}
	
	@Override
	public boolean isMapping() {
		// Compares the two gates' Kind values: provided to provided, or required to required,
		// counts as a mapping. Provided to required, or the reverse, counts as a binding, since
		// isBinding is the negation of this.
		if (source.getKind() == target.getKind())
			return true;
		else
			return false;
	}
	
	@Override
	public String toString() {
		// Uses each gate's own toString; for GateAbstractImpl gates that prints ken name dot gate
		// name.
		return getSource() + "->" + getTarget();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}
}
