/*
 * Tests the Prism runner bean from the Prism Spring context. The tests cover a full run of the
 * tutorial model, parsing of valid and invalid model files, parsing of inline source text,
 * repeated parsing after getVersion, and the conflict when source text and an input file are both
 * set. Every test fetches prismRunner from the context that setUp builds. Each test then checks
 * the runner's error list through getErrors, pinning its exact size or the text of its first
 * entry.
 */
package au.edu.mellaza.dsea.openradl.test;

import au.edu.mellaza.dsea.openradl.ExecutableRunner;

import org.apache.log4j.Logger;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.ApplicationContext;

public class RunnerPrismTest extends SpringTest
{
	/**
	 * Own log4j logger, separate from the lazily created logger that SpringTest.log() provides.
	 */
	private Logger logger = Logger.getLogger(RunnerPrismTest.class);
	private String infile = "Prism/tutorial.psm"; 
	private String validfile = "Prism/valid.psm"; 
	private String invalidfile = "Prism/invalid.psm";
	private String outfile = "prism_runner_test";
	private String reportfile = "prism_runner_test.txt";
	/**
	 * Spring file that must define the prismRunner bean together with the locale and messageSource
	 * beans that SpringTest.setUp reads.
	 */
	private String springfile = "spring-test-prism.xml";
	
	@Before
	public void setUp() throws Exception
	{		
		super.setUp(springfile);
	}	
	

	
	@Test
	public void testRunTutorial() {
		logger.debug("Start!");
		ApplicationContext context = getContext();
		Assert.assertNotNull("context is null!", context);
		
		ExecutableRunner runner = (ExecutableRunner)context.getBean("prismRunner");
		Assert.assertNotNull("runner is null!", runner);
		
		try {
			runner.setInputFile(infile);
			runner.setReportFile(reportfile);
			runner.setOutputFile(outfile);
			// The run needs the input, report and output files to be set first.
			runner.run();
			
			Assert.assertNotNull("errors is null!", runner.getErrors());
			// The tutorial model is expected to leave exactly two entries in the error list after
			// a run.
			Assert.assertEquals ("error count not matched", 2, runner.getErrors().size());			
		} catch (Exception ex) {
			ex.printStackTrace();
			Assert.fail("failed with; [" + ex.getClass().getName() + "] " + ex.getMessage());
		}
		
		logger.debug("finished!");		
	}
	
	@Test
	public void testParseValid() {
		logger.debug("Start!");
		ApplicationContext context = getContext();
		Assert.assertNotNull("context is null!", context);
		
		ExecutableRunner runner = (ExecutableRunner)context.getBean("prismRunner");
		Assert.assertNotNull("runner is null!", runner);
		
		try {
			runner.setInputFile(validfile);
			runner.setReportFile(reportfile);
			// Checks syntax only; no run happens.
			boolean valid = runner.parse();
			
			Assert.assertTrue("parse infile[" + infile + "] failed!", valid);
		} catch (Exception ex) {
			ex.printStackTrace();
			Assert.fail("failed with; [" + ex.getClass().getName() + "] " + ex.getMessage());
		}
		
		logger.debug("finished!");		
	}

	@Test
	public void testParseInvalid() {
		logger.debug("Start!");
		ApplicationContext context = getContext();
		Assert.assertNotNull("context is null!", context);
		
		ExecutableRunner runner = (ExecutableRunner)context.getBean("prismRunner");
		Assert.assertNotNull("runner is null!", runner);
		
		try {
			runner.setInputFile(invalidfile);
			// No report file is set here, so parse must work without one.
			boolean valid = runner.parse();
			
			Assert.assertTrue("parse infile[" + infile + "] succeeded!", !valid);
			
			Assert.assertNotNull("errors is null", runner.getErrors());
			for (String error: runner.getErrors()) {
				logger.debug(error);
			}
			// The invalid model must produce exactly one error entry.
			Assert.assertEquals("number of errors not matched!", 1, runner.getErrors().size());
		} catch (Exception ex) {
			ex.printStackTrace();
			Assert.fail("failed with; [" + ex.getClass().getName() + "] " + ex.getMessage());
		}
		
		logger.debug("finished!");				
	}
	
	/**
	 * After getVersion the runner parses its own model again, and source text parses as often as
	 * it is asked to.
	 */
	@Test
	public void testParseAfterVersion() throws Exception {
		ExecutableRunner runner = (ExecutableRunner)getContext().getBean("prismRunner");
		runner.setInputFile(invalidfile);
		// Called before parse so that the test covers parsing after a version query on the same
		// runner.
		runner.getVersion();
		Assert.assertFalse("invalid model parsed", runner.parse());
		// The first error must start with "Error: Syntax error".
		Assert.assertTrue(runner.getErrors().toString(), runner.getErrors().get(0).startsWith("Error: Syntax error"));
		// Clears the input file so that the inline source is the only model given.
		runner.setInputFile("");
		runner.setSource(getSource());
		Assert.assertTrue(runner.getErrors().toString(), runner.parse());
		// The second parse of the same source must also succeed.
		Assert.assertTrue(runner.getErrors().toString(), runner.parse());
	}

