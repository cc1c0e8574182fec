package au.edu.mellaza.dsea.openradl.higherautomata;

import java.util.Set;

/**
 * Binary node built from lhs and rhs; getValue ignores the state.
 */
public class AddExpression<T extends Number> extends BinaryExpression<T> {

  public AddExpression(Expression lhs, Expression rhs) {
    super(lhs, rhs);
  }

  @Override
  public Set<T> getValue(SymbolicState<T> s) {
    return null;
  }
  
}
