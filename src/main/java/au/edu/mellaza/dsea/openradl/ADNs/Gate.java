/*
 * Declares a port with a name, an owning Ken, a lattice domain, a bound object, an enclosing super
 * gate and a provided or required Kind.
 */
package au.edu.mellaza.dsea.openradl.ADNs;

import au.edu.mellaza.dsea.openradl.Lattice;

/**
 * Gates represents Ports in OpenRADL
 */
public interface Gate extends PropertyContainer {

	public enum Kind {
		provided, required
	}

	/**
	 * Integer codes kept alongside the Kind enum; getKind returns the enum, not these values.
	 */
	public static final int TYPE_REQUIRED = 0;
	public static final int TYPE_PROVIDED = 1;

	public void setName(String name);

	public String getName();

	public Object getBound();

	public Lattice getDomain();

	public Ken getKen();

	public void setKen(Ken k);

	public Gate getSuperGate();

	public Kind getKind();
}
