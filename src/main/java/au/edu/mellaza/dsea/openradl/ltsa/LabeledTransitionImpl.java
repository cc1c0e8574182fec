/*
 * Mutable transition whose states default to 0 and label to null. Ordering is by start state, then
 * end state, then label, so two transitions compare as equal only when all three match.
 */
package au.edu.mellaza.dsea.openradl.ltsa;

public class LabeledTransitionImpl implements LabeledTransition {

	private int startState = 0;
	private int endState = 0;
	private String label = null;
	
	
	@Override
	public int getStartState() {
		return startState;
	}

	@Override
	public int getEndState() {
		return endState;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public void setStartState(int startState) {
		this.startState = startState;
	}

	@Override
	public void setEndState(int endState) {
		this.endState = endState;
	}

	@Override
	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public int compareTo(LabeledTransition op) {

		int result = this.startState - op.getStartState();
		if (result == 0){
			result = this.endState - op.getEndState();
		}
		if (result == 0){
			String otherLabel = op.getLabel();
			if (this.label == null || otherLabel == null){
				// null labels sort first
				result = (this.label == null ? 0 : 1) - (otherLabel == null ? 0 : 1);
			}else{
				result = this.label.compareTo(otherLabel);
			}
		}
		return result;

	}

}
