/*
 * Bundles an NFAModel with initial variable values and, per transition, sets of guard expressions
 * and assignments; all fields are public and start null.
 */
package au.edu.mellaza.dsea.openradl.higherautomata;

import au.edu.mellaza.dsea.openradl.automata.NFAModel;
import au.edu.mellaza.dsea.openradl.automata.Sym;
import au.edu.mellaza.dsea.openradl.automata.Transition;

import java.util.Map;
import java.util.Set;

public class ExtendedNFA {
  public NFAModel symbolicNFA;
  public Map<Sym, Object> varInitialVal;
  public Map<Transition, Set<Expression>> transGuard;
  public Map<Transition, Set<Assignment>> transUpdate;
}
