package au.edu.mellaza.dsea.openradl;

import java.util.List;
import java.util.Map;
import java.util.Set;

// TODO consider if a Gate object needs to implement both Namespace and NamedObject

/**
 * Basic interface for simple built in name spaces that map strings to values or
 * collections of values. The values need not be base level, but could, in fact,
 * be recursive namespaces themselves.
 */
public interface Namespace extends Map<String, List<Object>> {

	/**
	 * Each key holds a list, so one name can carry several objects. Map.put replaces the whole
	 * list, while putObject and putObjects append to it.
	 */
	public static final char NAMESPACE_DELIMITER = '.';

	/**
	 * Adds or Associates a named object to the namespace.
	 * 
	 * @param key
	 *            the object key to be used
	 * @param o
	 *            the object to be added or associated to
	 */
	public void putObject(String key, Object o);

	/**
	 * Add a list of objects for a given key
	 * 
	 * @param key
	 *            the key
	 * @param o
	 *            the objects to be added or associated to
	 */
	public void putObjects(String key, List<Object> o);

	/***
	 * Validate contents of namespace
	 * 
	 * @return boolean indicating if namespace is valid
	 */
	public boolean isValid();

	/***
	 * Get collection of error messages from isValid()
	 * 
	 * @return Set containing error messages from last isValid() call
	 */
	public Set<String> getErrorMessages();

}
