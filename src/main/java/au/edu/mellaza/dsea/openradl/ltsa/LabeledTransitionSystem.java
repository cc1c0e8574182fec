/*
 * Contract for a labelled transition system: a state count, a first state and a set of transitions
 * queryable by start or end state. It can be imported from an Aldebaran file and exported to a dot
 * file.
 */
package au.edu.mellaza.dsea.openradl.ltsa;

import java.util.Set;

public interface LabeledTransitionSystem {

	void setStateCount(int stateCount);
	void setFirstState(int state)throws Exception;
	
	void addTransition(LabeledTransition transition) throws Exception;
	void clearTransitions();
	
	int getFirstState();
	int getStateCount();
	Set<LabeledTransition> getTransitions();
	Set<LabeledTransition> getTransitionsFromState(int state);
	Set<LabeledTransition> getTransitionsToState(int state);
	
	void importFromAldebaran(String aldebaranFile) throws Exception;
	void exportToDot(String outFile, String printerPath) throws Exception;
}
