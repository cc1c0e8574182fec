/*
 * Checks that the UPPAAL builder turns the System ken of an imported composite into the expected
 * UPPAAL model, and that the UPPAAL runner verifies that model against a spec with five satisfied
 * properties. setUp only takes the importer, builder and runner beans from the Spring context;
 * each test imports its own composite into the model field. The run tests build the model, write
 * it to a file under the composite path, compare it with an expected file, point the runner at the
 * written file and the spec, run it, and count "Property is satisfied" lines in the report. The
 * getKen pair finds a ken by name through nested composites.
 */
package au.edu.mellaza.dsea.openradl.test;

import au.edu.mellaza.dsea.openradl.ADNs.Ken;
import au.edu.mellaza.dsea.openradl.ADNs.KenComposite;
import au.edu.mellaza.dsea.openradl.ExecutableRunner;
import au.edu.mellaza.dsea.openradl.ExecutableRunnerAbstractImpl;
import au.edu.mellaza.dsea.openradl.Importer;
import au.edu.mellaza.dsea.openradl.Model;
import au.edu.mellaza.dsea.openradl.uppaal.BuilderUppaal;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.ApplicationContext;

public class BuilderUppaalEnhancedTest extends SpringTest {
	
	private Logger log = Logger.getLogger(BuilderUppaalEnhancedTest.class);
	private String springfile = "spring-test-uppaal-enhanced.xml";
	private String filename = "Uppaal/TrainGateEnhanced.composite";
	/**
	 * The built System model is written here and read back by the runner in testRunSystem;
	 * uppaalfile holds the text it must equal.
	 */
	private String systemfile = "Uppaal/TrainGateEnhanced.xml";
	/**
	 * Both run tests verify against this one spec.
	 */
	private String specfile = "Uppaal/TrainGate.spec";
	private String uppaalfile = "Uppaal/TrainGateEnhanced.upp";
	private String uppaalrenderedfile = "Uppaal/TrainGateRendered.upp";
	/**
	 * radlfile is the rendered composite imported by testRunRendered, and radlxml is where its
	 * built model is written for the runner.
	 */
	private String radlfile = "Uppaal/TrainGateRendered.radl";
	private String radlxml = "Uppaal/TrainGateRendered.xml";
	/**
	 * Each run test has its own report and result names, so the two verifications write to
	 * different files.
	 */
	private String TGEreportfile = "TrainGateEnhanced_report.txt";
	private String TGEresultfile = "TrainGateEnhanced_result.txt";
	private String TGRreportfile = "TrainGateRendered_report.txt";
	private String TGRresultfile = "TrainGateRendered_result.txt";

	
	private ApplicationContext context;
	private BuilderUppaal builder;
	private ExecutableRunner runner;
	private Importer importer;
	private Model model;

	
	@Before
	public void setUp() throws Exception {
		
		super.setUp(this.springfile);
		this.context = getContext();
		this.importer = (Importer) this.context.getBean("importer");
		this.builder = (BuilderUppaal) this.context.getBean("uppaalBuilder");
		this.runner = (ExecutableRunner) context.getBean("uppaalRunner");
		
	}
	
	
	@Test
	public void testCheckSystem() {
		
		log.debug("Start!");
		
		try {
			// The import has its own try so a failure is reported with its own message;
			// Assert.fail then ends the test before model is used.
			model = importer.generate(getCompositePath(), filename);
			Assert.assertNotNull("model is null!", model);
		} catch (Exception e) {
			Assert.fail("generate model failed with: " + e.getMessage());
		}
		
		Assert.assertNotNull("builder is null!", this.builder);
		
		try {
			Ken ken = getKen(model, "System");
			Assert.assertNotNull("ken name[system] not found!", ken);
			
			// The second argument is null here, where the Prism builder is given "prism".
			String system_result = this.builder.buildModel(ken, null);
			// The result is written before the comparison, so the file holds the latest build even
			// when the assertion below fails.
			writeFileFromString(getCompositePath() + systemfile, system_result);
			
			String expected_result = readFileAsString(getCompositePath() + uppaalfile);
			
			Assert.assertEquals("UPPAAL model not matched for system",
					expected_result, system_result);
			
		} catch (Exception ex) {
			Assert.fail("failed with; [" + ex.getClass().getName() + "] " + ex.getMessage());
		}
		
		log.debug("finished!");
		
	}
	
	
	@Test
	public void testRunSystem() {
		
		log.debug("Start!");
		
		try {
			model = importer.generate(getCompositePath(), filename);
			Assert.assertNotNull("model is null!", model);
		} catch (Exception e) {
			Assert.fail("generate model failed with: " + e.getMessage());
		}
		
		Assert.assertNotNull("builder is null!", this.builder);
		Assert.assertNotNull("runner is null!", this.runner);
		
		try {
			
			String target = "System";
			Ken ken = getKen(model, target);
			Assert.assertNotNull("ken name[" + target + "] not found!", ken);
			
			String system_result = this.builder.buildModel(ken, null);
			writeFileFromString(getCompositePath() + systemfile, system_result);
			
			String expected_result = readFileAsString(getCompositePath() + uppaalfile);
			
			Assert.assertEquals("UPPAAL model not matched!",
					expected_result, system_result);
			
			// The runner reads the model from the file just written, not from the string, so the
			// write above has to come before run.
			runner.setInputPath(getCompositePath());
			runner.setInputFile(systemfile);
			((ExecutableRunnerAbstractImpl) runner).setSpecPath(getCompositePath());
			((ExecutableRunnerAbstractImpl) runner).setSpecFile(specfile);
			runner.setReportFile(TGEreportfile);
			runner.setOutputFile(TGEresultfile);
			runner.run();
			
			Assert.assertNotNull("errors is null!", this.runner.getErrors());
			// A clean verification is expected to report no errors.
			Assert.assertEquals("error count not matched", 
					0L, this.runner.getErrors().size());
			
			// count the satisfied properties in the verifier report
			FileReader file = new FileReader(runner.getOutputPath() + runner.getReportFile());
			// The report is looked up under the runner's output path rather than the composite
			// path used for input.
			BufferedReader checkReport = new BufferedReader(file);
			String bufout;
			int satisfiedProps = 0;
			try {
				while ((bufout = checkReport.readLine()) != null) {
					log().debug("Output> " + bufout);
					// A line counts once if it contains the phrase anywhere in it.
					if (bufout.contains("Property is satisfied"))
						satisfiedProps++;
				}
			} finally {
				// A failure to close is ignored so it cannot replace the outcome of the read.
				try { checkReport.close(); } catch (Exception e) { }
			}
			
			// Five satisfied lines are required; fewer, or a change in the report's wording, fails
			// the test.
			Assert.assertEquals("Some properties not satisfied ", 5L, satisfiedProps);

			
		} catch (Exception ex) {
			Assert.fail("failed with; [" + ex.getClass().getName() + "] " + ex.getMessage());
		}
		
		log.debug("finished!");
		
	}
		
	
	@Test
	public void testRunRendered() {
		
		log.debug("Start!");
				
		Assert.assertNotNull("builder is null!", this.builder);
		Assert.assertNotNull("runner is null!", this.runner);
		
		try {
			
			// Here the import sits inside the main try, so an import failure is reported by the
			// general catch.
			model = importer.generate(getCompositePath(), radlfile);
			Assert.assertNotNull("model is null!", model);
			
			String target = "System";
			Ken ken = getKen(model, target);
			Assert.assertNotNull("ken name[" + target + "] not found!", ken);
			
			String system_result = this.builder.buildModel(ken, null);
			writeFileFromString(getCompositePath() + radlxml, system_result);
			
			// The rendered model is checked against its own expected file but verified with the
			// same spec as the enhanced system.
			String expected_result = readFileAsString(getCompositePath() + uppaalrenderedfile);
			
			Assert.assertEquals("UPPAAL model not matched!",
					expected_result, system_result);
			
			runner.setInputPath(getCompositePath());
			runner.setInputFile(radlxml);
			((ExecutableRunnerAbstractImpl) runner).setSpecPath(getCompositePath());
			((ExecutableRunnerAbstractImpl) runner).setSpecFile(specfile);
			runner.setReportFile(TGRreportfile);
			runner.setOutputFile(TGRresultfile);
			runner.run();
			
			Assert.assertNotNull("errors is null!", this.runner.getErrors());
			Assert.assertEquals("error count not matched", 
					0L, this.runner.getErrors().size());
			
			// count the satisfied properties in the verifier report
			FileReader file = new FileReader(runner.getOutputPath() + runner.getReportFile());
			BufferedReader checkReport = new BufferedReader(file);
			String bufout;
			int satisfiedProps = 0;
			try {
				while ((bufout = checkReport.readLine()) != null) {
					log().debug("Output> " + bufout);
					if (bufout.contains("Property is satisfied"))
						satisfiedProps++;
				}
			} finally {
				try { checkReport.close(); } catch (Exception e) { }
			}

			// The rendered model must also satisfy all five properties.
			Assert.assertEquals("Some properties not satisfied ", 5L, satisfiedProps);

		
		} catch (Exception ex) {
			Assert.fail("failed with; [" + ex.getClass().getName() + "] " + ex.getMessage());
		}
		
		log.debug("finished!");
		
	}
	
	
	/**
	 * Returns the first ken with the name in the tree under any top-level ken, in model order, or
	 * null.
	 */
	private Ken getKen(Model model, String name) {
		
		Ken result = null;
		for (Ken ken : model.getKens()) {			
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
		
		if (ken.getName().equals(name)) {
			result = ken;
		} else {
			
			try {
				// A ken that is not a KenComposite throws ClassCastException, which is swallowed,
				// so the search ends there with null.
				KenComposite cken = (KenComposite) ken;
				for (Iterator iterator = cken.getSubKens().iterator(); iterator.hasNext();) {
					Ken subken = (Ken) iterator.next();
					result = getKen(subken, name);
					// The earliest match in iteration order wins when names repeat.
					if (result != null) { break; }
				}
			} catch (ClassCastException e) {
			}
		}
			
		return result;
	}
	
	
	
}
