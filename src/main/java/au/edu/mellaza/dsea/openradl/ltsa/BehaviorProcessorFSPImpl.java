/*
 * Loads an FSP behaviour for a Ken from the file named in an XML element's "file" attribute.
 * processBehavior resolves that name against the base path, rejects any result outside the base
 * folder, and reads the whole file as text. It then wraps the text in a BehaviourFSPImpl named
 * after the file and adds it to the Ken.
 */
package au.edu.mellaza.dsea.openradl.ltsa;

import au.edu.mellaza.dsea.openradl.ADNs.Behaviour;
import au.edu.mellaza.dsea.openradl.ADNs.Ken;
import au.edu.mellaza.dsea.openradl.sca.BehaviorProcessor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class BehaviorProcessorFSPImpl implements BehaviorProcessor {

	private Logger logger = Logger.getLogger(BehaviorProcessorFSPImpl.class);
	@Override
	public void processBehavior(Ken ken, Element element, String basePath) throws Exception {
		// A null Ken or element returns quietly, so nothing is read or added and no error is
		// raised.
		if (ken == null || element == null)return;
		
		String file = element.getAttributeValue("file");
		Behaviour beh = new BehaviourFSPImpl(file, readFileAsString(resolveInBase(basePath, file)));
		ken.addBehaviour(beh);
		
	}

	private String resolveInBase(String basePath, String file) throws IOException {
		// Plain concatenation, so basePath must carry its trailing separator; for example
		// "models/" plus "a.fsp" gives "models/a.fsp".
		String path = basePath + file;
		String baseDir = (basePath == null || basePath.length() == 0) ? "." : basePath;
		String base = new File(baseDir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		// Canonical paths collapse ".." segments, so "../x.fsp" lands outside and is rejected; the
		// separator-terminated prefix stops a sibling such as "/base2" from matching "/base".
		if (!target.equals(base) && !target.startsWith(prefix)) {
			throw new IOException("behavior file [" + file + "] is outside the base folder [" + baseDir + "]");
		}
		// The returned path is the concatenated one, not the canonical form used for the check.
		return path;
	}

	private String readFileAsString(String file)throws IOException{
        StringBuffer fileData = new StringBuffer();
        BufferedReader reader = new BufferedReader(new FileReader(file));
        char[] buf = new char[1024];
        int numRead=0;
        try {
            // Reads chunks of up to 1024 characters until read returns -1, appending only the
            // numRead characters actually filled.
            while((numRead=reader.read(buf)) != -1){
                String readData = String.valueOf(buf, 0, numRead);
                fileData.append(readData);
                buf = new char[1024];
            }
        } finally {
            // The reader is closed even when a read throws.
            reader.close();
        }
        
        logger.debug("behavior file["+file+"] value["+fileData.toString()+"]");
        return fileData.toString();
    }	
}
