/*
 * FSATransition that also records a loop entry state, set by the constructor and replaceable later
 * through setLoopEntry.
 */
package au.edu.mellaza.dsea.openradl.higherautomata;

import au.edu.mellaza.dsea.openradl.automata.FSATransition;
import au.edu.mellaza.dsea.openradl.automata.State;
import au.edu.mellaza.dsea.openradl.automata.Sym;
import au.edu.mellaza.dsea.openradl.automata.Transition;

public class LoopExitTransition extends FSATransition implements Transition {
  private State loopEntry;
  public LoopExitTransition(State from, Sym sy, State to, State loopEntry) {
    super(from, sy, to);
    setLoopEntry(loopEntry);
  }
  /**
   * Accepts any state, including null; no validation is done.
   */
  public void setLoopEntry(State loopEntry) {
    this.loopEntry = loopEntry;
  }
  public State getLoopEntry() {
    return loopEntry ;
  }
}
