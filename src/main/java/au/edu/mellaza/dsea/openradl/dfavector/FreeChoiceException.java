/*
 * Unchecked exception type for free-choice violations, carrying only a message.
 */
package au.edu.mellaza.dsea.openradl.dfavector;

public class FreeChoiceException extends IllegalStateException {
	private static final long serialVersionUID = 1L;
	public FreeChoiceException(String s)
	{
		super(s);
	}
}
