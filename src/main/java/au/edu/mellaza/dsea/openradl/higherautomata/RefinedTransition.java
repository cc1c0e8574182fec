/*
 * FSATransition carrying a DFAVector refinement and an optional loop bound expression. copy()
 * builds a new transition with the same source and target states, symbol and refinement object,
 * and sets the inherited origin field to the transition it was copied from, so the copy can be
 * traced back to it.
 */
package au.edu.mellaza.dsea.openradl.higherautomata;

import au.edu.mellaza.dsea.openradl.automata.FSATransition;
import au.edu.mellaza.dsea.openradl.automata.State;
import au.edu.mellaza.dsea.openradl.automata.Sym;
import au.edu.mellaza.dsea.openradl.automata.Transition;
import au.edu.mellaza.dsea.openradl.dfavector.DFAVector;

public class RefinedTransition extends FSATransition implements Transition {
  protected DFAVector refinement;

  public DFAVector getRefinement() {
    return refinement;
  }

  public RefinedTransition(State fromState, Sym sy, State toState, DFAVector refinement, Expression loopBound) {
    super(fromState, sy, toState);
    this.refinement = refinement;
    setLoopBound(loopBound);
  }

  public RefinedTransition(State fromState, Sym sy, State toState, DFAVector refinement) {
    this(fromState, sy, toState, refinement, null);
  }
  
  protected RefinedTransition(RefinedTransition rt) {
    this(rt.fromState(), rt.symbol(), rt.toState(), rt.getRefinement());
    origin = rt;
  }

  @Override
  public RefinedTransition copy() {
    RefinedTransition result = new RefinedTransition(this);
    return result;
  }
  
  /**
   * Initialized before any constructor body runs, so the loopBound passed to the five-argument
   * constructor is kept.
   */
  private Expression loopBound = null;
  public void setLoopBound(Expression loopBound) {
    this.loopBound = loopBound;
  }
  
  public Expression getLoopBound() {
    return loopBound;
  }

}
