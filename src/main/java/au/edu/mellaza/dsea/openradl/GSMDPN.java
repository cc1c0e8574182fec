package au.edu.mellaza.dsea.openradl;

import au.edu.mellaza.dsea.openradl.ADNProperties.SMDPNAnnot;
import au.edu.mellaza.dsea.openradl.ADNProperties.SMDPNAnnotImpl;
import au.edu.mellaza.dsea.openradl.dfavector.DFAVector;
import au.edu.mellaza.dsea.openradl.dfavector.DFAVectorToSMDPNGeneric;

import java.io.File;
import java.util.HashSet;

import org.apache.log4j.Logger;

/**
 * A class that generates a GSMDPN from a DFA Vector, and writes it to a dot file.
 */
public class GSMDPN
{
	/**
	 * Set up a logger
	 */
	private static Logger logger = Logger.getLogger(GSMDPN.class);
	/**
	 * Key for a configuration value that specifies the output path<br />
	 * The value is expected to specify a path to a folder.
	 */
	private static final String outputkey = "output.path";
    

	/**
	 * Print out a GSMDPN from a DFA Vector.
	 * @param vIn a DFA Vector
	 */
	public static void printGSMDPN(DFAVector vIn){
		
		// work on a copy of the input vector and of its machines
		DFAVector v = new DFAVector(vIn, true, null);
		// The dot output of the copy is produced before the conversion runs.
		v.printToDot();
		String outFileName = v.getName() + "_gsmdpn.dot";
		File outFile = FileUtils.fromConfig(outputkey,outFileName);
		// Only the bare file name is logged; the file itself is resolved under the folder
		// configured at output.path.
		logger.debug("writing GSMDPN to " + outFileName);
		SMDPNAnnot result = DFAVectorToSMDPNGeneric.makeSMDPNGeneric(v);
		// The result is written under the graph label "gsmdpn".
		SMDPNAnnotImpl.printSMDPNtoDot("gsmdpn", result, null, new HashSet<>(), outFile, null, null);
	}

    
}
