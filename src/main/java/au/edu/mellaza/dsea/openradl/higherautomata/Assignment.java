/*
 * Mutable pair of a variable symbol and an expression; both fields start null.
 */
package au.edu.mellaza.dsea.openradl.higherautomata;

import au.edu.mellaza.dsea.openradl.automata.Sym;

public class Assignment {
  public Sym lvalue;
  public Expression rvalue;
}
