/*
 * Runs the UPPAAL verifier binary as an external process and turns its output into errors,
 * per-query results and a version string. In run(), any in-memory model and query text is first
 * written to default files under the output path. The binary is then launched, through a Windows
 * command shell or directly with ProcessBuilder, and its output and error streams are passed to
 * cleanUpBuffer with the report stream. The report file is then read back and parsed. parse() and
 * getVersion() both go through run() and share its errors list, properties and the uppaalVersion
 * field; getVersion() switches on version mode only for the length of its call.
 */
package au.edu.mellaza.dsea.openradl.uppaal;

import au.edu.mellaza.dsea.openradl.ExecutableRunner;
import au.edu.mellaza.dsea.openradl.ExecutableRunnerAbstractImpl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ExecutableRunnerUppaalImpl extends ExecutableRunnerAbstractImpl {

	/**
	 * These defaults are set by the constructor and reused when in-memory text is written to disk.
	 * Paths and file names are joined without a separator, so any path used must already end with
	 * one.
	 */
	private final String DEFAULT_SPECFILE = "default.spec";
	private final String DEFAULT_INFILE = "default.xml";
	private final String DEFAULT_REPORTFILE = "default.txt";
	private final String PARAM_UPPAAL_EXECUTABLE = "verifyta.exe";
	private final String PARAM_VERSION_PREFIX = "UPPAAL";
	private final String SWITCH_VERSION = "-v";
	private final String SWITCH_EPS = "--exportToEPS";


	private Logger log = Logger.getLogger(this.getClass().getName());

	/**
	 * Assigned only when the report holds a token equal, ignoring case, to the version prefix, and
	 * never reset, so a value from an earlier run survives a later run that lacks one.
	 */
	private String uppaalVersion;

	/**
	 * Constructor: Sets up UPPAAL runner.
	 */
	public ExecutableRunnerUppaalImpl() {
		super();
		this.setReportFile(DEFAULT_REPORTFILE);
		this.setInputFile(DEFAULT_INFILE);
		this.setSpecFile(DEFAULT_SPECFILE);
	}

	/**
	 * Parses specification for syntactic and contextual errors.
	 * @return whether parsing is successful.
	 */
	@Override
	public boolean parse() {
		boolean result = false;

		// Only a completed run that leaves an empty errors list gives true; an exception's message
		// is added to the list instead, so a failure always counts as at least one error.
		this.setErrors(new ArrayList<String>());
		try {
			this.run();
			if (this.getErrors().size() == 0) {
				result = true;
			}
		}
		catch (Exception ex) {
			this.getErrors().add(ex.getMessage());
		}
		this.log().debug("parse result[" + result + "] error count[" + this.getErrors().size() + "]");
		return result;
	}

	/**
	 * Confirms whether the UPPAAL binary can be used.
	 * @return
	 * false if the binary is not executable, otherwise true
	 */

	public boolean canExecRunner() {

		// This checks only the executable bit of the file under the executable path and does not
		// run it.
		String epath = this.getExecutablePath() + "/" + PARAM_UPPAAL_EXECUTABLE;
		System.out.println("executable[" + epath + "]");
		File exec = new File(epath);
		return exec.canExecute();

	}

	/**
	 * Runs the UPPAAL binary, writes its output to the report file and
	 * reads the version, property results and errors from that report.
	 * @throws Exception if the UPPAAL binary cannot be run.
	 */
	@Override
	public void run() throws Exception {

		log().debug("Running UPPAAL: export[" + isExport() + "]");

		List<String> commandList = new ArrayList<String>(); // empty command list
		OutputStream processInput = null;		// command input feed
		InputStream processError = null;		// error stream
		InputStream processOutput = null;		// command output stream
		File workingDir = null;
		Process process = null;
		PrintStream report = null;
		PrintStream sourceStream = null;

		// Resetting here makes each run report only its own errors, including those met while
		// writing files below.
		this.setErrors(new ArrayList<String>());
		workingDir = new File(this.getExecutablePath());
		log().debug("Source: " + this.getSource());
		// In-memory source text replaces any configured input path and file, so the binary reads
		// outputPath + default.xml instead.
		if (this.getSource() != null && this.getSource().length() > 0) {
			try {
				this.setInputPath(this.getOutputPath());
				this.setInputFile(DEFAULT_INFILE);
				sourceStream = new PrintStream(
						new File(this.getInputPath() + DEFAULT_INFILE));
				sourceStream.append(this.getSource());
				sourceStream.flush();
			}
			catch (Exception srex) {
				log().debug("create source file failed with: " + srex.getMessage());
				this.getErrors().add(srex.getMessage());
			}
			finally {
				try {
					sourceStream.close();
				}
				catch (Exception ex) {
					// ignore
				}
			}
		}
		if (this.getSpec() != null && this.getSpec().length() > 0) {
			try {
				this.setSpecPath(this.getOutputPath());
				this.setSpecFile(DEFAULT_SPECFILE);
				sourceStream = new PrintStream(
						new File(this.getSpecPath() + DEFAULT_SPECFILE));
				sourceStream.append(this.getSpec());
				sourceStream.flush();
			}
			catch (Exception srex) {
				log().debug("create spec file failed with: " + srex.getMessage());
				this.getErrors().add(srex.getMessage());
			}
			finally {
				try {
					sourceStream.close();
				}
				catch (Exception ex) {
					// ignore
				}
			}
		}

		// On Windows the commands are piped into a shell's standard input. The list always holds
		// exactly two entries, the tool command and then "exit", which the two writes below rely
		// on.
		if (this.isWindows()) {
			String program = "\"" + PARAM_UPPAAL_EXECUTABLE + "\"";
			String infile = "\"" + this.getInputPath() + this.getInputFile() + "\"";
			String specfile = "\"" + this.getSpecPath() + this.getSpecFile() + "\"";

			if (this.isVersionFlag()) {
				commandList.add(program + " " + SWITCH_VERSION + ExecutableRunner.PARAM_NEWLINE);
			}
			else {
				StringBuilder command = new StringBuilder(program);
				if (isExport()) {
					command.append(" " + SWITCH_EPS);
				}
				command.append(" " + infile);
				command.append(" " + specfile);
				command.append(ExecutableRunner.PARAM_NEWLINE);
				commandList.add(command.toString());
			}
			commandList.add("exit" + ExecutableRunner.PARAM_NEWLINE);

			log.debug("commandList [" + commandList.toString() + "]");

			// The /k switch keeps the shell open until "exit" arrives, so without that second
			// command the shell would not end.
			process = Runtime.getRuntime().exec("cmd.exe /k", null, workingDir);
			processInput = process.getOutputStream();
			processError = process.getErrorStream();
			processOutput = process.getInputStream();

			processInput.write(commandList.get(0).getBytes());
			processInput.flush();
			processInput.write(commandList.get(1).getBytes());
			processInput.flush();
			processInput.close();
		}
		else {

			// Here arguments go straight to the binary without a shell. The input and spec paths
			// are made absolute because the process's working directory is the executable
			// directory, where relative paths would resolve.
			if (isVersionFlag()) {
				commandList.add(workingDir + "/" + PARAM_UPPAAL_EXECUTABLE);
				commandList.add(SWITCH_VERSION);
			}
			else {
				commandList.add(workingDir + "/" + PARAM_UPPAAL_EXECUTABLE);
				if (isExport()) {
					commandList.add(SWITCH_EPS);
				}
				commandList.add(new File(this.getInputPath() + this.getInputFile()).getAbsolutePath());
				commandList.add(new File(this.getSpecPath() + this.getSpecFile()).getAbsolutePath());
			}

			log.debug("commandList" + commandList);

			ProcessBuilder builder = new ProcessBuilder(commandList);
			builder.directory(workingDir);
			process = builder.start();
			processInput = process.getOutputStream();
			processError = process.getErrorStream();
			processOutput = process.getInputStream();
			// Standard input is closed at once because the tool is given nothing to read in this
			// mode.
			processInput.close();
		}

		// With an empty report file name, or if creating the report fails, report stays null when
		// it is passed to cleanUpBuffer below.
		if (this.getReportFile() != null && this.getReportFile().length() > 0) {
			try {
				report = new PrintStream(
						new File(this.getOutputPath() + this.getReportFile()));
			}
			catch (Exception ex) {
				String message = "failed to create report file: [" + ex.getClass().getName()
						+ "] " + ex.getMessage();
				log().debug(message);
				this.getErrors().add(message);
			}
		}

		// Standard output is handed over before the error stream, so error text follows the tool's
		// normal output in the report.
		cleanUpBuffer(processOutput, report);
		cleanUpBuffer(processError, report);

		if (null != report) {
			report.flush();
			report.close();
		}

		try {
			clearProperties();
			String output = readFileAsString(this.getOutputPath() + this.getReportFile());
			String[] lines = output.split(ExecutableRunner.PARAM_NEWLINE);
			String[] parts = output.split(ExecutableRunner.PARAM_SPLITTER);
			// Without spec text the queries are read from the spec file; version mode has none.
			String spec = this.getSpec() != null && this.getSpec().length() > 0 ? this.getSpec()
					: this.isVersionFlag() ? "" : readFileAsString(this.getSpecPath() + this.getSpecFile());
			// Entry N-1 of props holds spec line N, matching the line numbers the report quotes.
			String[] props = spec.split(ExecutableRunner.PARAM_NEWLINE);
			log().debug("report has " + lines.length + " lines.");
			log().debug("report has " + parts.length + " parts.");
			log().debug("spec has " + props.length + " properties.");
			for (int i = 0; i < parts.length; i++) {
				if (parts[i].equalsIgnoreCase(PARAM_VERSION_PREFIX)) {
					this.uppaalVersion = parts[i + 1];
				}
				// A token containing "satisfied" counts as true only when the token just before it
				// is exactly "is"; any other preceding word records false.
				if (parts[i].contains("satisfied")) {
					Boolean satisfied = false;
					int line = 0;

					if (parts[i-1].equals("is")) {
						satisfied = true;
					}
					// search backwards for the spec line number the result refers to
					for (int j = i-1; j >= 0 && line == 0; j--) {
						if (parts[j].equals("line")) {
							line = Integer.parseInt(parts[j+1]);
							this.setProperty(props[line-1], satisfied);
						}
					}
					log().debug("property '" + (line > 0 ? props[line-1] : "") + "' on line " + line + " is " + satisfied + ".");
				}
			}
			for (int i = 0; i < lines.length; i++) {
				log().debug("line[" + i + "]=" + lines[i]);
				// The match is case-sensitive, and any matching line makes parse() return false.
				if (lines[i].contains("error")) {
					this.getErrors().add(lines[i]);
				}
			}
		}
		catch (IOException e) {
			log().debug("read report file failed with: " + e.getMessage());
			this.getErrors().add("failed to read report or spec file: " + e.getMessage());
		}

		log().debug("finished with " + this.getErrors().size() + " errors!");
	}

	/**
	 * Retrieves the UPPAAL version banner, for diagnosis.
	 * @return The version banner for UPPAAL if available, otherwise null.
	 */
	@Override
	public String getVersion() {

		log().debug("Running UPPAAL: getVersion()");

		// run() throws no exception out of this method, and the previous flag and report file are
		// restored in every case.
		boolean previousVersionFlag = this.isVersionFlag();
		String previousReportFile = this.getReportFile();
		try {
			// The version flag and report file are restored after this call, so later run() calls
			// are not in version mode.
			this.setVersionFlag(true);
			this.setReportFile("uppaalversion.txt");
			this.run();
		}
		catch (Exception ex) {
			log().debug("run() failed with: " + ex.getMessage());
			; // eat it
		}
		finally {
			this.setVersionFlag(previousVersionFlag);
			this.setReportFile(previousReportFile);
		}
		// The field is not cleared before the version run, so if that run finds no version this
		// returns an earlier value, or null if none was ever found.
		return this.uppaalVersion;
	}

}
