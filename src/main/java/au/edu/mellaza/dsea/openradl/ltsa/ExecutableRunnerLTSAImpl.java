/*
 * Runs the LTSA checker as an external Java process and reads its output file for deadlock,
 * progress-violation, state and transition results, stored through inherited setters. parse runs
 * it without export and reports success only when no error messages were collected. run() runs it
 * with "-x" pointing at the output path. Each run first writes any supplied source text to a
 * default input file and builds the command line. It then starts the command through cmd.exe on
 * Windows or directly via ProcessBuilder elsewhere. Stdout and stderr are passed on to an optional
 * report file before the output file is scanned.
 */
package au.edu.mellaza.dsea.openradl.ltsa;

import au.edu.mellaza.dsea.openradl.ExecutableRunner;
import au.edu.mellaza.dsea.openradl.ExecutableRunnerAbstractImpl;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the LTSA command line tool:
 * 		java -cp "<path>ltsa.jar" LTSACommand [-b=minimise] -c=all -i=<input> -o=<output> [-x=<path>]
 */
public class ExecutableRunnerLTSAImpl extends ExecutableRunnerAbstractImpl {

	private final String PARAM_SPACE = " ";
	private final String PARAM_QUOTE = "\"";
	
	private final String PARAM_COMMAND = "java";
	private final String PARAM_JAR = "ltsa.jar";
	private final String PARAM_CLASS = "LTSACommand";
	private final String PARAM_SWITCH_CLASSPATH = "-cp";
	private final String PARAM_SWITCH_CHECK = "-c=all";
	private final String PARAM_SWITCH_INPUT = "-i=";
	private final String PARAM_SWITCH_EXPORT = "-x=";
	private final String PARAM_SWITCH_OUTPUT = "-o=";
	private final String PARAM_SWITCH_MINIMISE = "-b=minimise";
	
	/**
	 * Markers searched for in the LTSA output file; the two prefixes are matched as whole tokens.
	 */
	private final String PARAM_DEADLOCKS_OK = "No deadlocks";
	private final String PARAM_DEADLOCKS = "potential DEADLOCK";
	private final String PARAM_PROGRESS_OK = "No progress violations detected.";
	private final String PARAM_PREFIX_STATES = "States:";
	private final String PARAM_PREFIX_TRANS = "Transitions:";

	private final String DEFAULT_INFILE = "ltsa_source.txt";
	
	
	@Override
	public boolean parse() {
		boolean result = false;
		setErrors(new ArrayList<String>());
		
		try{
			run(false);
			// The override notice below counts as an error, so supplying source while a
			// non-default input file is set makes parse return false.
			if (getErrors().size() == 0){
				result = true;
			}
		}catch(Exception ex){
			// An exception's message joins the error list and the result stays false.
			getErrors().add(ex.getMessage());
		}
			
		// record result
		log().debug("parse result["+result+"] error count["+getErrors().size()+"]");
		return result;
	}
	
	@Override
	public void run()throws Exception{
		run(true);
	}
	
