/*
 * Runs the PRISM command-line tool on a model and reads its console report. run(boolean) writes
 * any model source to source.psm and points the input at it. It then launches PRISM from the
 * executable path directory (through cmd.exe on Windows, directly otherwise) and sends its output
 * and error streams to the report file. It parses that report into deadlock, progress-violation,
 * state-count and transition-count results. run() adds the export files, parse() checks a model
 * without exports and judges success by the error list, and getVersion() runs a one-word model to
 * read the version; all three share the error list and path settings that run(boolean) changes.
 */
package au.edu.mellaza.dsea.openradl.prism;

import au.edu.mellaza.dsea.openradl.ExecutableRunner;
import au.edu.mellaza.dsea.openradl.ExecutableRunnerAbstractImpl;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Run the PRISM model transformation application
 *
 */
public class ExecutableRunnerPrismImpl extends ExecutableRunnerAbstractImpl {
	// standard parameters
	private final String PARAM_SPACE = " ";
	private final String PARAM_QUOTE = "\"";
	/**
	 * The same script name is used on every platform: quoted on Windows, and joined to the working
	 * directory otherwise.
	 */
	private final String PARAM_PRISM = "prism.bat";
	/**
	 * Passed on every run so that PRISM leaves deadlock states as they are, keeping the deadlock
	 * text that the report check looks for.
	 */
	private final String PARAM_DEADLOCKS_NOFIX = "-nofixdl";
	/**
	 * Name of the file written from the source string, placed under the output path.
	 */
	private final String DEFAULT_INFILE = "source.psm";
	
	// export parameters
	private final String EXPORT_STATES  = "-exportstates";
	private final String EXPORT_STATE_REWARDS  = "-exportstaterewards";
	private final String EXPORT_TRANS  = "-exporttrans";
	private final String EXPORT_TRANS_REWARDS  = "-exporttransrewards";
	private final String EXPORT_TRANS_DOT  = "-exporttransdot";
	
	/**
	 * Suffixes added to the output file name, one per export option; e.g. output file "m" gives
	 * "m_states.txt" and "m_trans.dot".
	 */
	private final String EXTN_STATES = "_states.txt";
	private final String EXTN_TRANS = "_trans.txt";
	private final String EXTN_STATE_REWARDS = "_states_rewards.txt";
	private final String EXTN_TRANS_REWARDS = "_trans_rewards.txt";
	private final String EXTN_TRANS_DOT = "_trans.dot";
	
	// log parameters
	private final String PARAM_DEADLOCKS_OK = "No deadlocks";
	/**
	 * The deadlock text sets the deadlock flag, and an absent progress text counts as a violation.
	 * Each prefix marks the token just before a count or the version.
	 */
	private final String PARAM_DEADLOCKS = "deadlock states found:";
	private final String PARAM_PROGRESS_OK = "No progress violations detected.";
	private final String PARAM_PREFIX_STATES = "States:";
	private final String PARAM_PREFIX_TRANS = "Transitions:";
	private final String PARAM_PREFIX_VERSION = "Version:";
	
	@Override
	public boolean parse() {
		boolean result = false;

		// get new error list
		setErrors(new ArrayList<String>());
		
		// Success needs run(false) to finish with an empty error list. Warnings recorded during
		// the run, such as an overridden input file, also make the result false. An exception adds
		// its message to the list and leaves the result false.
		try {
			run(false);
			if(getErrors().size() != 0) {
				int index = 1;
				for(String error : getErrors()) {
					log().debug("error[" + index++ + "] = " + error);
				}
			}
			else {
				result = true;
			}
		}
		catch(Exception ex) {
			getErrors().add(ex.getMessage());
		}
		log().debug("parse result[" + result + "] error count[" + getErrors().size() + "]");
		return(result);
	}
	
	@Override
	public void run() throws Exception {
		// Full run that also writes all five export files.
		run(true);
	}
	
