package au.edu.mellaza.dsea.openradl.higherautomata;

import java.util.Set;

/**
 * Sums of the values of lhs and rhs, pairwise.
 */
public class AddExpression<T extends Number> extends BinaryExpression<T> {

  public AddExpression(Expression lhs, Expression rhs) {
    super(lhs, rhs);
  }

  @Override
  public Set<T> getValue(SymbolicState<T> s) {
    return combine(s, Integer::sum);
  }
  
}
