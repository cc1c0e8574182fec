/*
 * Base class for the Spring-backed tests. setUp builds a classpath XML application context, using
 * spring-test.xml when the name is null or empty. It then reads composite.path from the
 * messageSource bean in the locale given by the locale bean. getContext, getProperty and
 * deleteFiles all use that context, so setUp must be called first. The class also provides a
 * logger created on first use and helpers to read a whole file as text, overwrite a file with a
 * string, and delete output files while ignoring any errors.
 */
package au.edu.mellaza.dsea.openradl.test;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;

public class SpringTest
{
	public static final String DEFAULT_CONTEXT = "spring-test.xml" ;
	
	private ApplicationContext context;
	private Logger logger;
	/**
	 * Value of composite.path, read once in setUp.
	 */
	private String compositePath;
		
	public ApplicationContext getContext() {
		return context;
	}

	public String getCompositePath() {
		return compositePath;
	}

	/**
	 * @param springfile - spring config file
	 * @throws Exception
	 */
	public void setUp(String springfile) throws Exception
	{		        
		if (springfile == null || springfile.length() <= 0) {
			springfile = DEFAULT_CONTEXT;
		}
		
		// Loads the file from the classpath; the context must define beans named locale and
		// messageSource, or the getBean calls below throw.
		context = new ClassPathXmlApplicationContext(springfile);
		
		if (context == null){
			throw new Exception("Context is null!");
		}
		
		log().debug("Context Initialised!");
		
		// get messageSource
		Locale locale = (Locale)context.getBean ("locale");
		ReloadableResourceBundleMessageSource messageSource = 
				(ReloadableResourceBundleMessageSource)context.getBean("messageSource");
		
		String key = "composite.path";
		// MessageSource.getMessage with no default throws NoSuchMessageException when the key is
		// missing, so a context without composite.path fails in setUp.
		String compositePath = messageSource.getMessage(key, null, locale);		
		log().debug("MessageSource> " + key + " = " + compositePath);
		this.compositePath = compositePath;
	}
		
	/**
	 * @return logger	
	 * 
	 */
	public Logger log() {			
		if (logger == null){
			// Uses the runtime class, so a subclass such as RendererSCATest logs under its own
			// name.
			logger = Logger.getLogger(this.getClass());
		}

		return logger;
	}
	
    
	public String readFileAsString(String filename) throws IOException 
	{
		BufferedReader reader = null;
		try  {
			reader = new BufferedReader(new FileReader (new File(filename)));
		} catch (Exception ex) {
			// Any failure to open the file, not only a missing file, is reported as
			// FileNotFoundException carrying the file name.
			throw new FileNotFoundException("file not found[" + filename + "]");
		}
		StringBuffer  buffer = new StringBuffer();
		char[] buf = new char[1024];
		int numRead = 0;
		// Reads in chunks of up to 1024 characters; a 2500-character file takes reads of 1024,
		// 1024 and 452, then read returns -1.
		while((numRead=reader.read(buf)) != -1){
		    String readData = String.valueOf(buf, 0, numRead);
		    buffer.append(readData);
		    buf = new char[1024];
		}
		reader.close();
		return  buffer.toString();
	}	

	public void writeFileFromString(String filename, String content)
	{			
		File outfile = new File(filename);		
		
		// Deletes any existing file first, so the content replaces the old file rather than being
		// appended to it.
		if (outfile.exists()) {
			outfile.delete();
		}
		
		try {			
			outfile.createNewFile();
			BufferedWriter writer = new BufferedWriter(new FileWriter (outfile));
			writer.write(content);
			writer.flush();
			writer.close();
			logger.debug("output written to file[" + outfile.getAbsolutePath() + "]");
		} catch (IOException e) {
			logger.debug("output to file[" + outfile.getAbsolutePath() + "] failed with: " + e.getMessage());
			e.printStackTrace();
			// Rethrows as an unchecked exception, so callers need no throws clause but still fail
			// on a write error.
			throw new RuntimeException("output to file[" + outfile.getAbsolutePath() + "] failed", e);
		}
		
	}
	

	public void deleteFiles(String[] outputFiles) {

		for (String file: outputFiles) {
			try {
			// The property value and the file name are joined directly, so output.path must end
			// with a path separator.
			String path = getProperty("output.path") + file;
			deleteFile(path);
			System.out.println("setUp() deleted file = " + path);
			} catch (Exception ex) {}
		}
	}

	public void deleteFile(String path) {
		try {
			File file = null;
			file = new File(path);			
			// Nothing happens when the path does not exist, and the result of delete is ignored.
			if (file.exists()) {
				file.delete();
			}			
		} catch (Exception ex) {
		}
		
	}	

	public String getProperty(String key) {
		String result = null;

		Locale locale = (Locale)context.getBean ("locale");
		ReloadableResourceBundleMessageSource messageSource = 
				(ReloadableResourceBundleMessageSource)context.getBean("messageSource");

		// Throws NoSuchMessageException when the key is missing, because no default message is
		// given.
		result = messageSource.getMessage(key, null, locale);		
		return result;
	}	
	
}