	/**
	 * Each call first replaces the error list, so callers see only the messages from this run.
	 */
	private void run(boolean export) throws Exception {
		log().debug("Running Prism: export[" + export + "]");
		// declare stream
		List<String> commandList = new ArrayList<String>();

		OutputStream processInput = null;
		InputStream processError = null;
		InputStream processOutput = null;
		File workingDir = null;
		Process pr = null;
		PrintStream report = null;
		PrintStream sourceStream = null;
		
		// clear error list
		setErrors(new ArrayList<String>());
		
		// get working directory
		workingDir = new File(getExecutablePath());
				
		// create source file
		if ((getSource() != null) && (getSource().length() > 0)) {
			// override infile
			if((getInputFile() != null) && (getInputFile().length()>0) && !DEFAULT_INFILE.equals(getInputFile())) {
				// A non-default input file is only noted. It does not stop the run, and the source
				// string still replaces it.
				String message = "Infile [" + getInputFile() + "] has been overridden from source.";
				log().debug(message);
				getErrors().add(message);
			}
			
			try {
				// After a successful write, the input path and file point at source.psm and stay
				// that way for later runs. A write failure is recorded, and the run continues with
				// the earlier input settings.
				sourceStream = new PrintStream(new File(getOutputPath() + DEFAULT_INFILE));
				sourceStream.append(getSource());
				sourceStream.flush();
				
				// update setup parameters
				setInputPath(getOutputPath());
				setInputFile(DEFAULT_INFILE);
			}
			catch(Exception srex) {
				log().debug("create source file failed with: " + srex.getMessage());
				getErrors().add(srex.getMessage());
			}
			finally {
				try {
					if(sourceStream != null) {
						sourceStream.close();
					}
				}
				catch(Exception cex) {
				}
			}
		}
		
		// generate process instance
		if(isWindows()){
			// Windows
			String program = PARAM_QUOTE+PARAM_PRISM+PARAM_QUOTE;
			// Paths are quoted so that spaces in them survive the cmd.exe command line.
			String infile = PARAM_QUOTE+getInputPath()+getInputFile()+PARAM_QUOTE;
			String exportState = "";
			String exportStateRewards = "";
			String exportTrans = "";
			String exportTransRewards = "";
			String exportTransDot = "";
			
			// are we exporting results?
			if(export){
				// When export is false these stay empty, which leaves only extra spaces in the
				// command.
				exportState = EXPORT_STATES + PARAM_SPACE + PARAM_QUOTE + getOutputPath() + getOutputFile() + EXTN_STATES + PARAM_QUOTE;
				exportStateRewards = EXPORT_STATE_REWARDS + PARAM_SPACE + PARAM_QUOTE + getOutputPath() + getOutputFile() + EXTN_STATE_REWARDS + PARAM_QUOTE;
				exportTrans = EXPORT_TRANS + PARAM_SPACE + PARAM_QUOTE + getOutputPath() + getOutputFile() + EXTN_TRANS + PARAM_QUOTE;
				exportTransRewards = EXPORT_TRANS_REWARDS + PARAM_SPACE + PARAM_QUOTE + getOutputPath() + getOutputFile() + EXTN_TRANS_REWARDS + PARAM_QUOTE;
				exportTransDot = EXPORT_TRANS_DOT + PARAM_SPACE + PARAM_QUOTE + getOutputPath() + getOutputFile() + EXTN_TRANS_DOT + PARAM_QUOTE;
			}
			
			commandList.add(program+PARAM_SPACE+infile+PARAM_SPACE+PARAM_DEADLOCKS_NOFIX+PARAM_SPACE+
					exportState+PARAM_SPACE+
					exportStateRewards+PARAM_SPACE+
					exportTrans+PARAM_SPACE+
					exportTransRewards+PARAM_SPACE+
					exportTransDot+
					ExecutableRunner.PARAM_NEWLINE);
			commandList.add("exit"+ExecutableRunner.PARAM_NEWLINE);
			// cmd.exe /k keeps a shell open in the working directory. The PRISM line and then
			// "exit" are written to its input, and the input is then closed.
			pr = Runtime.getRuntime().exec("cmd.exe /k", null, workingDir);
			processInput = pr.getOutputStream();
			processError = pr.getErrorStream();
			processOutput = pr.getInputStream();
			processInput.write(commandList.get(0).getBytes());
			processInput.flush();
			processInput.write(commandList.get(1).getBytes());
			processInput.flush();
			processInput.close();
		}
		else{
			// Without a shell the script is called by its full path, the working directory plus
			// separator plus prism.bat, and each option and value is its own argument.
			commandList.add(workingDir+ExecutableRunner.PARAM_NEWPATH+PARAM_PRISM);
			commandList.add(getInputPath()+getInputFile());
			commandList.add(PARAM_DEADLOCKS_NOFIX);
			
			// are we exporting results?
			if(export){
				commandList.add(EXPORT_STATES);
				commandList.add(getOutputPath()+getOutputFile() + EXTN_STATES);
				
				commandList.add(EXPORT_TRANS);
				commandList.add(getOutputPath()+getOutputFile() + EXTN_TRANS);
				
				commandList.add(EXPORT_STATE_REWARDS);
				commandList.add(getOutputPath()+getOutputFile() + EXTN_STATE_REWARDS);
				
				commandList.add(EXPORT_TRANS_REWARDS);
				commandList.add(getOutputPath()+getOutputFile() + EXTN_TRANS_REWARDS);
				
				commandList.add(EXPORT_TRANS_DOT);
				commandList.add(getOutputPath()+getOutputFile() + EXTN_TRANS_DOT);
			}		

			ProcessBuilder builder = new ProcessBuilder(commandList);
			builder.directory(workingDir);
			pr = builder.start();		

			processInput = pr.getOutputStream();
			processError = pr.getErrorStream();
			processOutput = pr.getInputStream();
			// PRISM is given no input, so its input stream is closed at once.
			processInput.close();
		}
		
		// open report
		if((getReportFile() != null) && (getReportFile().length()>0)) {
			// If the report cannot be created, the error is recorded and report stays null, but
			// the streams are still handed to cleanUpBuffer below.
			try {
				report = new PrintStream(new File(getOutputPath() + getReportFile()));
			}
			catch(Exception reportEx) {
				String message = "failed to create report file: [" + reportEx.getClass().getName() + "] " + reportEx.getMessage();
				log().debug(message);
				getErrors().add(message);
			}
		}
		
		//write out any output from the process
		cleanUpBuffer(processOutput, report); 
		cleanUpBuffer(processError, report); 

		// flush and close the report file
		if(report != null) {
			// The report is flushed and closed here because the same file is read back from disk
			// just after.
			report.flush();
			report.close();
		}

		// did we generate an error report?
		log().debug("check report file.");
		try {
			// All results come from this file. If it is empty, missing or unreadable, the
			// deadlock, progress and count values keep their earlier values.
			String output = readFileAsString(getOutputPath() + getReportFile());
			if(output != null && output.length() > 0) {
				log().debug("report length = " + output.length());
				
				// does the report contain deadlocks?
				if(output.contains(PARAM_DEADLOCKS)){
					setDeadlock(true);
				}
				else{
					setDeadlock(false);
				}

				// does the report contain progress violations?
				if(output.contains(PARAM_PROGRESS_OK)){
					setProgressViolation(false);
				}
				else{
					// The violation flag is true whenever the success text is absent, including a
					// report from a run that failed.
					setProgressViolation(true);
				}
				
				// split output
				String[] parts = output.split(ExecutableRunner.PARAM_SPLITTER);
				log().debug("report contains parts = " + parts.length);
				for(int i=0;i < parts.length;i++) {
					//  state count
					if(parts[i].equals(PARAM_PREFIX_STATES)) {
						// The count is the token after an exact "States:" token, e.g. "States: 12"
						// gives 12. A non-numeric token, or a prefix as the last token, throws;
						// the catch below only logs it, so later counts stay unset while the flags
						// above remain set.
						setStateCount(Integer.parseInt(parts[i+1]));
						log().debug("StateCount = " + getStateCount());
					}
					if(parts[i].equals(PARAM_PREFIX_TRANS)) {
						setTransitionCount(Integer.parseInt(parts[i+1]));
						log().debug("transitionCount = " + getTransitionCount());
					}
				}
			}
			else {
				log().debug("report file[" + getOutputPath() + getReportFile() + "] is empty!");
			}
		}
		catch(Exception e) {
			log().debug("check output file [" + getOutputPath() + getOutputFile() + "] failed with: " + e.getMessage());
		}
		
		log().debug("finished with " + getErrors().size() + " errors!");
	}

