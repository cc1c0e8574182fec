package au.edu.mellaza.dsea.openradl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Holds the paths, options and results for running an external tool. Subclasses supply parse, run
 * and getVersion. The result fields stay null until a setter records them.
 */
public abstract class ExecutableRunnerAbstractImpl implements ExecutableRunner {

    //
    // Properties
    //
    private String classPath = "";
    private String executablePath = "";
    private String inputPath = "";
    private String outputPath = "";
    private String inputFile = "";
    private String outputFile = "";
    private String reportFile = "";
    /**
     * Created lazily, so code should go through log() rather than the field.
     */
    private Logger log;
    /**
     * Collects output lines containing PARAM_ERROR and any read failure messages. getErrors
     * returns this live list, and setErrors replaces it.
     */
    private List<String> errors = new ArrayList<String>();
    /**
     * A TreeMap keeps property keys sorted, and with natural ordering it rejects a null key.
     */
    private Map<String, Boolean> properties = new TreeMap<String, Boolean>();
    private String source;
    private boolean minimise = false;
    private Boolean deadlocks = null;
    private Boolean progress = null;
    private Integer states = null;
    private Integer transitions = null;
    private boolean versionFlag = false;
    private boolean export = false;
    private String spec;
    private String specFile;
    private String specPath;

    /**
     * @return the <code>versionFlag</code>
     */
    public boolean isVersionFlag() {
        return versionFlag;
    }

    /**
     * @param versionFlag the versionFlag to set
     */
    public void setVersionFlag(boolean versionFlag) {
        this.versionFlag = versionFlag;
    }

    /**
     * @return the <code>minimise</code>
     */
    public boolean isMinimise() {
        return minimise;
    }

    /**
     * @param minimise the minimise to set
     */
    public void setMinimise(boolean minimise) {
        this.minimise = minimise;
    }

    /**
     * @param classPath the classPath to set
     */
    public void setClassPath(String classPath) {
        this.classPath = classPath;
    }

    public String getClassPath() {
        return classPath;
    }

    /**
     * @return the <code>executablePath</code>
     */
    public String getExecutablePath() {
        return executablePath;
    }

    /**
     * @param executablePath the executablePath to set
     */
    public void setExecutablePath(String executablePath) {
        this.executablePath = executablePath;
    }

    /**
     * @return the <code>inputPath</code>
     */
    public String getInputPath() {
        return inputPath;
    }

    /**
     * @param inputPath the inputPath to set
     */
    public void setInputPath(String inputPath) {
        this.inputPath = inputPath;
    }

    /**
     * @return the <code>outputPath</code>
     */
    public String getOutputPath() {
        return outputPath;
    }

    /**
     * @param outputPath the outputPath to set
     */
    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    /**
     * @return the <code>inputFile</code>
     */
    public String getInputFile() {
        return inputFile;
    }

    public void setInputFile(String inputFile) {
        this.inputFile = inputFile;
    }

    /**
     * @return the <code>outputFile</code>
     */
    public String getOutputFile() {
        return outputFile;
    }

    public void setOutputFile(String outputFile) {
        this.outputFile = outputFile;
    }

    /**
     * @return the <code>reportFile</code>
     */
    public String getReportFile() {
        return reportFile;
    }

    /**
     * @param reportFile the <code>reportFile</code> to set
     */
    public void setReportFile(String reportFile) {
        this.reportFile = reportFile;
    }

    /**
     * @return the <code>errors</code>
     */
    public List<String> getErrors() {
        return errors;
    }

    /**
     * @param errors the <code>errors</code> to set
     */
    public void setErrors(List<String> errors) {
        this.errors = errors;
    }

    /**
     * @return the <code>source</code>
     */
    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    //
    // Methods
    //
    public void cleanUpBuffer(InputStream stream) {
        cleanUpBuffer(stream, null);
    }

    /**
     * Drains the stream, logging each line, copying it to the report if one
     * is given and collecting lines that contain an error marker.
     */
    public void cleanUpBuffer(InputStream stream, PrintStream report) {
        BufferedReader bufferCleaner = null;
        try {
            bufferCleaner = new BufferedReader(new InputStreamReader(stream));
            String bufout;
            while ((bufout = bufferCleaner.readLine()) != null) {
                log().debug("Output> " + bufout);
                if (report != null)
                    report.append(bufout + PARAM_NEWLINE);
                // The match is case-sensitive and may appear anywhere in the line.
                if (bufout.contains(PARAM_ERROR)) {
                    errors.add(bufout.toString());
                }
            }
        } catch (Exception ex) {
            // A read failure is recorded in errors instead of propagating, and its message may be
            // null.
            errors.add(ex.getMessage());
        } finally {
            if (log == null)
                log = Logger.getLogger(getClass().getName());
            try {
                // Closing the reader also closes the given stream. Close failures are ignored.
                bufferCleaner.close();
            } catch (Exception ex) {
                // gobble it up
            }
        }
    }

