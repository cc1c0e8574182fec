/*
 * State marking a loop's exit that always refers back to its loop's entry state; both the
 * constructor and setEntry reject a null entry with IllegalArgumentException.
 */
package au.edu.mellaza.dsea.openradl.dfavector;

import au.edu.mellaza.dsea.openradl.automata.FSAState;
import au.edu.mellaza.dsea.openradl.automata.State;

public class LoopExitState extends FSAState implements State {

	public LoopExitState(LoopEntryState entry)
	{
		setEntry(entry);
	}
	private LoopEntryState entry;
	public void setEntry(LoopEntryState entry)
	{
		if (entry == null) throw new IllegalArgumentException();
		this.entry = entry;
	}
	public LoopEntryState getEntry()
	{
		return entry;
	}
	
}
