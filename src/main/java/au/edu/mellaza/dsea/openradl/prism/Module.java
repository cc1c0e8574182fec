package au.edu.mellaza.dsea.openradl.prism;

import au.edu.mellaza.dsea.openradl.ADNs.Behaviour;
import au.edu.mellaza.dsea.openradl.ADNs.Ken;

/**
 * Module processor interface
 * 
 */

public interface Module extends Behaviour {
	/**
	 * These are the keywords that wrap a PRISM module. The type constants match the model types
	 * BuilderPrismVelocityImpl accepts.
	 */
	public static final String DELIM_START = "module";
	public static final String DELIM_END = "endmodule";
	public static final String DELIM_NAME = "$";
	public static final String TYPE_DTMC = "dtmc";
	public static final String TYPE_CTMC = "ctmc";
	public static final String TYPE_MDP  = "mdp";
	public static final String KEY_CONST = "const";

	/**
	 * interface to process an KEN module
	 * @param ken - Ken definition to process
	 * @return - String representation of PRISM module
	 */
	public String buildModule(Ken ken);}
