/*
 * Checks that the Prism builder turns kens from an imported composite into the expected Prism
 * model text, and that the Prism runner reports errors and deadlocks as expected. setUp loads the
 * Spring context before each test, takes the builder, importer and runner beans from it, and
 * imports both the valid and the error composite, so every test starts from freshly generated
 * models. Each build test finds a ken by name with the recursive getKen pair, calls buildModel
 * with "prism" and compares the returned string with an inline constant or an expected file. The
 * run tests give model source to the runner, set its report and output names, call run and then
 * read its errors and deadlock flag.
 */
package au.edu.mellaza.dsea.openradl.test;

import au.edu.mellaza.dsea.openradl.ADNs.Ken;
import au.edu.mellaza.dsea.openradl.ADNs.KenComposite;
import au.edu.mellaza.dsea.openradl.ExecutableRunner;
import au.edu.mellaza.dsea.openradl.Importer;
import au.edu.mellaza.dsea.openradl.Model;
import au.edu.mellaza.dsea.openradl.prism.BuilderPrism;
import au.edu.mellaza.dsea.openradl.prism.PrismBuildMissingPropertyException;

import java.util.Iterator;

import org.apache.log4j.Logger;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.ApplicationContext;

public class BuilderPrismTest extends SpringTest {
	
	private Logger log = Logger.getLogger(BuilderPrismTest.class);
	private String springfile = "spring-test-prism.xml";
	/**
	 * Both composites are resolved under getCompositePath(); errorname holds the kens whose build
	 * is expected to throw PrismBuildMissingPropertyException.
	 */
	private String filename = "Prism/PrismRAC.composite";
	private String errorname = "Prism/PrismRACError.composite";
	/**
	 * Both run tests pass these same output and report names to the runner.
	 */
	private String outfile = "monitor_test";
	private String reportfile = "monitor_test.txt";
	private ApplicationContext context;
	private BuilderPrism builder;
	private ExecutableRunner runner;
	private Importer importer;
	private Model model, errorModel;
	
	@Before
	public void setUp() throws Exception {
		// The beans below are taken from the context that getContext returns after this call, so
		// it comes first.
		super.setUp(springfile);
		context = getContext();
		
		this.builder = (BuilderPrism) context.getBean("prismBuilder");
		this.importer = (Importer) context.getBean("importer");
		this.runner = (ExecutableRunner) context.getBean("prismRunner");
		
		// Both models are imported before every test, so an import failure in either composite
		// fails setUp and with it every test, even one that uses only the other model.
		model = importer.generate(getCompositePath(), filename);
		errorModel = importer.generate(getCompositePath(), errorname);
	}
	
	@Test
	public void testCheckRAC0() {
		
		log.debug("Start!");
		
		Assert.assertNotNull("model is null!", model);
		Assert.assertNotNull("builder is null!", this.builder);
		
		try {
			// RAC0 is searched for through nested composites, not only among top-level kens.
			Ken ken = getKen(model, "RAC0");
			Assert.assertNotNull("ken name[RAC0] not found!", ken);
			
			String rac0_result = this.builder.buildModel(ken, "prism");
			
			log.debug("rac0 output;" + ExecutableRunner.PARAM_NEWLINE +
					"--------------------------------" + ExecutableRunner.PARAM_NEWLINE + 
					rac0_result +
					"--------------------------------" + ExecutableRunner.PARAM_NEWLINE);
			
			// Lengths are logged so that a mismatch caused only by line endings or trailing text
			// shows up as a difference in length.
			log.debug("rac0_expected.length[" + rac0_expected.length() + 
					"] rac0_result.length[" + rac0_result.length() + "]");
			
			Assert.assertEquals("prism model not matched for RAC0",
					rac0_expected, rac0_result);
			
		} catch (Exception ex) {
			// Only exceptions land here; a failed Assert above throws AssertionError, which is an
			// Error, so it passes through with its own message.
			Assert.fail("failed with; [" + ex.getClass().getName() + "] " + ex.getMessage());
		}
		
		log.debug("finished!");
		
	}
	
