/*
 * One transition of a labelled transition system: start state, end state and action label, mutable
 * and comparable.
 */
package au.edu.mellaza.dsea.openradl.ltsa;

public interface LabeledTransition extends Comparable<LabeledTransition> {

	public int getStartState();
	public int getEndState();
	public String getLabel();
	
	public void setStartState(int startState);
	public void setEndState(int endState);
	public void setLabel(String label);
	
}
