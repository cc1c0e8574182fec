package au.edu.mellaza.dsea.openradl.ADNs;

import au.edu.mellaza.dsea.openradl.GaloisContract;

/**
 * Binding is a Guarded connection
 */
public interface Binding extends PropertyContainer {
	
	public String getName();

	public Gate getSource();

	public Gate getTarget();

	public GaloisContract getTranslation(); // possibly null, for same level
											// connections

	// mutator
	public void setName(String name);

	// mutator
	public void setSource(Gate e);

	// mutator
	public void setTarget(Gate e);
	
	/**
	 * In BindingImpl these two are complements, decided by whether both gates share a kind.
	 */
	public boolean isBinding();
	
	public boolean isMapping();

}