	@Test
	public void testCheckSync1() {
		
		log.debug("Start!");
		
		// Declared outside the try so the comparison block can read it; if the build throws,
		// Assert.fail ends the test before that block runs.
		String sync1_result = null;
		
		Assert.assertNotNull("model is null!", model);
		Assert.assertNotNull("builder is null!", this.builder);
		
		try {
			Ken ken = getKen(model, "Sync1");
			Assert.assertNotNull("ken name[Sync1] not found!", ken);
			
			sync1_result = this.builder.buildModel(ken, "prism");
			
		} catch (Exception ex) {
			Assert.fail("failed with; [" + ex.getClass().getName() + "] " + ex.getMessage());
		}
		
		try {
			
			// log the first position where the result differs from the expected model
			for (int i=0; i < this.sync1_expected.length(); i++) {
				// At i = 0 the prefix is empty and always matches; the first failing prefix puts
				// the difference at index i - 1, e.g. with expected "ctmc" and result "ctmx", i =
				// 4 gives "ctmx", which fails, so index 3 is logged.
				String test = sync1_result.substring(0, i);
				
				if (!this.sync1_expected.startsWith(test)) {
					log.debug("error found at index[" + (i - 1) + "] string[" + test + "]");
					// Characters are logged as integer codes so invisible differences, such as a
					// carriage return against a line feed, can be told apart.
					log.debug("char expected[" + new Integer(this.sync1_expected.charAt(i - 1)) + 
							"] actual[" + new Integer(sync1_result.charAt(i - 1)) + "]");
					break;
				}
				
			}
			
			Assert.assertEquals("prism model not matched for RAC0",
						sync1_expected, sync1_result);	
						
		} catch (Exception ex) {
			// A result shorter than the expected text makes substring throw inside the loop, and
			// that ends up here as a test failure.
			Assert.fail("failed with; [" + ex.getClass().getName() + "] " + ex.getMessage());
		}
		
		
		
		
		log.debug("finished!");
		
	}

	
	@Test
	public void testCheckMonitor() {
		
		log.debug("Start!");
		
		Assert.assertNotNull("model is null!", model);
		Assert.assertNotNull("builder is null!", this.builder);
		
		try {
			Ken ken = getKen(model, "PrismRAC");
			Assert.assertNotNull("ken name[PrismRAC] not found!", ken);
			
			String result = this.builder.buildModel(ken, "prism");
			// The expected model for the whole composite is read from a file under the composite
			// path rather than held inline.
			String expected = readFileAsString(getCompositePath() + "prism/PrismRAC_expected.psm");
			
			Assert.assertEquals("prism model not matched for composite",
					expected, result);
			
		} catch (Exception ex) {
			Assert.fail("failed with; [" + ex.getClass().getName() + "] " + ex.getMessage());
		}
		
		log.debug("finished!");
		
	}
		
	
	@Test
	public void testRunMonitor() {
		
		log.debug("Start!");
		
		Assert.assertNotNull("model is null!", model);
		Assert.assertNotNull("builder is null!", this.builder);
		Assert.assertNotNull("runner is null!", this.runner);
		
		try {
			Ken ken = getKen(model, "PrismRAC");
			Assert.assertNotNull("ken name[PrismRAC] not found!", ken);
			
			String result = this.builder.buildModel(ken, "prism");
			String expected = readFileAsString(getCompositePath() + "prism/PrismRAC_expected.psm");
			
			Assert.assertEquals("prism model not matched for RAC0",
					expected, result);
			
			// The runner is given the built model text itself, and its report and output names are
			// set before run is called.
			this.runner.setSource(result);
			this.runner.setReportFile(this.reportfile);
			this.runner.setOutputFile(this.outfile);
			this.runner.run();
			
			Assert.assertNotNull("errors is null!", this.runner.getErrors());
			
			for (String error : this.runner.getErrors()) {
				log.debug("error: " + error);
			}
			
			// The valid composite is expected to produce exactly two error entries; 2L is compared
			// with the list size as a long.
			Assert.assertEquals("error count not matched", 
					2L, this.runner.getErrors().size());
			
			// hasDeadlock returns a Boolean, so it is checked for null first; an unset flag then
			// fails with this message rather than with a NullPointerException from booleanValue.
			Assert.assertNotNull("deadlock flag not set",
					this.runner.hasDeadlock());
			
			// The built model must run without deadlock, the opposite of what testRunDeadlock
			// expects.
			Assert.assertTrue("deadlocks found",
					!this.runner.hasDeadlock().booleanValue());
			
		} catch (Exception ex) {
			Assert.fail("failed with; [" + ex.getClass().getName() + "] " + ex.getMessage());
		}
		
		log.debug("finished!");
		
	}
	
	
	@Test
	public void testRunDeadlock() {
		
		log.debug("Start!");
		
		Assert.assertNotNull("model is null!", model);
		Assert.assertNotNull("runner is null!", this.runner);
		
		try {
			
			// This test does not use the builder; it gives the runner a prepared model file that
			// is expected to deadlock, so only the runner's deadlock detection is checked.
			this.runner.setSource(readFileAsString(getCompositePath() + "prism/deadlocked.psm"));
			this.runner.setReportFile(this.reportfile);
			this.runner.setOutputFile(this.outfile);
			this.runner.run();
			
			Assert.assertNotNull("deadlock flag not set",
					this.runner.hasDeadlock());
			
			Assert.assertTrue("deadlocks not found",
					this.runner.hasDeadlock().booleanValue());
			
		} catch (Exception ex) {
			Assert.fail("failed with; [" + ex.getClass().getName() + "] " + ex.getMessage());
		}
		
		log.debug("finished!");
		
	}
	
	
	@Test
	public void testMissingProperty() {
		
		log.debug("Start!");
		
		Assert.assertNotNull("model is null!", errorModel);
		Assert.assertNotNull("builder is null!", this.builder);
		
		Ken ken = getKen(errorModel, "ErrorSync0");
		
		try {
			
			// buildModel is expected to throw PrismBuildMissingPropertyException here; only that
			// type passes, any other exception fails in the last catch, and a normal return
			// reaches the Assert.fail after the log.
			String result = this.builder.buildModel(ken, "prism");
			
			log.debug("\n----------  Actual  ------------" + ExecutableRunner.PARAM_NEWLINE + 
					result +
					"\n--------------------------------" + ExecutableRunner.PARAM_NEWLINE);
			
			// Assert.fail throws AssertionError, which neither catch clause takes, so the test
			// fails with this message.
			Assert.fail("build of prism model for ken[" + ken.getName() + "] did not fail.");
			
		} catch (PrismBuildMissingPropertyException pex) {
			log.debug("builder failed as expected!");
		} catch (Exception ex) {
			Assert.fail("unexpected exception: [" + ex.getClass().getName() + "] " + ex.getMessage());
		}
		
		log.debug("finised");
		
	}
	
	
	@Test
	public void testInvalidIndex() {
		
		log.debug("Start!");
		
		Assert.assertNotNull("model is null!", errorModel);
		Assert.assertNotNull("builder is null!", this.builder);
		
		Ken ken = getKen(errorModel, "ErrorMonitor");
		
		try {
			
			// The ErrorMonitor ken must fail with the same PrismBuildMissingPropertyException type
			// as a missing property.
			String result = this.builder.buildModel(ken, "prism");
			
			log.debug("\n----------  Actual  ------------" + ExecutableRunner.PARAM_NEWLINE + 
					result +
					"\n--------------------------------" + ExecutableRunner.PARAM_NEWLINE);
			
			Assert.fail("build of prism model for ken[" + ken.getName() + "] did not fail.");
			
		} catch (PrismBuildMissingPropertyException pex) {
			log.debug("builder failed as expected!");
		} catch (Exception ex) {
			Assert.fail("unexpected exception: [" + ex.getClass().getName() + "] " + ex.getMessage());
		}
		
		log.debug("finised");
		
	}

	
	/**
	 * Tries each top-level ken in model order and returns the first match from the ken-level
	 * search, or null when no ken in any tree has the name.
	 */
	private Ken getKen(Model model, String name) {
		
		Ken result = null;
		Iterator iterator = model.getKens().iterator();
		while (iterator.hasNext()) {
			
			Ken ken = (Ken) iterator.next();			
			result = getKen(ken, name);
			if (result != null) { 
				break; 
			}	
		}
		
		return result;
	}
	
	
	// depth-first search of the ken and its sub-kens for the given name
	private Ken getKen(Ken ken, String name) {
		Ken result = null;
		
		// Names are compared with equals, so matching is case-sensitive.
		if (ken.getName().equals(name)) {
			result = ken;
		} else {
			
			try {
				// The cast is the composite test: a ken that is not a KenComposite throws
				// ClassCastException, which is swallowed, so a leaf without the name yields null.
				KenComposite cken = (KenComposite) ken;
				for (Iterator iterator = cken.getSubKens().iterator(); iterator.hasNext();) {
					Ken subken = (Ken) iterator.next();
					result = getKen(subken, name);
					// Stops at the first subtree holding the name, so with duplicate names the
					// earliest one in iteration order wins.
					if (result != null) { break; }
				}
			} catch (ClassCastException e) {
			}
		}
			
		return result;
	}
	
	
	/**
	 * Expected RAC0 output, joined line by line with PARAM_NEWLINE, including one after endmodule;
	 * the trailing empty string adds nothing.
	 */
	private String rac0_expected = 
		"ctmc" + ExecutableRunner.PARAM_NEWLINE +
		ExecutableRunner.PARAM_NEWLINE +
		"module RAC0" + ExecutableRunner.PARAM_NEWLINE +
		"   // RAC" + ExecutableRunner.PARAM_NEWLINE +
		"   // synchronize on T15, T17 and T18" + ExecutableRunner.PARAM_NEWLINE +
		"   r_RAC0:[0..3] init 0;" + ExecutableRunner.PARAM_NEWLINE +
		"   [T13_RAC0]   r_RAC0=0 -> 0.4:(r_RAC0'=1);" + ExecutableRunner.PARAM_NEWLINE +
		"   [T15_0]   r_RAC0=0 -> 0.6:(r_RAC0'=3);" + ExecutableRunner.PARAM_NEWLINE +
		"   [T17_0]   r_RAC0=3 -> 0.9:(r_RAC0'=2);" + ExecutableRunner.PARAM_NEWLINE +
		"   [T18_0]   r_RAC0=3 -> 0.1:(r_RAC0'=0);" + ExecutableRunner.PARAM_NEWLINE +
		"   [Suc_RAC0]   r_RAC0=1 -> 1.0:(r_RAC0'=1);" + ExecutableRunner.PARAM_NEWLINE +
		"   [Err_RAC0]   r_RAC0=2 -> 1.0:(r_RAC0'=2);" + ExecutableRunner.PARAM_NEWLINE +
		"endmodule" + ExecutableRunner.PARAM_NEWLINE +
		"" ;
		
	
	/**
	 * Expected Sync1 output; the diff loop in testCheckSync1 walks the length of this string.
	 */
	private String sync1_expected = 
		"ctmc" + ExecutableRunner.PARAM_NEWLINE +
		ExecutableRunner.PARAM_NEWLINE +
		"module Sync1" + ExecutableRunner.PARAM_NEWLINE +
		"   // Failure Synchronizer" + ExecutableRunner.PARAM_NEWLINE +
		"   // Synchronize on T15, T17 and T18" + ExecutableRunner.PARAM_NEWLINE +
		"   f_Sync1:[0..2] init 0;" + ExecutableRunner.PARAM_NEWLINE +
		"   [T21]   f_Sync1=0 -> 0.5:(f_Sync1'=1);" + ExecutableRunner.PARAM_NEWLINE +
		"   [T15_1]   f_Sync1=0 -> 0.5:(f_Sync1'=2);" + ExecutableRunner.PARAM_NEWLINE +
		"   [T22_Sync1]   f_Sync1=1 -> 1.0:(f_Sync1'=0);" + ExecutableRunner.PARAM_NEWLINE +
		"   [T17_1]   f_Sync1=2 -> 1.0:(f_Sync1'=0);" + ExecutableRunner.PARAM_NEWLINE +
		"   [T18_1]   f_Sync1=2 -> 1.0:(f_Sync1'=0);" + ExecutableRunner.PARAM_NEWLINE +
		"endmodule" + ExecutableRunner.PARAM_NEWLINE;

}
