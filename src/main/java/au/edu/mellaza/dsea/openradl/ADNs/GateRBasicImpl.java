/*
 * Gate of required kind: getKind returns Kind.required, and the constructors forward name, domain
 * and bound to GateAbstractImpl unchanged.
 */
package au.edu.mellaza.dsea.openradl.ADNs;

import au.edu.mellaza.dsea.openradl.Lattice;

public class GateRBasicImpl extends GateAbstractImpl implements GateR {
		
	@Deprecated
	public GateRBasicImpl() {
	}

	public GateRBasicImpl(String name) {
		super(name);
	}
		
	public GateRBasicImpl(String name, Lattice domain, Object contract) {
		super(name,domain,contract);
	}
	

	@Override
	public Kind getKind() {
		return Kind.required;
	}
}