    /**
     * True when os.name contains "Windows", matched case-sensitively. A missing property gives
     * false.
     */
    public boolean isWindows() {
        boolean result = false;
        String osName = System.getProperty("os.name");
        String osVersion = System.getProperty("os.version");
        String osArchitecture = System.getProperty("os.arch");
        log().debug("OS name[" + osName + "] version[" + osVersion + "] architecture[" + osArchitecture + "]");
        if (osName != null) {
            if (osName.contains(OS_WINDOWS)) {
                result = true;
            }
        }
        log().debug("isWindows = " + result);
        return result;
    }

    /**
     * @return the <code>log</code>
     */
    public Logger log() {
        if (log == null)
            log = Logger.getLogger(getClass().getName());
        return log;
    }

    /**
     * @return the <code>deadlocks</code>
     */
    public Boolean hasDeadlock() {
        return this.deadlocks;
    }

    /**
     * @return the <code>progress</code>
     */
    public Boolean hasProgressViolation() {
        return this.progress;
    }

    /**
     * @param deadlock the deadlock to set
     */
    public void setDeadlock(boolean deadlock) {
        // Stored boxed so that hasDeadlock can return null before any result is set.
        this.deadlocks = new Boolean(deadlock);
    }

    /**
     * @param violation the violation to set
     */
    public void setProgressViolation(boolean violation) {
        this.progress = new Boolean(violation);
    }

    /**
     * @return the <code>states</code>
     */
    public Integer getStateCount() {
        return this.states;
    }

    /**
     * @param count the count to set
     */
    public void setStateCount(int count) {
        // Stored boxed so that getStateCount returns null until a count is recorded.
        this.states = new Integer(count);
    }

    /**
     * @return the <code>transitions</code>
     */
    public Integer getTransitionCount() {
        return this.transitions;
    }

    /**
     * @param count the count to set
     */
    public void setTransitionCount(int count) {
        this.transitions = new Integer(count);
    }

    /**
     * @param spec the spec to set
     */
    public void setSpec(String spec) {
        this.spec = spec;
    }

    /**
     * @return the <code>spec</code>
     */
    public String getSpec() {
        return spec;
    }

    /**
     * @param specFile the specFile to set
     */
    public void setSpecFile(String specFile) {
        this.specFile = specFile;
    }

    /**
     * @return the <code>specFile</code>
     */
    public String getSpecFile() {
        return specFile;
    }

    /**
     * @param specPath the specPath to set
     */
    public void setSpecPath(String specPath) {
        this.specPath = specPath;
    }

    /**
     * @return the <code>specPath</code>
     */
    public String getSpecPath() {
        return specPath;
    }

    /**
     * Any failure to open the file is reported as FileNotFoundException. FileReader decodes with
     * the platform default charset.
     */
    public String readFileAsString(String filename) throws IOException {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(new File(filename)));
        } catch (Exception ex) {
            throw new FileNotFoundException("file not found[" + filename + "]");
        }
        StringBuffer buffer = new StringBuffer();
        char[] buf = new char[1024];
        int numRead = 0;
        while ((numRead = reader.read(buf)) != -1) {
            String readData = String.valueOf(buf, 0, numRead);
            buffer.append(readData);
            buf = new char[1024];
        }
        reader.close();
        return buffer.toString();
    }

    public boolean isExport() {
        return export;
    }

    public void setExport(boolean export) {
        this.export = export;
    }

    /**
     * Replaces the map rather than clearing it, so a map obtained earlier keeps its old entries.
     */
    public void clearProperties() {
        properties = new TreeMap<String, Boolean>();
    }

    public Map<String, Boolean> getProperties() {
        return properties;
    }

    public void setProperty(String key, Boolean satisfied) {
        properties.put(key, satisfied);
    }

    /**
     * Returns null both for an absent key and for a key stored with null.
     */
    public Boolean isPropertySatisfied(String key) {
        Boolean result = null;
        if (properties.containsKey(key)) {
            result = getProperties().get(key);
        }
        return result;
    }

}
