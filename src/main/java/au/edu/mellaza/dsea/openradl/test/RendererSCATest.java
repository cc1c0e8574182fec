/*
 * JUnit tests for the renderer bean defined in the enhanced Uppaal Spring context. A missing input
 * file and an output directory that does not exist must both raise FileNotFoundException. An empty
 * template must fail with the message "output is empty". The TrainGate template, rendered to an
 * SCA composite and to RADL, must match stored expected files exactly. setUp builds a new context
 * before every test, so the output path changed in missingOutputPathTest is read from a freshly
 * created bean in every other test.
 */
package au.edu.mellaza.dsea.openradl.test;

import au.edu.mellaza.dsea.openradl.Renderer;

import java.io.File;
import java.io.FileNotFoundException;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.ApplicationContext;

public class RendererSCATest extends SpringTest
{
	/**
	 * Spring file passed to SpringTest.setUp; it must define the renderer bean.
	 */
	private String springfile = "spring-test-uppaal-enhanced.xml"; 	
	private Renderer renderer = null;	
	private ApplicationContext context = null;
	
	/**
	 * Input names are resolved against the renderer's input path, and output names against its
	 * output path, as the comparisons below show.
	 */
	private String invalidfile = "Uppaal/invalid.txt";
	private String emptyfile = "Uppaal/Empty.vtl";
	private String infile = "Uppaal/TrainGate.vtl";
	private String outfile = "rendered.composite";
	private String radlfile = "rendered.radl";
	private String expectedfile = "Uppaal/TrainGateRendered.composite";
	private String expectedradl = "Uppaal/TrainGateRendered.radl";
			
	@Before
	public void setUp() throws Exception
	{		        
		// Must run before getContext, which returns null until the base class has built the
		// context.
		super.setUp(springfile);
		context = getContext();
		renderer = (Renderer)context.getBean("renderer");
	}
    		
	@Test
	public void missingFileTest()
	{
		Assert.assertNotNull("renderer is null!", renderer);
		
		try {
			renderer.renderTemplateToSCA(invalidfile, outfile);
			// Assert.fail throws AssertionError, which is an Error rather than an Exception. It
			// therefore passes both catch clauses below and fails the test.
			Assert.fail("missingFileTest did not fail!");
		} catch (FileNotFoundException ex) {
			log().debug("missingFileTest failed as expected with: " + ex.getMessage());
		} catch (Exception ex) {
			Assert.fail("missingFileTest failed with; [" + ex.getClass().getName() + "]" + ex.getMessage());
		}
	}
	
	@Test
	public void missingOutputPathTest()
	{
		Assert.assertNotNull("renderer is null!", renderer);
		
		try {
			// Appends a subdirectory that the test expects not to exist, so opening the output
			// file must fail with FileNotFoundException.
			renderer.setOutputPath(renderer.getOutputPath() + "invalidpath/");
			renderer.renderTemplateToSCA(infile, outfile);
			Assert.fail("missingOutputPathTest did not fail!");
		} catch (FileNotFoundException ex) {
			log().debug("missingOutputPathTest failed as expected with: " + ex.getMessage());
		} catch (Exception ex) {
			Assert.fail("missingOutputPathTest failed with; [" + ex.getClass().getName() + "]" + ex.getMessage());
		}
	}
	
	@Test
	public void outputFileExistsTest()
	{
		Assert.assertNotNull("renderer is null!", renderer);
		
		try {
			// Creates the output file first if it is absent, so rendering here must succeed even
			// though the target file already exists.
			File file = new File(renderer.getOutputPath() + outfile);
			if (!file.exists()) {
				file.createNewFile();
			}
			
			renderer.renderTemplateToSCA(infile, outfile);			
			Assert.assertTrue("output file not found!", file.exists());						
		} catch (Exception ex) {
			Assert.fail("outputFileExistsTest failed with; [" + ex.getClass().getName() + "]" + ex.getMessage());
		}
	}
	
	@Test
	public void emptyInputFileTest(){
		
		log().debug("emptyInputFileTest start!");
		Assert.assertNotNull("renderer is null!", renderer);
		
		try {
			// Any exception type passes; only its message is checked, and it must be exactly
			// "output is empty".
			renderer.renderTemplateToSCA(emptyfile, outfile);
			Assert.fail("emptyInputFileTest did not fail!");
		} catch (Exception ex) {
			// pass
			Assert.assertEquals("emptyInputFileTest exception message not matched!", "output is empty", ex.getMessage());
		} 
	}	
	
	@Test
	public void validInputFileToSCATest()
	{
		log().debug("validInputFileToSCATest start!");
		Assert.assertNotNull("renderer is null!", renderer);
		
		try {
			// A false return is a failure even when no exception is thrown.
			boolean result = renderer.renderTemplateToSCA(infile, outfile);
			Assert.assertTrue("renderer returned result = false.", result);
			
			// load out file and expected file, and compare them
			String actual = readFileAsString(renderer.getOutputPath() + outfile);
			// The expected file is read from the input path, while the actual output is read from
			// the output path.
			String expected = readFileAsString(renderer.getInputPath() + expectedfile);
			
			// The comparison is character for character, so differences in whitespace or line
			// endings also fail the test.
			Assert.assertEquals("validInputFileToSCATest outfile not matched!", expected, actual);						
		} catch (Exception ex) {
			Assert.fail("validInputFileToSCATest failed with: [" + ex.getClass().getName() + "] " + ex.getMessage());
		} 
	}		
	

	@Test
	public void validInputFileToRADLTest()
	{
		log().debug("validInputFileToRADLTest start!");
		Assert.assertNotNull("renderer is null!", renderer);
		
		try {
			// Same flow as the SCA test, but it writes rendered.radl and compares it with the
			// expected RADL file.
			boolean result = renderer.renderTemplateToRADL(infile, radlfile);
			Assert.assertTrue("renderer returned result = false.", result);
			
			// load out file and expected file, and compare them
			String actual = readFileAsString(renderer.getOutputPath() + radlfile);
			String expected = readFileAsString(renderer.getInputPath() + expectedradl);
			
			Assert.assertEquals("validInputFileToRADLTest radlfile not matched!", expected, actual);						
		} catch (Exception ex) {
			Assert.fail("validInputFileToRADLTest failed with: [" + ex.getClass().getName() + "] " + ex.getMessage());
		} 
	}	

}
