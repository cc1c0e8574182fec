/*
 * Read-only view of a behaviour's name, format and text.
 */
package au.edu.mellaza.dsea.openradl.ADNs;

public interface Behaviour {

	// accessor
	public abstract String getName();

	// accessor
	public abstract String getFormat();

	// accessor
	public abstract String getText();

}
