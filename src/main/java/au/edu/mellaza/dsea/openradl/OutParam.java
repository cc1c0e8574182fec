package au.edu.mellaza.dsea.openradl;

/**
 * A class to represent a reference parameter to a method that is not
 * initialised before entry into the method, but is assumed to hold a valid
 * value on exit from the method.
 * 
 * @param <T>
 *            the type of the parameter
 * 
 */
public class OutParam<T> extends RefParam<T> {

	public OutParam() {
		// Starts as null; the value is only meaningful after the callee sets it.
		super(null);
	}

}
