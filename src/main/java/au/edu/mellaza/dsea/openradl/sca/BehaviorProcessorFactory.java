package au.edu.mellaza.dsea.openradl.sca;

import au.edu.mellaza.dsea.openradl.ltsa.BehaviorProcessorFSPImpl;
import au.edu.mellaza.dsea.openradl.prism.BehaviorProcessorPrismImpl;
import au.edu.mellaza.dsea.openradl.uppaal.BehaviorProcessorDeclImpl;
import au.edu.mellaza.dsea.openradl.uppaal.BehaviorProcessorUppaalImpl;

import org.apache.log4j.Logger;

/**
 * creates the BehaviorProcessor matching a behavior type
 * 
 */
public class BehaviorProcessorFactory {
	//log4j logger
	private static Logger logger;
	/**
	 * returns the processor for the given type (dfa, prism, uppaal, decl, fsp),
	 * or null if the type is null or unknown
	 */
	public static BehaviorProcessor getBehaviorProcessor(String type) {
		if(logger == null) {
			logger = Logger.getLogger(BehaviorProcessorFactory.class);
		}
		BehaviorProcessor bp = null;
		// A null type, or one matching none of the names, returns null, so callers must check the
		// result.
		if(type != null) {
			// Matching ignores case, so "DFA" and "Dfa" both select the DFA processor. The names
			// are distinct, so at most one branch assigns, and each call returns a new instance.
			if(type.equalsIgnoreCase("dfa")) {
				bp = new BehaviorProcessorDFAImpl();
			}
			
			if(type.equalsIgnoreCase("prism")) {
				//prism behavior
				bp = new BehaviorProcessorPrismImpl();
			}
			if(type.equalsIgnoreCase("uppaal")) {
				//uppaal behavior
				bp = new BehaviorProcessorUppaalImpl();
			}
			
			if(type.equalsIgnoreCase("decl")) {
				//decl behavior
				bp = new BehaviorProcessorDeclImpl();
			}
			
			//fsp behavior
			if(type.equalsIgnoreCase("fsp")) {
				//fsp behavior
				bp = new BehaviorProcessorFSPImpl();
			}
			
			
		}
		
		return bp;
	}
}
