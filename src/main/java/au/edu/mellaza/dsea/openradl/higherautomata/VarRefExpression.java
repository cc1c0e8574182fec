/*
 * Evaluates to the value set the given state holds for var, the state's own set rather than a
 * copy.
 */
package au.edu.mellaza.dsea.openradl.higherautomata;

import au.edu.mellaza.dsea.openradl.automata.Sym;

import java.util.Set;

public class VarRefExpression<T extends Number> extends Expression<T> {
  public Sym var;
  public VarRefExpression(Sym var) {
    this.var = var;
  }
  public Set<T> getValue(SymbolicState<T> s) {
    // A null state is rejected; an unknown variable makes getSubtype throw.
    if (s == null) throw new IllegalStateException();
    return s.getSubtype(var);
  }
}
