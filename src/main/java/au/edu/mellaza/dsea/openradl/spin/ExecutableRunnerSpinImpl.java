package au.edu.mellaza.dsea.openradl.spin;

import au.edu.mellaza.dsea.openradl.ExecutableRunner;
import au.edu.mellaza.dsea.openradl.ExecutableRunnerAbstractImpl;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * Runner for the spin program, which must sit directly in the directory given by the executable
 * path.
 */
public class ExecutableRunnerSpinImpl extends ExecutableRunnerAbstractImpl
{
    public final String PARAM_VERSION  = "-V";
    
    /**
     * File name of the program, resolved against the executable path.
     */
    public final String PARAM_SPIN     = "spin.exe";
    public final String PARAM_GCC      = "gcc";
    
    private Logger log = Logger.getLogger(getClass().getName());

    @Override
    public boolean parse()
    {
        log.debug(getClass().getSimpleName()+".parse() start!");
        boolean result = false;
        
        return result;
    }

    @Override
    public void run() throws Exception
    {
        log.debug(getClass().getSimpleName()+".run() start!");
        
    }

    @Override
    public String getVersion()
    {
        log.debug(getClass().getSimpleName()+".getVersion() start!");
        // Returned unchanged when the executable check fails or any later step throws, because
        // errors are logged and not rethrown.
        String result = "version not found";
        List<String> commandList = new ArrayList<String>();
        OutputStream processIn = null;
        InputStream processErr = null;
        InputStream processOut = null;
        File workingDir = null;
        Process process = null;
        try
        {
            // Fails early unless executable path + "/" + PARAM_SPIN exists and is executable.
            if( !canExecRunner() )
            {
                throw new Exception("can't execute runner");
            }
            workingDir = new File(getExecutablePath());
            if( isWindows() )
            {
                // On Windows the command is typed into an interactive cmd shell. The trailing exit
                // ends the shell so its output stream closes and the read below can finish.
                String program = "\"" + PARAM_SPIN + "\"";
                commandList.add(program+" "+PARAM_VERSION+ExecutableRunner.PARAM_NEWLINE);
                commandList.add("exit"+ExecutableRunner.PARAM_NEWLINE);
                process = Runtime.getRuntime().exec("cmd.exe /k", null, workingDir);
                processIn = process.getOutputStream();
                processErr = process.getErrorStream();
                processOut = process.getInputStream();
                processIn.write(commandList.get(0).getBytes());
                processIn.flush();
                processIn.write(commandList.get(1).getBytes());
                processIn.flush();
                // Closing stdin tells the shell that no further commands will come.
                processIn.close();
            }
            else
            {
                // Outside Windows the program is started by its full path, with the same directory
                // as working directory.
                commandList.add(workingDir+"/"+PARAM_SPIN);
                log.debug("commandList"+commandList);
                ProcessBuilder builder = new ProcessBuilder(commandList);
                builder.directory(workingDir);
                process = builder.start();
                processIn = process.getOutputStream();
                processErr = process.getErrorStream();
                processOut = process.getInputStream();
                // Nothing is sent to the process, so stdin is closed at once.
                processIn.close();
            }
            // Blocks until the process closes stdout, then returns everything it printed as the
            // result.
            result = IOUtils.toString(processOut);
            cleanUpBuffer(processOut);
            cleanUpBuffer(processErr);
            
        }
        catch(Exception ex)
        {
            log.debug("getVersion() failed with: "+ex.getMessage());
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Checks whether the runner program at exec-path is executable.
     * 
     * @return boolean
     */
    private boolean canExecRunner()
    {
        // A forward slash is used as the separator on every platform; java.io.File accepts it on
        // Windows too.
        String epath = getExecutablePath() + "/"+PARAM_SPIN;
        System.out.println("executable["+epath+"]");
        File exec = new File(epath);

        return exec.canExecute();
    }

}
