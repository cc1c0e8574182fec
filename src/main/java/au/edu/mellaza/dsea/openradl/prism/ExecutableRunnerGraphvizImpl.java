package au.edu.mellaza.dsea.openradl.prism;

import au.edu.mellaza.dsea.openradl.ExecutableRunnerAbstractImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Runs Graphviz as "<exe> -Tpdf -o <output> <input>", producing a PDF.
 */
public class ExecutableRunnerGraphvizImpl extends ExecutableRunnerAbstractImpl {
	private Logger log;

	// standard parameters
	private final String PARAM_TARGET = "-Tpdf";
	private final String PARAM_OUTPUT = "-o";
	
	@Override
	public void run() throws Exception {
		// The logger is created only here, so parse() and getVersion() must not use it.
		log = Logger.getLogger(this.getClass().getName());
		log.debug("Running Graphiz");

		OutputStream processInput = null;
		InputStream processError = null;
		InputStream processOutput = null;
		List<String> commandList = new ArrayList<String>();

		// generate process instance
		commandList.add(getExecutablePath());
		commandList.add(PARAM_TARGET);
		commandList.add(PARAM_OUTPUT);
		
		// add output and infile
		commandList.add(getOutputPath() + getOutputFile());
		commandList.add(getInputPath() + getInputFile());
		
		try {
			// Runs in the caller's working directory, so relative paths resolve as the caller gave them.
			ProcessBuilder builder = new ProcessBuilder(commandList);
			Process pr = builder.start();		
			
			processInput = pr.getOutputStream();
			processError = pr.getErrorStream();
			processOutput = pr.getInputStream();
			// Stdin is closed straight away; stdout is read to the end before stderr is read.
			processInput.close();

			//write out any output from the process
			cleanUpBuffer(processOutput); 
			cleanUpBuffer(processError); 
			int exitCode = pr.waitFor();
			if (exitCode != 0) {
				throw new IOException("Graphviz exited with status " + exitCode);
			}
		}
		catch(IOException e){
			log.debug("failed with error: " + e.getMessage());
			e.printStackTrace();
			throw e;
		}
		
		log.debug("finished with no errors!");
	}

	/**
	 * Always false, and getVersion() always returns null.
	 */
	@Override
	public boolean parse() {
		// does nothing for this application
		return(false);
	}

	@Override
	public String getVersion() {
		return null;
	}
}
