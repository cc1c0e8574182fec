package au.edu.mellaza.dsea.openradl.ADNs;

import java.util.Set;

/**
 * A composite ken describing a domain of elements, assembled by type (array
 * or set), with an optional size, value set and label.
 */
public interface KenDomain extends KenComposite {

	/* assembly types */
	static String TYPE_ARRAY = "array";
	/**
	 * Interface fields are implicitly public, static and final.
	 */
	static String TYPE_SET = "set";

	
	/**
	 * Returns the type string given at construction, which need not be one of the constants.
	 */
	public String getAssemblyType();

	public Integer getSize();

	public void setSize(Integer size);
	
	public Set<String> getValues();

	public void setValues(Set<String> values);
	
	public String getLabel();

	public void setLabel(String label);


}