    /**
     * get prism version (by running a test)
     */
	@Override
	public String getVersion() {
		// It runs the one-word model "ctmc" and then takes the version from the token after
		// "Version:" in the report written under user.home. The runner's source, report file and
		// paths are restored after the run, so later run() calls check their own model.
		String result = null;
		String reportFile = "prism.txt";
		String previousSource = getSource(), previousReportFile = getReportFile(), previousOutputPath = getOutputPath();
		String previousInputPath = getInputPath(), previousInputFile = getInputFile();
		
		// run prism using simple model
		try {
			setSource("ctmc");					// some basic model
			setReportFile(reportFile);							// output file
			// Because the output path is the user home, this run writes both source.psm and
			// prism.txt there.
			setOutputPath(ExecutableRunner.PARAM_HOME + ExecutableRunner.PARAM_NEWPATH);			// set default path to user home
			run(false);											// run without exports
		}
		catch(Exception e) {
			log().debug("run() failed with: " + e.getMessage());
		}
		finally {
			// The error list is not restored, so after this call it holds the errors from the
			// version run.
			setSource(previousSource);
			setReportFile(previousReportFile);
			setOutputPath(previousOutputPath);
			setInputPath(previousInputPath);
			setInputFile(previousInputFile);
		}
		
		// did we generate an error report?
		log().debug("check report file.");
		try {
			String output = readFileAsString(ExecutableRunner.PARAM_HOME + ExecutableRunner.PARAM_NEWPATH + reportFile);
			if(output != null && output.length() > 0) {
				log().debug("report length = " + output.length());
				
				// split output
				String[] parts = output.split(ExecutableRunner.PARAM_SPLITTER);
				log().debug("report contains parts = " + parts.length);
				for(int i=0;i < parts.length;i++) {
					//  version
					if(parts[i].equals(PARAM_PREFIX_VERSION)) {
						// If "Version:" appears more than once, the token after the last one wins.
						// If it is absent or the report cannot be read, null is returned.
						result = new String(parts[i+1]);
					}
				}
			}
			else {
				log().debug("report file[" + reportFile + "] is empty!");
			}
		}
		catch(Exception e) {
			log().debug("check report file [" + reportFile + "] failed with: " + e.getMessage());
		}

		log().debug("result = " + result);
		return(result);
	}
}
