/*
 * Plain state type marking a loop's entry, adding nothing to FSAState.
 */
package au.edu.mellaza.dsea.openradl.dfavector;

import au.edu.mellaza.dsea.openradl.automata.FSAState;
import au.edu.mellaza.dsea.openradl.automata.State;

public class LoopEntryState extends FSAState implements State {

}
