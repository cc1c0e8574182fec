/*
 * FSATransition carrying a bound expression, fixed at construction and read through bound(); with
 * no setter, it cannot change afterwards.
 */
package au.edu.mellaza.dsea.openradl.higherautomata;

import au.edu.mellaza.dsea.openradl.automata.FSATransition;
import au.edu.mellaza.dsea.openradl.automata.State;
import au.edu.mellaza.dsea.openradl.automata.Sym;
import au.edu.mellaza.dsea.openradl.automata.Transition;

public class LoopTransition extends FSATransition implements Transition {

  private Expression bound;

  public Expression bound() {
    return bound;
  }

  public LoopTransition(State from, Sym sy, State to, Expression bound) {
    super(from, sy, to);
    this.bound = bound;

  }

}
