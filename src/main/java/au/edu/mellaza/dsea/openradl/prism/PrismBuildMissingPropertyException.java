/*
 * Build error whose getType label, "Property not found: ", heads the message through the inherited
 * getMessage.
 */
package au.edu.mellaza.dsea.openradl.prism;

public class PrismBuildMissingPropertyException extends PrismBuildException {
	private static final long serialVersionUID = 1L;
	
	public PrismBuildMissingPropertyException(String msg){
		super(msg);
	}
	@Override
	public String getType(){
		return "Property not found: ";
	}

}
