/*
 * Binary expression over two subexpressions, handed unchanged to the BinaryExpression constructor.
 */
package au.edu.mellaza.dsea.openradl.higherautomata;

import java.util.Set;

public class EqualExpression<T extends Number> extends BinaryExpression {

  public EqualExpression(Expression lhs, Expression rhs) {
    super(lhs, rhs);
  }

  @Override
  public Set<T> getValue(SymbolicState s) {
    return null;
  }

}
