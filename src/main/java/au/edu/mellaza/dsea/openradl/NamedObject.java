package au.edu.mellaza.dsea.openradl;

/**
 * Generic interface for objects that have a name and need to tightly conform to
 * requirements arising from the mathematical definition for a name space.
 * <p>
 * For objects in a DSL or design tool graphical editor, the Name for the given
 * object would be the concatenation of the qualified name of all containing
 * objects of this object followed by the name of this object, all separated by
 * the namespace delimiter as provided by <code>Namespace</code>. Note the
 * recommended syntax has been expressed using EBNF synatx.
 * <p>
 * As <code>"Namespace [NAMESPACE_DELIMITER Namespace]*"<code>
 */
public interface NamedObject {

	/**
	 * Gets the Name of this object in accordance with this particular object type.
	 * 
	 * @return the Name in String format as defined in this interface
	 */
	public String Name();
}
