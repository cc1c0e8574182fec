package au.edu.mellaza.dsea.openradl.higherautomata;

import java.util.Set;

/**
 * Binary node built from two subexpressions; getValue ignores the state.
 */
public class MaxExpression<T extends Number> extends BinaryExpression {

  public MaxExpression(Expression s1, Expression s2) {
    super(s1, s2);
  }

  @Override
  public Set<T> getValue(SymbolicState s) {
    return null;
  }

}
