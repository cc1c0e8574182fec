package au.edu.mellaza.dsea.openradl.higherautomata;

import java.util.Set;

/**
 * Products of the values of lhs and rhs, pairwise.
 */
public class MultExpression<T extends Number> extends BinaryExpression<T> {

  public MultExpression(Expression lhs, Expression rhs) {
    super(lhs, rhs);
  }

  @Override
  public Set<T> getValue(SymbolicState<T> s) {
    return combine(s, (a, b) -> a * b);
  }

}
