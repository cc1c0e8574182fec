/*
 * Abstract expression evaluated against a symbolic state to a set of numeric values.
 */
package au.edu.mellaza.dsea.openradl.higherautomata;

import java.util.Set;

abstract public class Expression<T extends Number> {
  abstract public Set<T> getValue(SymbolicState<T> s);
}
