/*
 * Base of the PRISM build errors; getMessage puts the subclass's getType label before the message
 * text.
 */
package au.edu.mellaza.dsea.openradl.prism;

public abstract class PrismBuildException extends Exception {

	private static final long serialVersionUID = 1L;

	public PrismBuildException(String msg){
		super(msg);
	}
	@Override
	public String getMessage(){
		return getType()+": "+super.getMessage();
	}
	public abstract String getType();
}
