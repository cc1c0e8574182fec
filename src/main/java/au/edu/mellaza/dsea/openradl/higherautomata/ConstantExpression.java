/*
 * Expression holding one fixed value; evaluation ignores whatever state is passed in.
 */
package au.edu.mellaza.dsea.openradl.higherautomata;

import java.util.HashSet;
import java.util.Set;

public class ConstantExpression<T extends Number> extends Expression<T> {
  private T value;
  public Set<T> getValue() {
    // A new set is built on every call, so callers may modify it.
    Set<T> result = new HashSet<T>();
    result.add(value);
    return result;
  }
  public Set<T> getValue(SymbolicState s) {
    return getValue();
  }
  public ConstantExpression(T value) {
    this.value = value;
  }

}