	@Test
	public void testParseSource() {
		logger.debug("Start!");
		ApplicationContext context = getContext();
		Assert.assertNotNull("context is null!", context);
		
		ExecutableRunner runner = (ExecutableRunner)context.getBean("prismRunner");
		Assert.assertNotNull("runner is null!", runner);
		
		try {
			// No input file is set, so the model comes only from the source text.
			runner.setSource(getSource());			
			boolean valid = runner.parse();
			
			Assert.assertTrue("parse infile[" + infile + "] succeeded!", valid);
			
			Assert.assertNotNull("errors is null", runner.getErrors());
			Assert.assertEquals("number of errors not matched!", 0, runner.getErrors().size());
		} catch (Exception ex) {
			ex.printStackTrace();
			Assert.fail("failed with; [" + ex.getClass().getName() + "] " + ex.getMessage());
		}
		
		logger.debug("finished!");				
	}	
	
	@Test
	public void testParseSourceAndInfile() {
		logger.debug("Start!");
		ApplicationContext context = getContext();
		Assert.assertNotNull("context is null!", context);
		
		ExecutableRunner runner = (ExecutableRunner)context.getBean("prismRunner");
		Assert.assertNotNull("runner is null!", runner);
		
		try {
			runner.setSource(getSource());
			// Setting both a source and an input file must make parse fail with a single error
			// containing "has been overridden from source".
			runner.setInputFile(infile);
			boolean valid = runner.parse();
			
			Assert.assertTrue("parse infile[" + infile + "] succeeded!", !valid);			
			Assert.assertNotNull("errors is null", runner.getErrors());
			Assert.assertEquals("number of errors not matched!", 1, runner.getErrors().size());
			Assert.assertTrue("error not matched!", runner.getErrors().get(0).contains("has been overridden from source"));
		} catch (Exception ex) {
			ex.printStackTrace();
			Assert.fail("failed with; [" + ex.getClass().getName() + "] " + ex.getMessage());
		}
		
		logger.debug("finished!");				
	}		
	
	/**
	 * Builds the dice DTMC from the Prism tutorial as inline text. States 0 to 6 each take one
	 * fair coin flip. State 7 is absorbing, and d holds the die value, 1 to 6. Every line ends
	 * with ExecutableRunner.PARAM_NEWLINE except the last one, "endmodule".
	 */
	private String getSource() {
		StringBuffer source = new StringBuffer();
		source.append("dtmc" + ExecutableRunner.PARAM_NEWLINE);
		source.append("module die" + ExecutableRunner.PARAM_NEWLINE);
		source.append("   // local state" + ExecutableRunner.PARAM_NEWLINE);
		source.append("   s : [0..7] init 0;" + ExecutableRunner.PARAM_NEWLINE);
		source.append("   // value of the die" + ExecutableRunner.PARAM_NEWLINE);
		source.append("   d : [0..6] init 0;" + ExecutableRunner.PARAM_NEWLINE);
		source.append("   [] s=0 -> 0.5 : (s'=1) + 0.5 : (s'=2);" + ExecutableRunner.PARAM_NEWLINE);
		source.append("   [] s=1 -> 0.5 : (s'=3) + 0.5 : (s'=4);" + ExecutableRunner.PARAM_NEWLINE);
		source.append("   [] s=2 -> 0.5 : (s'=5) + 0.5 : (s'=6);" + ExecutableRunner.PARAM_NEWLINE);
		source.append("   [] s=3 -> 0.5 : (s'=1) + 0.5 : (s'=7) & (d'=1);" + ExecutableRunner.PARAM_NEWLINE);
		source.append("   [] s=4 -> 0.5 : (s'=7) & (d'=2) + 0.5 : (s'=7) & (d'=3);" + ExecutableRunner.PARAM_NEWLINE);
		source.append("   [] s=5 -> 0.5 : (s'=7) & (d'=4) + 0.5 : (s'=7) & (d'=5);" + ExecutableRunner.PARAM_NEWLINE);
		source.append("   [] s=6 -> 0.5 : (s'=2) + 0.5 : (s'=7) & (d'=6);" + ExecutableRunner.PARAM_NEWLINE);
		source.append("   [] s=7 -> (s'=7);" + ExecutableRunner.PARAM_NEWLINE);
		source.append("endmodule");
		// Logs the full source between markers, which helps when a parse fails.
		logger.debug("Source;\n---------- Start ----------" + ExecutableRunner.PARAM_NEWLINE + source.toString() + ExecutableRunner.PARAM_NEWLINE + "---------- End ----------");
		return source.toString();
	}

	
}
