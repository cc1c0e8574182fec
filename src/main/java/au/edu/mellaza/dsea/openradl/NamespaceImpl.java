/*
 * Maps each name to a list of objects in insertion order, where both put helpers append to an
 * existing list instead of replacing it. isValid flags bad and multi-valued keys and records
 * messages that getErrorMessages returns until the next isValid call; toString runs isValid and so
 * replaces those messages.
 */
package au.edu.mellaza.dsea.openradl;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Implements simple Namespace functionality. Extends Java's LinkedHashMap in
 * order to provide hashing direct access to names, while utilising the existing
 * functions of LinkedHashMap.
 */
public class NamespaceImpl extends LinkedHashMap<String, List<Object>> implements Namespace {

	private static final long serialVersionUID = 1L;

	private Logger logger = Logger.getLogger(NamespaceImpl.class);
	private Set<String> errors = new HashSet<String>();

	/**
	 * {@inheritDoc}
	 */
	public void putObject(String key, Object o) {
		List<Object> items = null;
		// An existing key keeps its list, appended in place; a new key gets a LinkedList.
		if (containsKey(key)) {
			items = get(key);
		} else {
			items = new LinkedList<Object>();
		}
		items.add(o);
		super.put(key, items);
	}

	/**
	 * {@inheritDoc}
	 */
	public void putObjects(String key, List<Object> objects) {
		List<Object> olist = null;
		if (containsKey(key)) {
			olist = get(key);
			for (Object o : objects) {
				olist.add(o);
			}
		} else {
			// A new key stores the caller's list itself, not a copy, so later appends under this
			// key also change that list.
			olist = objects;
		}
		super.put(key, olist);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isValid() {
		boolean result = true;
		// A fresh set each call means messages reflect only the latest check.
		errors = new HashSet<String>();
		String error = null;
		for (String key : keySet()) {
			// Any key holding the text "null" fails, e.g. "a.null.b".
			if (key == null || key.contains("null")) {
				error = new String("invalid key[" + key + "] " + getClassesForKey(key));
				errors.add(error);
				result = false;
			}
			// A key holding more than one object counts as a duplicate, e.g. putObject("a", x)
			// twice gives a list of size 2.
			if (hasDuplicates(key)) {
				error = new String("duplicate key[" + key + "] " + getClassesForKey(key));
				errors.add(error);
				result = false;
			}
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Set<String> getErrorMessages() {
		return errors;
	}

	@Override
	public String toString() {
		String newline = System.getProperty("line.separator");
		StringBuilder result = new StringBuilder();

		result.append(newline + "namespace -------------- start!" + newline);
		for (String key : keySet()) {
			for (Object o : get(key)) {
				// One line per object, as key[SimpleClassName].
				result.append(key + "[" + o.getClass().getSimpleName() + "]" + newline);
			}
		}

		if (!isValid()) {
			for (String error : getErrorMessages()) {
				result.append("error: " + error + newline);
			}
		} else {
			result.append("namespace is valid!" + newline);
		}
		result.append("namespace -------------- end!" + newline);

		return result.toString();
	}

	private String getClassesForKey(String key) {
		// Lists the simple class names of the key's objects, e.g. "classes[String,Integer]".
		StringBuilder result = new StringBuilder("classes[");
		boolean first = true;
		for (Object o : get(key)) {
			if (first) {
				first = false;
			} else {
				result.append(",");
			}
			result.append(o.getClass().getSimpleName());
		}
		result.append("]");
		return result.toString();
	}

	private boolean hasDuplicates(String key) {
		boolean result = false;
		// A null key never counts as duplicated.
		if (key != null) {
			if (this.containsKey(key)) {
				if (this.get(key).size() > 1)
					result = true;
			}
		}
		return result;
	}
}
