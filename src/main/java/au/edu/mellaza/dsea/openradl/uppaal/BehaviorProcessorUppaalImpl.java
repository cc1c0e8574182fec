/*
 * Loads the file named by an element's "file" attribute and adds its full text to the ken as an
 * "uppaal" format behaviour, which the builders evaluate as a template. processBehavior joins
 * baseDirectory and the name, then calls readFileAsString. It skips a null ken or element
 * silently.
 */
package au.edu.mellaza.dsea.openradl.uppaal;

import au.edu.mellaza.dsea.openradl.ADNs.Behaviour;
import au.edu.mellaza.dsea.openradl.ADNs.Ken;
import au.edu.mellaza.dsea.openradl.sca.BehaviorProcessor;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Simple implementation of a Behaviour Processor.
 *
 */
public class BehaviorProcessorUppaalImpl implements BehaviorProcessor {

	private Logger logger = Logger.getLogger(BehaviorProcessorUppaalImpl.class);

	public void processBehavior(Ken ken, Element element, String baseDirectory) throws Exception {
		logger.debug("processBehaviour() start!");
		if (ken != null && element != null) {
			String fileName = element.getAttributeValue("file");
			// No separator is inserted between baseDirectory and fileName, so baseDirectory needs
			// a trailing one: "in/" plus "b.xml" is "in/b.xml".
			Behaviour behaviour = new BehaviourUppaalImpl(fileName, readFileAsString(baseDirectory + fileName));
			ken.addBehaviour(behaviour);
		}
	}

	private String readFileAsString(String filePath) throws IOException{
		logger.debug("readFileAsString(" + filePath + ") start!");
	    StringBuffer fileData = new StringBuffer();
	    BufferedReader reader = new BufferedReader(
	            new FileReader(filePath));
	    char[] buf = new char[1024];
	    int numRead=0;
	    try {
	    // The loop ends only when read returns -1; copying just numRead chars keeps a partial
	    // final chunk exact.
	    while((numRead=reader.read(buf)) != -1){
	        String readData = String.valueOf(buf, 0, numRead);
	        fileData.append(readData);
	        buf = new char[1024];
	    }
	    } finally {
	        // The reader is closed in finally, so it is released even if reading fails.
	        reader.close();
	    }
	    logger.debug("behavior file[" + filePath + "] value[" + fileData.toString() + "]");
	    return fileData.toString();
	}
}
