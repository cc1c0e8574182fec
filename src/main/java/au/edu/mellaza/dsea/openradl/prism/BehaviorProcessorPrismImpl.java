/*
 * Turns a behaviour element into a PRISM behaviour on a Ken: the element's file attribute names a
 * file under the given path, whose whole text is read and attached under that file name.
 */
package au.edu.mellaza.dsea.openradl.prism;

import au.edu.mellaza.dsea.openradl.ADNs.Ken;
import au.edu.mellaza.dsea.openradl.sca.BehaviorProcessor;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class BehaviorProcessorPrismImpl implements BehaviorProcessor
{
	private Logger logger = Logger.getLogger(BehaviorProcessorPrismImpl.class);
	
	@Override
	public void processBehavior(Ken ken, Element element, String path) throws Exception
	{
		if (ken == null || element == null){
			return;
		}
		
		// path is concatenated directly, so it must end with a separator or be empty; a null ken
		// or element makes the call a no-op.
		String filename = element.getAttributeValue("file");
		ken.addBehaviour(new BehaviourPrismImpl(filename, readFileAsString(path + filename)));
	}

	
	private String readFileAsString(String filepath) throws IOException{
        StringBuffer buffer = new StringBuffer();
        BufferedReader in = new BufferedReader(new FileReader(filepath));
        char[] buf = new char[1024];
        int numRead=0;
        try {
            // Reads in 1024-character chunks until end of stream, appending only the characters
            // actually read.
            while((numRead=in.read(buf)) != -1){
                String readData = String.valueOf(buf, 0, numRead);
                buffer.append(readData);
                buf = new char[1024];
            }
        } finally {
            in.close();
        }
        logger.debug("behavior file[" + filepath + "] value[" + buffer.toString() + "]");
        return buffer.toString();
    }
}
