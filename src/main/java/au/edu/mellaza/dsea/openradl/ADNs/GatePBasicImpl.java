/*
 * Gate of provided kind: getKind returns Kind.provided, and the constructors forward name, domain
 * and bound to GateAbstractImpl unchanged.
 */
package au.edu.mellaza.dsea.openradl.ADNs;

import au.edu.mellaza.dsea.openradl.Lattice;

public class GatePBasicImpl extends GateAbstractImpl implements GateP {
		
	@Deprecated
	public GatePBasicImpl() {
	}

	public GatePBasicImpl(String name) {
		super(name);
	}
	
	public GatePBasicImpl(String name, Lattice domain, Object contract) {
		super(name,domain,contract);
	}
		

	@Override
	public Kind getKind() {
		return Kind.provided;
	}
}
