/*
 * Shared string tokens for generating PRISM model text: the accepted model types, output layout,
 * keywords and the markers that BuilderPrismImpl replaces inside behaviour text.
 */
package au.edu.mellaza.dsea.openradl.prism;

import au.edu.mellaza.dsea.openradl.BehaviourBuilder;
import au.edu.mellaza.dsea.openradl.ExecutableRunner;

public interface BuilderPrism extends BehaviourBuilder
{
	/**
	 * Model type keywords; buildModel writes the chosen one as the first line of the output.
	 */
	static final String TYPE_DTMC = "dtmc"; 
	static final String TYPE_CTMC = "ctmc"; 
	static final String TYPE_MDP = "mdp";
	
	static final String NEW_LINE = ExecutableRunner.PARAM_NEWLINE;
	static final String SPACE = " ";
	static final String TAB = "   ";
	static final String COMMENT = "//";
	static final String NAMESPACE_DELIMITER = "_";
	static final String KEYWORD_MODULE = "module";
	static final String KEYWORD_ENDMODULE = "endmodule";
	static final String KEYWORD_SYSTEM = "system";
	static final String KEYWORD_ENDSYSTEM = "endsystem";
	static final String KEYWORD_SIZE = "size";
	static final String MARKER_KENNAME = "$";
	static final String MARKER_PROPERTY = "#";
	static final String MARKER_INDEX = "@";
	static final String MARKER_ENDSTATEMENT = ";";
	static final String COMPOSITION_START = "(";
	static final String COMPOSITION_END = ")";
	/**
	 * PRISM process-algebra operators for a system...endsystem block: full, asynchronous and
	 * restricted parallel composition.
	 */
	static final String COMPOSITION_ACTIONS = " || ";
	static final String COMPOSITION_ASYNC = " ||| ";
	static final String COMPOSITION_RESTRICTED_START = " |[";
	static final String COMPOSITION_RESTRICED_END = "]| ";
	static final String ACTION_SEPARATOR = ",";
	static final String HIDING_START = "/{";
	static final String HIDING_END = "}";
	static final String RENAMING_START = "{";
	static final String RENAMING_END = "}";
	static final String RENAMING_OPERATOR = " <- ";
	static final String LIST_SEPARATOR = new StringBuilder(" ," + NEW_LINE).toString(); 
}
