package au.edu.mellaza.dsea.openradl.automata;

import au.edu.mellaza.dsea.openradl.higherautomata.SymbolicState;

/**
 * Implementations supply copying, origin chains and property lookup for guard evaluation; the
 * reader creates FSAState instances.
 */
public interface State  {

    public  State copy();

    /**
     * Returns the origin (if any) of this state; otherwise return
     * this state.
     */
     public State origin();
     
     /**
      * Similar to origin() but unravels all the origins; i.e.,
      * this.origin.origin... This guarantees that the returned
      * state is not dependent on other FSAs.
      */
     public  State absoluteOrigin();
     
     /* In symbolic map, you need to get some stuff from the symbolic state to evaluate
      * the GUARD.
      */
     public Object getPropertyValue(Sym subName, SymbolicState symState);


		
}