	private void run(boolean export) throws Exception {
		
		log().debug("Running LTSA: export["+export+"]");
		String program = null;
		List<String> commandList = new ArrayList<String>();
		OutputStream processInput = null;
		InputStream processError = null;
		InputStream processOutput = null;
		File workingDir  = null;
		Process pr = null;
		PrintStream report = null;
		PrintStream sourceStream = null;
		
		// Each run starts a fresh error list, so messages from earlier runs are lost.
		setErrors(new ArrayList<String>());
		
		// output 
		workingDir = new File(getExecutablePath());

		// create input file if source overrides
		if (getSource() != null && getSource().length() > 0){
			// A non-default input file is replaced by the written source; the notice is recorded
			// among the errors.
			if (getInputFile() != null && getInputFile().length() > 0 && !DEFAULT_INFILE.equals(getInputFile())){
				String message = "Infile ["+getInputFile()+"] has been overridden from source.";
				log().debug(message);
				getErrors().add(message);
			}
			
			try{
				// create file
				sourceStream = new PrintStream(new File(getOutputPath()+DEFAULT_INFILE));
				sourceStream.append(getSource());
				sourceStream.flush();
				sourceStream.close();
				
				// The input path and file now name the written file and stay set for later runs on
				// this object.
				setInputPath(getOutputPath());
				setInputFile(DEFAULT_INFILE);
				
			}catch(Exception ex){
				log().debug("create source file failed with: "+ex.getMessage());
				getErrors().add(ex.getMessage());
			}finally{
				// The catch-all also covers a null stream left when the file could not be opened.
				try {sourceStream.close();sourceStream = null;}catch(Exception exInner){}
			}
		}
		
		// prepare parameters
		String classpath = PARAM_SWITCH_CLASSPATH+PARAM_SPACE+
				PARAM_QUOTE+getClassPath()+PARAM_JAR+PARAM_QUOTE;
		String classname = PARAM_CLASS;
		String check = PARAM_SWITCH_CHECK;
		String infile = PARAM_SWITCH_INPUT+getInputPath()+getInputFile();
		String outfile = "";
		// "-o=" is added only for a non-empty output file name, and the scan below reads that same
		// file.
		if (getOutputFile().length() > 0){
			outfile = PARAM_SWITCH_OUTPUT+getOutputPath()+getOutputFile();
		}
		String exportFile = "";
		if (export){
			exportFile = PARAM_SWITCH_EXPORT+getOutputPath();
		}
		String minimise = "";
		if (isMinimise()){
			minimise = PARAM_SWITCH_MINIMISE;
		}
				
		// execute
		if (isWindows()){
			// build command string
			program = PARAM_COMMAND;
			// On Windows the whole command is one line with a quoted classpath; empty optional
			// switches just leave extra spaces.
			commandList.add(program+PARAM_SPACE+
					classpath+PARAM_SPACE+
					classname+PARAM_SPACE+
					minimise+PARAM_SPACE+
					check+PARAM_SPACE+
					infile+PARAM_SPACE+
					outfile+PARAM_SPACE+
					exportFile+PARAM_SPACE+
					ExecutableRunner.PARAM_NEWLINE);
			commandList.add("exit"+ExecutableRunner.PARAM_NEWLINE);

			// execute sequence of commands: ltsa command, exit
			pr = Runtime.getRuntime().exec("cmd.exe /k",null,workingDir);
			processInput = pr.getOutputStream();
			processError = pr.getErrorStream();
			processOutput = pr.getInputStream();

			// write commands one at a time
			processInput.write(commandList.get(0).getBytes());
			processInput.flush();
			processInput.write(commandList.get(1).getBytes());
			processInput.flush();
			processInput.close();

		}else{
			program = PARAM_COMMAND;
			// Each argument is a separate list entry here, and optional switches are added only
			// when set.
			commandList.add(program);
			// each argument is passed separately, so no quoting
			commandList.add(PARAM_SWITCH_CLASSPATH);
			commandList.add(getClassPath()+PARAM_JAR);
			commandList.add(classname);
			if (isMinimise()){
				commandList.add(PARAM_SWITCH_MINIMISE);
			}
			commandList.add(check);
			commandList.add(infile);
			if (outfile.length() > 0){
				commandList.add(outfile);
			}
			if (export){
				commandList.add(exportFile);
			}
			
			ProcessBuilder builder = new ProcessBuilder(commandList);
			builder.directory(workingDir);
			pr = builder.start();
			processInput = pr.getOutputStream();
			processError = pr.getErrorStream();
			processOutput = pr.getInputStream();

			// Nothing is sent to the process, so its input is closed at once.
			processInput.close();
		}

		// create report if requested
		if (getReportFile() != null && getReportFile().length() > 0){
			try{
				// A report file that cannot be created is recorded as an error, and the run
				// continues without one.
				report = new PrintStream(new File(getOutputPath()+getReportFile()));
			}catch(Exception ex){
				String message = "failed to create report file: ["+ex.getClass().getName()+"] "+ex.getMessage();
				log().debug(message);
				getErrors().add(message);
			}
		}
		
		// process output streams
		cleanUpBuffer(processOutput, report);
		cleanUpBuffer(processError, report);
		if (report != null){
			report.flush();
			report.close();
		}
		
		// look for certain parameters in ltsa output file
		try{
			// check for deadlocks and progress violations
			String output = readFileAsString(getOutputPath()+getOutputFile());
			if (output != null && output.length() > 0){
				// If both deadlock markers appear, true wins because it is checked second; with
				// neither, the flag is left unchanged.
				if (output.contains(PARAM_DEADLOCKS_OK)){
					setDeadlock(false);
				}
				if (output.contains(PARAM_DEADLOCKS)){
					setDeadlock(true);
				}
				// Without the exact "No progress violations detected." text, a progress violation
				// is assumed.
				if (output.contains(PARAM_PROGRESS_OK)){
					setProgressViolation(false);
				}else{
					setProgressViolation(true);
				}
				
				
				// The count is the token right after a marker; for example, tokens "States:" then
				// "42" set stateCount to 42. A marker in the last position throws, and the catch
				// below ends the scan.
				String[] parts = output.split(ExecutableRunner.PARAM_SPLITTER);
				log().debug("parts.length = "+parts.length);
				for (int i = 0; i < parts.length; i++){
					if (parts[i].equals(PARAM_PREFIX_STATES)){
						log().debug("["+i+"] states = "+parts[i+1]);
						setStateCount(Integer.parseInt(parts[i+1]));
						log().debug("StateCount = "+getStateCount());
					}
					if (parts[i].equals(PARAM_PREFIX_TRANS)){
						log().debug("["+i+"] transitions = "+parts[i+1]);
						setTransitionCount(Integer.parseInt(parts[i+1]));
						log().debug("transitionCount = "+getTransitionCount());
					}
				}

			}
		}catch(Exception e){
			log().debug("check output file ["+getOutputPath()+getOutputFile()+"] failed with: "+e.getMessage());
		}
		
		// summary
		log().debug("finished with "+getErrors().size()+" errors!");
	}
	
	
	@Override
	public String getVersion() {
		// Always reports "unknown"; no version is read from the tool.
		return "unknown";
	}

}
