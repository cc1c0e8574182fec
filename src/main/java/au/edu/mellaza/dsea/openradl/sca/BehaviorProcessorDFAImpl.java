package au.edu.mellaza.dsea.openradl.sca;

import au.edu.mellaza.dsea.openradl.ADNs.Ken;
import au.edu.mellaza.dsea.openradl.lang.RADLParserWrapper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * processes the dfa behavior of the ken specified in the contribution xml file
 * 
 *
 */
public class BehaviorProcessorDFAImpl implements BehaviorProcessor {
	//log4j Logger
	private Logger logger = Logger.getLogger(BehaviorProcessorDFAImpl.class);
	
	/**
	 * <behavior xsi:type="radl:dfaBehavior" file="something.dfa"/>
	 * reads the dfa from the referenced file and checks that it can be parsed
	 * 
	 * @param behaviorElement 
	 * @param contribFolder used to resolve the relative path
	*/
	public void processBehavior(Ken ken, Element behaviorElement, String contribFolder) throws Exception {
		//get file attribute
		String dfaFile = behaviorElement.getAttributeValue("file");
				
		//now look for the file
		try {
			// The path is plain concatenation, so contribFolder must end with a separator:
			// "contrib/" plus "a.dfa" gives "contrib/a.dfa". Only a successful parse matters,
			// because the parsed result is not kept.
			String behaviorDef = readFileAsString(contribFolder+dfaFile);
		
			//and try parse it
			RADLParserWrapper.dfa(behaviorDef);
			//successfully parsed
			
			
		} catch (RADLParserWrapper.RADLParserException rpex) {
			// The caller gets a plain Exception carrying the full path and the cause's message.
			throw new Exception("failed to parse dfa from file["+contribFolder+dfaFile+"] with; "+rpex.getMessage());
		} catch (IOException ioex) {
			throw new Exception("failed to read dfa from file["+contribFolder+dfaFile+"] with; "+ioex.getMessage());
		}
		
	}
	
	/**
	 * Reads the whole file into one string, using the platform default charset that FileReader
	 * applies.
	 */
	private String readFileAsString(String filepath) throws java.io.IOException{
		StringBuffer fileData = new StringBuffer();
		BufferedReader reader = new BufferedReader(
				new FileReader(filepath));
		try {
		char[] buf = new char[1024];
		int numRead=0;
		while((numRead=reader.read(buf)) != -1){
			String readData = String.valueOf(buf, 0, numRead);
			fileData.append(readData);
			buf = new char[1024];
		}
		} finally {
		reader.close();
		}
		// The full file contents are logged at debug level.
		logger.debug("behavior file["+filepath+"] value["+fileData.toString()+"]");
		return fileData.toString();
	}
}
