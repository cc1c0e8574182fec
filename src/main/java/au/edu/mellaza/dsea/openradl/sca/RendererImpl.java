package au.edu.mellaza.dsea.openradl.sca;

import au.edu.mellaza.dsea.openradl.Renderer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

/**
 * Velocity template renderer implementation
 */
public class RendererImpl implements Renderer {

	private Logger logger = null;

	private String inputPath;
	private String outputPath;

	/**
	 * Constructor
	 */
	public RendererImpl() {
		this.logger = Logger.getLogger(this.getClass());
		// With the empty defaults, template names resolve against the working directory.
		this.inputPath = "";
		this.outputPath = "";
	}

	/* (non-Javadoc)
	 * 
	 * @see au.edu.mellaza.dsea.openradl.Renderer#getInputPath()
	 */
	public String getInputPath() {
		return this.inputPath;
	}

	/* (non-Javadoc)
	 * 
	 * @see au.edu.mellaza.dsea.openradl.Renderer#getOutputPath()
	 */
	public String getOutputPath() {
		return this.outputPath;
	}

	/* (non-Javadoc)
	 * 
	 * @see au.edu.mellaza.dsea.openradl.Renderer#setInputPath(java.lang.String)
	 */
	public void setInputPath(String path) {
		this.inputPath = path;
	}

	/* (non-Javadoc)
	 * 
	 * @see au.edu.mellaza.dsea.openradl.Renderer#setOutputPath(java.lang.String)
	 */
	public void setOutputPath(String path) {
		this.outputPath = path;
	}

	/* (non-Javadoc)
	 * 
	 * @see au.edu.mellaza.dsea.openradl.Renderer#renderTemplateToSCA(java.lang.String, java.lang.String)
	 */
	public boolean renderTemplateToSCA(String templateFile,	String outputFile) throws Exception {
		return renderTemplate(templateFile, outputFile, "sca");
	}

	/* (non-Javadoc)
	 * 
	 * @see au.edu.mellaza.dsea.openradl.Renderer#renderTemplateToRADL(java.lang.String, java.lang.String)
	 */
	public boolean renderTemplateToRADL(String templateFile, String outputFile)	throws Exception {
		return renderTemplate(templateFile, outputFile, "radl");
	}

	/**
	 * Renders template based on a given input file and outputFile
	 * Output is written in the local output path (if valid)
	 * 
	 * @param templateFile
	 * @param outputFile
	 * @param type value exposed to the template as "render"
	 * @return true if all is OK
	 * @throws Exception
	 */
	private boolean renderTemplate(String templateFile, String outputFile, String type) throws Exception {
		logger.debug("start! templateFile[" + templateFile + "] outputFile[" + outputFile + "]");
		boolean result = false;
		// check validity of input and output parameters
		File infile = new File(this.getInputPath() + templateFile);
		if (!infile.exists()) {
			throw new FileNotFoundException("input file not found [" + this.getInputPath() + templateFile + "]");
		}
		File outputpath = new File(this.getOutputPath());
		if (!outputpath.exists()) {
			throw new FileNotFoundException("output path not found [" + this.getOutputPath() + "]");
		}
		// The output name is resolved as a child of the output path, so no trailing separator is
		// needed there.
		File outfile = new File(outputpath, outputFile);
		// replace any existing output file
		if(outfile.exists()) {
			// Deleted before rendering, so a failed or empty render leaves no stale output behind.
			outfile.delete();
		}
		// render the template
		StringWriter out = new StringWriter();
		VelocityContext context = new VelocityContext();
		context.put("render", type);
		// Template text is evaluated inline, not loaded through Velocity's resource loader, and
		// "logtag" labels it in Velocity's log. The static Velocity singleton is used.
		Velocity.evaluate(context, out, "logtag", readFileAsString(infile));
		// Empty output throws, so this method never returns false.
		if ((out != null) && (out.toString() != null) && (!out.toString().isEmpty())) {
			BufferedWriter writer = new BufferedWriter(new FileWriter(outfile));
			writer.write(out.toString());
			writer.flush();
			writer.close();
			result = true;
		}
		else {
			throw new Exception("output is empty");
		}
		return result;
	}

	/**
	 * Reads the file with the platform default charset, in 1024-character chunks.
	 */
	private String readFileAsString(File file) throws IOException{
	    StringBuffer fileData = new StringBuffer();
	    BufferedReader reader = new BufferedReader(new FileReader(file));
	    char[] buf = new char[1024];
	    int numRead=0;
	    while((numRead=reader.read(buf)) != -1){
	        String readData = String.valueOf(buf, 0, numRead);
	        fileData.append(readData);
	        buf = new char[1024];
	    }
	    reader.close();
	    return fileData.toString();
	}

}
