/*
 * Shared FSP syntax tokens that the builder joins into model text: comment markers, composition
 * "||", labelling ":", relabelling "/", hiding "@", process end "." and brace-delimited action
 * lists. As interface fields they are implicitly public static final.
 */
package au.edu.mellaza.dsea.openradl.ltsa;

import au.edu.mellaza.dsea.openradl.BehaviourBuilder;

public interface BuilderFSP extends BehaviourBuilder {

	public String SPACE = " ";
	public String TAB = "   ";
	
	public String COMMENT = "//";
	public String COMMENT_START = "/*";
	public String COMMENT_END = "*/";
	
	public String PROCESS_NAME_DELIMITER = "_";
	public String OPERATOR_COMPOSITION = "||";
	public String OPERATOR_LABELLING = ":";
	public String OPERATOR_RELABELLING = "/";
	public String OPERATOR_HIDING = "@";
	
	public String PROCESS_END = ".";
	
	public String COMPOSITION_START = " = ( ";
	public String COMPOSITION_END = " ) ";
	public String ACTION_LIST_START = "{";
	public String ACTION_LIST_DELIMITER = ",";
	public String ACTION_LIST_END = "}";
	
	
}
