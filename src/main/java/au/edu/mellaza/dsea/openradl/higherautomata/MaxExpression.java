package au.edu.mellaza.dsea.openradl.higherautomata;

import java.util.Set;
import java.util.function.BinaryOperator;

/**
 * Maxima of the values of the two subexpressions, pairwise.
 */
public class MaxExpression<T extends Number> extends BinaryExpression {

  public MaxExpression(Expression s1, Expression s2) {
    super(s1, s2);
  }

  @Override
  public Set<T> getValue(SymbolicState s) {
    return combine(s, (BinaryOperator<Integer>) Math::max);
  }

}
