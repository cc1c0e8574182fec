/*
 * Single-method mapping from a value of type D to a result of type R.
 */
package au.edu.mellaza.dsea.openradl;

public interface Function<D, R> {
    R get(D o);
}
