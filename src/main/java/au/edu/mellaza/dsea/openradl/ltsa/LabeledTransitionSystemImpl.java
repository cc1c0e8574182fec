/*
 * Holds a labeled transition system as a state count, an initial state and a sorted set of
 * transitions, loads it from an Aldebaran text file and writes it out as a Graphviz DOT graph.
 * importFromAldebaran clears the current contents, then sets the first state and state count from
 * the header and adds one transition per following line. exportToDot reads back those same fields.
 */
package au.edu.mellaza.dsea.openradl.ltsa;

import au.edu.mellaza.dsea.openradl.ExecutableRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.Set;
import java.util.TreeSet;

public class LabeledTransitionSystemImpl implements LabeledTransitionSystem{
	
	private int stateCount = 0;
	private int firstState = 0;
	/**
	 * Ordered by LabeledTransition's comparison, so two transitions that compare equal are stored
	 * once.
	 */
	private Set<LabeledTransition> transitions = new TreeSet<LabeledTransition>();
	
	@Override
	public void setStateCount(int count) {
		this.stateCount = count;
	}

	@Override
	public void setFirstState(int state) throws Exception{
		this.firstState = state;
	}

	@Override
	public void addTransition(LabeledTransition transition) throws Exception
	{
		if (transition == null){
			throw new Exception("Invalid Transition[null]");
		}
		
		this.transitions.add(transition);
	}

	@Override
	public void clearTransitions()
	{
		this.transitions = new TreeSet<LabeledTransition>();
	}

	@Override
	public int getFirstState() {
		return firstState;
	}

	@Override
	public int getStateCount()
	{
		return stateCount;
	}

	@Override
	public Set<LabeledTransition> getTransitions()
	{
		// Returns the live set, not a copy; clearTransitions swaps in a new set, so a set returned
		// earlier keeps its old contents.
		return this.transitions;
	}

	@Override
	public Set<LabeledTransition> getTransitionsFromState(int state)
	{
		// Linear scan over all transitions that builds a fresh set on each call; a state with no
		// outgoing transitions yields an empty set.
		Set<LabeledTransition> result = new TreeSet<LabeledTransition>();
		for(LabeledTransition item : this.transitions){
			if(item.getStartState() == state){
				result.add(item);
			}
		}
		return result;
	}

	@Override
	public Set<LabeledTransition> getTransitionsToState(int state)
	{
		Set<LabeledTransition> result = new TreeSet<LabeledTransition>();
		for(LabeledTransition item : this.transitions){
			if(item.getEndState() == state){
				result.add(item);
			}
		}
		return result;
	}

	@Override
	public void importFromAldebaran(String filename) throws Exception
	{
		int count = 0;
		int imported = 0;
		// Splits on '(', ',' and ')': the header des(0,5,4) becomes [des, 0, 5, 4] and a
		// transition (0,a,1) becomes [empty, 0, a, 1]; numbers are parsed untrimmed, so spaces
		// around them make the Integer conversion fail.
		String regex = "\\(|,|\\)"; 
		LabeledTransition transition = null;
		
		// reset the transitions
		clearTransitions();
		setStateCount(0);
		
		// import 
		File file = new File(filename);
		BufferedReader in = new BufferedReader(new FileReader(file));
		try {
		
		// process the header
		String line = in.readLine();
		// An empty file gives no header line and is rejected by the des check below.
		String[] parts = (line == null) ? new String[]{""} : line.split(regex);
		if(!parts[0].startsWith("des")){
			in.close();
			throw new Exception("Invalid Aldebaran file: header not found");
		}
			
		
		setFirstState(new Integer(parts[1]));
		setStateCount(new Integer(parts[3]));
		// The header's second field is the transition count, compared with the lines read once the
		// file ends.
		count = new Integer(parts[2]);
		 
		// process the transitions
		while((line = in.readLine()) != null){
			parts = line.split(regex);
			// A transition line must begin with '(' so that the text before the first delimiter is
			// empty.
			if (parts[0].length() > 0){
				in.close();
				throw new Exception("Invalid transition [" + line + "]"); 
			}
			
			transition = new LabeledTransitionImpl();
			transition.setStartState(new Integer(parts[1]));
			transition.setEndState(new Integer(parts[3]));
			transition.setLabel(parts[2]);
			
			addTransition(transition);
			// Counts lines, not set entries, so a line that repeats an existing transition still
			// counts toward the header total.
			imported++;
		}
		
		// check transition counts
		if (imported != count){
			in.close();
			throw new Exception("Invalid transition count: expected[" + count + "] actual[" + imported + "]");
		}
		
		} finally {
			in.close();
		}
	}

	@Override
	public void exportToDot(String filename, String size) throws Exception
	{
		// Default Graphviz size attribute, used when size is null or empty.
		String paperSize = "8,5";
		if(size != null && size.length() > 0){
			paperSize = size;
		}
			
		
		
		String header = "digraph finite_state_machine {" + ExecutableRunner.PARAM_NEWLINE +
				"   rankdir=LR; " + ExecutableRunner.PARAM_NEWLINE +
				"   size=\"" + paperSize + "\"" + ExecutableRunner.PARAM_NEWLINE;
		
		File file = new File(filename);
		PrintStream out = new PrintStream(file);
		try
		{
			out.print(header);
			// The first state is drawn as a double circle; the following node statement sets the
			// plain circle shape for every later state.
			out.print("   node [shape = doublecircle]; " + getFirstState() + ";" + ExecutableRunner.PARAM_NEWLINE +
					"   node [shape = circle];" + ExecutableRunner.PARAM_NEWLINE);
			
			for(LabeledTransition transition : getTransitions()){
				out.print("   " + transition.getStartState() + " -> " + transition.getEndState() + " [ label = \"" + transition.getLabel() + "\" ]; " + ExecutableRunner.PARAM_NEWLINE);
			}
			out.print("}" + ExecutableRunner.PARAM_NEWLINE);
		}
		catch(Exception ex){
			throw ex;
		}
		finally{
			try { out.close(); }
			catch(Exception ex){}
		}
	}
}
