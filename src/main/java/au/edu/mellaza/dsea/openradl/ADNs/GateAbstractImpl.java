/*
 * Supplies the state shared by gate implementations and leaves getKind to subclasses. The owning
 * ken must be set with setKen before getSuperGate or toString is called, since both dereference
 * it. The first asks the ken for this gate's super gate, and the second prints ken name dot gate
 * name.
 */
package au.edu.mellaza.dsea.openradl.ADNs;

import au.edu.mellaza.dsea.openradl.Lattice;

public abstract class GateAbstractImpl extends PropertyContainerImpl implements
		Gate {

	private String name = "";
	private Ken ken;
	/**
	 * Package-visible, and null unless the three-argument constructor sets them.
	 */
	Object bound;
	Lattice domain;

	/** use as a utility only */
	@Deprecated
	public GateAbstractImpl() {
	}

	public GateAbstractImpl(String name) {
		this.name = name;
	}

	public GateAbstractImpl(String name, Lattice domain, Object contract) {
		this.name = name;
		this.domain = domain;
		this.bound = contract;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public Object getBound() {
		return this.bound;
	}

	@Override
	public Lattice getDomain() {
		return this.domain;
	}

	@Override
	public Ken getKen() {
		return this.ken;
	}

	@Override
	public void setKen(Ken k) {
		this.ken = k;
	}

	@Override
	public Gate getSuperGate() {
		return this.getKen().getSuperGate(this);
	}

	@Override
	public String toString() {
		return getKen().getName() + "." + getName();
	}
}
