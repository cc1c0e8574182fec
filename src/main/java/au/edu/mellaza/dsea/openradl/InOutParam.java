package au.edu.mellaza.dsea.openradl;

/**
 * A class to represent a reference parameter to a method that carries an
 * initial value into the method and may hold a new value on exit from the
 * method.
 * 
 * @param <T>
 *            the type of the parameter
 */
public class InOutParam<T> extends RefParam<T> {

	/**
	 * Unlike OutParam, the value is set before the call, and the callee may replace it.
	 */
	public InOutParam(T initialValue) {
		super(initialValue);
	}

}
