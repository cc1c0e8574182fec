/*
 * FSAState carrying a DFAVector refinement and an optional loop bound expression; copy() produces
 * a new state that shares the same refinement object and sets origin to the state it came from.
 */
package au.edu.mellaza.dsea.openradl.higherautomata;

import au.edu.mellaza.dsea.openradl.automata.FSAState;
import au.edu.mellaza.dsea.openradl.automata.State;
import au.edu.mellaza.dsea.openradl.dfavector.DFAVector;

/** 
 * State that is refined by a DFA
 */

public class RefinedState extends FSAState implements
    State {

  protected DFAVector refinement;
  public DFAVector getRefinement() {
    return refinement;
  }
  public RefinedState(DFAVector refinement, Expression loopBound) {
    super();
    this.refinement = refinement;
    setLoopBound(loopBound);
  }
 
  public RefinedState(DFAVector refinement) {
    this(refinement, null);
  }

  protected RefinedState(RefinedState rt) {
    this(rt.getRefinement());
    origin = rt;
  }

  @Override
  public RefinedState copy() {
    RefinedState result = new RefinedState(this);
    return result;
  }
  
  /**
   * Field initializers run before constructor bodies, so this null default never overwrites the
   * bound set in the constructor.
   */
  private Expression loopBound = null;
  public void setLoopBound(Expression loopBound) {
    this.loopBound = loopBound;
  }
  
  public Expression getLoopBound() {
    return loopBound;
  }
}
