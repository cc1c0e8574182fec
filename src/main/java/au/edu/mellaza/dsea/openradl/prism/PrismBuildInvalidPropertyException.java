/*
 * Build error whose getType label, "Invalid property: ", heads the message through the inherited
 * getMessage.
 */
package au.edu.mellaza.dsea.openradl.prism;

public class PrismBuildInvalidPropertyException extends PrismBuildException {

	private static final long serialVersionUID = 1L;
	public PrismBuildInvalidPropertyException(String msg) {
		super(msg);
	}
	@Override
	public String getType(){
		return "Invalid property: ";
	}

}
