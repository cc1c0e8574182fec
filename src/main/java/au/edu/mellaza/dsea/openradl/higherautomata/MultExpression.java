package au.edu.mellaza.dsea.openradl.higherautomata;

import java.util.Set;

/**
 * Binary node built from lhs and rhs; getValue ignores the state.
 */
public class MultExpression<T extends Number> extends BinaryExpression<T> {

  public MultExpression(Expression lhs, Expression rhs) {
    super(lhs, rhs);
  }

  @Override
  public Set<T> getValue(SymbolicState<T> s) {
    return null;
  }

}
