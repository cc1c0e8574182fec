/*
 * Describes a wrapper around an external executable. Callers set paths, file names, source text
 * and flags and call parse or run. They then read back the collected errors, the deadlock and
 * progress results, the state and transition counts, and a map of named properties to whether each
 * was satisfied. The constants supply shell, quoting and separator pieces for building command
 * lines.
 */
package au.edu.mellaza.dsea.openradl;

import java.util.List;
import java.util.Map;

public interface ExecutableRunner {

    //
    // Constants
    //

    // File names, paths and Windows OS
    final static String PARAM_SPACE = " ";
    final static String PARAM_QUOTE = "\"";
    final static String PARAM_SLASH = "/";
    final static String PARAM_ERROR = "Error:";
    final static String PARAM_CMDEXEC = "cmd.exe /k";
    final static String PARAM_EXIT = "exit";
    /**
     * These read system properties once, when the interface is initialised, so they reflect the
     * platform the program is running on.
     */
    final static String PARAM_HOME = System.getProperty("user.home");
    final static String PARAM_NEWPATH = System.getProperty("file.separator");
    final static String PARAM_NEWLINE = System.getProperty("line.separator");
    /**
     * Matches runs of one or more spaces, commas or line-separator characters, so "a, b" splits
     * into "a" and "b".
     */
    final static String PARAM_SPLITTER = "[ ," + ExecutableRunner.PARAM_NEWLINE + "]{1,}";

    // OS
    final static String OS_WINDOWS = "Windows";

    // Uppaal
    final static String PARAM_DEADLOCK_PROPERTY = "A[] not deadlock";

    //
    // Properties
    //

    String getExecutablePath();

    String getInputPath();

    String getOutputPath();

    String getInputFile();

    String getOutputFile();

    String getReportFile();

    List<String> getErrors();

    String getSource();

    boolean isMinimise();

    boolean isVersionFlag();

    /**
     * Wrapper return types let null mean there is no result yet, as in the abstract base before
     * its setters are called.
     */
    Boolean hasDeadlock();

    Boolean hasProgressViolation();

    Integer getStateCount();

    Integer getTransitionCount();

    String getSpec();

    String getSpecFile();

    String getSpecPath();

    boolean isExport();

    void setExecutablePath(String executablePath);

    void setInputPath(String inputPath);

    void setOutputPath(String outputPath);

    void setInputFile(String inputFile);

    void setOutputFile(String outputFile);

    void setReportFile(String reportFile);

    void setErrors(List<String> errors);

    void setSource(String source);

    void setMinimise(boolean minimise);

    void setVersionFlag(boolean versionFlag);

    void setSpec(String spec);

    void setSpecFile(String specFile);

    void setSpecPath(String specPath);

    void setExport(boolean export);

    //
    // Methods
    //

    /**
     * Parse the source
     * 
     * @return If true parsing succeeded
     */
    boolean parse();

    void run() throws Exception;

    String getVersion();

    void clearProperties();

    Map<String, Boolean> getProperties();

    void setProperty(String key, Boolean satisfied);

    Boolean isPropertySatisfied(String key);
}
