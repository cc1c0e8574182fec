/*
 * Checks the import and verification pipeline for a two-stage buffer composite, using beans from a
 * Spring test context. An Importer turns the composite description into a Model of kens, gates and
 * connectors. Builder beans turn the top-level ken into FSP, PRISM and UPPAAL text, which is
 * compared against stored expected files. ExecutableRunner beans run the checkers and report state
 * and transition counts, property results and errors. Each test that needs the model imports it
 * again itself, and setUp deletes earlier output files first, so no test depends on another having
 * run.
 */
package au.edu.mellaza.dsea.openradl.test;

import au.edu.mellaza.dsea.openradl.ADNs.Binding;
import au.edu.mellaza.dsea.openradl.ADNs.Gate;
import au.edu.mellaza.dsea.openradl.ADNs.GateP;
import au.edu.mellaza.dsea.openradl.ADNs.GateR;
import au.edu.mellaza.dsea.openradl.ADNs.Ken;
import au.edu.mellaza.dsea.openradl.ADNs.KenComposite;
import au.edu.mellaza.dsea.openradl.BehaviourBuilder;
import au.edu.mellaza.dsea.openradl.ExecutableRunner;
import au.edu.mellaza.dsea.openradl.Importer;
import au.edu.mellaza.dsea.openradl.Model;
import au.edu.mellaza.dsea.openradl.ltsa.BuilderFSP;
import au.edu.mellaza.dsea.openradl.ltsa.LabeledTransitionSystem;
import au.edu.mellaza.dsea.openradl.ltsa.LabeledTransitionSystemImpl;
import au.edu.mellaza.dsea.openradl.prism.BuilderPrism;
import au.edu.mellaza.dsea.openradl.uppaal.BuilderUppaal;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import org.apache.log4j.Logger;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.ApplicationContext;

/**
 * Relies on SpringTest for setUp(String), getContext(), getCompositePath(), readFileAsString() and
 * deleteFiles(). All paths built below are either relative to getCompositePath() or to the
 * runner's own output path.
 */
public class BufferCompositeTest extends SpringTest {

	/**
	 * Spring configuration loaded by super.setUp. Every bean name fetched in the tests must be
	 * defined in it.
	 */
	private String springfile = "spring-test-buffer.xml";
	/**
	 * Composite description passed with getCompositePath() to importer.generate. Inside
	 * testSCAImporter a local variable with the same name hides this field from its declaration
	 * onwards, and there it refers to the imported ken.
	 */
	private String composite  = "BUFFER.composite";
	/**
	 * Name the LTSA runner is told to write. The tests read it back from runner.getOutputPath(),
	 * not from the composite path.
	 */
	private String outputfile = "BUFFER_output.txt";
	private String reportfile = "BUFFER_report.txt";
	/**
	 * Read from the runner's output path after an LTSA run and converted by lts into dotfile. The
	 * test fails if the run did not leave it there.
	 */
	private String autfile    = "BUFFER.aut";
	private String dotfile    = "BUFFER.dot";
	/**
	 * Text searched for in the LTSA output file. Its numbers must agree with the 16 and 27
	 * asserted through getStateCount and getTransitionCount in testFSPtoDot, because both checks
	 * describe the same run.
	 */
	private String outputlts  = "States: 16 Transitions: 27";
	/**
	 * Minimised counterpart of outputlts, matching the 13 states and 24 transitions asserted in
	 * testFSPtoDotMinimised.
	 */
	private String outputminlts  = "States: 13 Transitions: 24";
	/**
	 * Names deleted in setUp before each test. Without this, the file existence and content checks
	 * could pass on leftovers from an earlier run.
	 */
	private String[] outputfiles = {"BUFFER_output_states.txt", 
								"BUFFER_output_states.txt", 
								"BUFFER_output_trans.dot",
								"BUFFER_output_trans.txt",

								"BUFFER_output.txt",
								"BUFFER_report.txt",
								"BUFFER.aut",
								"BUFFER.dot"};
	
	private Logger logger;
	private ApplicationContext context;
	private Importer importer;
	private Model model;
	private BehaviourBuilder builder;
	private ExecutableRunner runner;
	private String fsp;
	
	/**
	 * A fresh instance per test, since JUnit 4 creates a new test object for each test method. It
	 * is only used to turn the .aut output into a .dot file.
	 */
	private LabeledTransitionSystem lts = new LabeledTransitionSystemImpl();
	
	/**
	 * super.setUp must run first, because getContext() and the importer lookup depend on the
	 * context it loads. Deleting output files last leaves each test with no previous results.
	 */
	@Before
	public void setUp() throws Exception	{
		super.setUp(springfile);
		context = getContext();
		importer = (Importer)context.getBean("importer");
		logger = Logger.getLogger(this.getClass());
		deleteFiles(outputfiles);
	}
	
	/**
	 * Walks the imported model and pins its whole shape. There is one composite ken BUFFER with
	 * two properties and two sub-kens S1 and S2, each with one "in" and one "out" gate. There are
	 * three connectors: one binding and two mappings.
	 */
	@Test 
	public void testSCAImporter() {
		logger.debug(getClass().getSimpleName() + ".testSCAImporter() start!");
		
		Assert.assertNotNull("importer is null!", importer);
		
		try {
			// Any import exception becomes a test failure with its message rather than a test
			// error, so the report shows why generation failed.
			model = importer.generate(getCompositePath(), composite);
		}
		catch (Exception e) {
			Assert.fail("generate model failed with: " + e.getMessage());
		}
		
		Assert.assertNotNull("generated model is null!", model);
		
		Set<Ken> ckens = model.getKens();
		Assert.assertFalse("kens is empty!", ckens.isEmpty());
		// The exact count of one makes the toArray()[0] pick below independent of the set's
		// iteration order.
		Assert.assertEquals("kens count not matched!", 1, ckens.size());
		
		
		// The cast requires the importer to return the top-level ken as a KenComposite. Any other
		// type throws ClassCastException, which is reported as an error rather than an assertion
		// failure.
		KenComposite composite = (KenComposite)ckens.toArray()[0];
		
		Assert.assertNotNull("composite ken is null!", composite);
		Assert.assertEquals("composite name not matched!", "BUFFER", composite.getName());
		// Property count of the composite itself, kept apart from the per-sub-ken property checked
		// below.
		Assert.assertEquals("composite property count not matched!", 2, composite.getProperties().size());
		
		Set<Ken> bkens = composite.getSubKens();
		Assert.assertNotNull("subkens is null!", bkens);
		Assert.assertEquals("subken count not matched", 2, bkens.size());
		
		// Each sub-ken must be either S1 or S2; any other name reaches the else branch and fails.
		// Both names get identical checks, so the local name only labels the assertion messages.
		for (Ken bken : bkens) {
			Assert.assertNotNull("ken is null!", bken);
			Assert.assertNotNull("ken.name is null", bken.getName());
			
			// Because getName() was asserted non-null just above, both equals calls are safe here
			// even though | evaluates both sides.
			if (bken.getName().equals("S1") | bken.getName().equals("S2")) {
				String name = "S1";
				if (bken.getName().equals("S2"))
					name = "S2";
				Assert.assertNotNull(name + ".getPGates() is null!", bken.getPGates());
				Assert.assertFalse(name + ".getPGates() is empty!", bken.getPGates().isEmpty());
				Assert.assertEquals(name + ".getPGates size not matched!", 1, bken.getPGates().size());
					// Since the size was just asserted as 1, this loop runs once and checks that
					// single provided gate.
					for (GateP pgate : bken.getPGates()) {
						Assert.assertEquals(name + ".pgate.name not matched!" , "in", pgate.getName());
					}
					
				Assert.assertNotNull(name + ".getRGates() is null!", bken.getRGates());
				Assert.assertFalse(name + ".getRGates() is empty!", bken.getRGates().isEmpty());
				Assert.assertEquals(name + ".getRGates size not matched!", 1, bken.getRGates().size());
					for (GateR rgate : bken.getRGates()) {
						Assert.assertEquals(name + ".rgate.name not matched!" , "out", rgate.getName());
					}
					
				Assert.assertNotNull(name + " properties is null!",bken.getProperties());
				Assert.assertFalse(name + " properties is empty!",bken.getProperties().isEmpty());
				Assert.assertEquals(name + " properties count not matched!",1, bken.getProperties().size());
				
				try {
					// The comparison uses Integer.valueOf(3), so getProperty must return an
					// Integer. A Long or a String "3" would not be equal. Any exception from the
					// lookup is turned into a failure inside the catch.
					Assert.assertNotNull(name + " property size not found!", bken.getProperty("size"));
					Assert.assertEquals(name +  ".getProperty(\"size\") not matched!", Integer.valueOf(3), bken.getProperty("size"));
				}
				catch (Exception ex) {
					Assert.fail(name + ".getProperty(\"size\") failed with: " + ex.getMessage());
				}
				
				// A format with no behaviours must give a non-null empty collection, not null. The
				// same rule is checked for "promela" below.
				String format = "unknown";
				Assert.assertNotNull(name + ".getBehaviours("+ format +") not found!", bken.getBehaviours(format));
				Assert.assertTrue(name + ".getBehaviours("+ format +") is empty!", bken.getBehaviours(format).isEmpty());
				
				format = "fsp";
				Assert.assertNotNull(name + ".getBehaviours("+ format +") not found!", bken.getBehaviours(format));
				Assert.assertFalse(name + ".getBehaviours("+ format +") is empty!", bken.getBehaviours(format).isEmpty());
				Assert.assertEquals(name + ".getBehavours("+ format +").size not matched", 1, bken.getBehaviours(format).size());
				
				format = "prism";
				Assert.assertNotNull(name + ".getBehaviours("+ format +") not found!", bken.getBehaviours(format));
				// Written as assertTrue of a negation, this asserts the PRISM behaviours are
				// non-empty, matching the fsp and uppaal checks. The size check then requires
				// exactly one.
				Assert.assertTrue(name + ".getBehaviours("+ format +") is empty!", !bken.getBehaviours(format).isEmpty());
				Assert.assertEquals(name + ".getBehavours("+ format +").size not matched", 1, bken.getBehaviours(format).size());
				
				
				format = "promela";
				Assert.assertNotNull(name + ".getBehaviours("+ format +") not found!", bken.getBehaviours(format));
				Assert.assertTrue(name + ".getBehaviours("+ format +") is empty!", bken.getBehaviours(format).isEmpty());
				
				format = "uppaal";
				Assert.assertNotNull(name + ".getBehaviours("+ format +") not found!", bken.getBehaviours(format));
				Assert.assertTrue(name + ".getBehaviours("+ format +") is empty!", !bken.getBehaviours(format).isEmpty());
				Assert.assertEquals(name + ".getBehavours("+ format +").size not matched", 1, bken.getBehaviours(format).size());
				
			}
			else {
				Assert.fail("unknown bken found with name[" + bken.getName() + "]");
			}
			
		}
		
		
		Set<GateP> cpgates = composite.getPGates();
		Assert.assertNotNull("composite pgates is null!", cpgates);
		Assert.assertFalse("composite pgates is empty!", cpgates.isEmpty());
		Assert.assertEquals("composite pgates count not matched!", 1, cpgates.size());
		
		for (GateP gate : cpgates) {
			Assert.assertNotNull("cpgate is null!", gate);
			Assert.assertNotNull("cpgate.name is null!", gate.getName());
			Assert.assertEquals("cpgate.name not matched!", "in", gate.getName());
		}
		
		Set<GateR> crgates = composite.getRGates();
		Assert.assertNotNull("composite rgates is null!", crgates);
		Assert.assertFalse("composite rgates is empty!", crgates.isEmpty());
		Assert.assertEquals("composite rgates count not matched!", 1, crgates.size());
		
		for (GateR gate : crgates) {
			Assert.assertNotNull("crgate is null!", gate);
			Assert.assertNotNull("crgate.name is null!", gate.getName());
			Assert.assertEquals("crgate.name not matched!", "out", gate.getName());
		}
		
		// Bindings and mappings share one set. Each item is sorted by isBinding first and
		// isMapping second, and is counted. The totals after the loop check the split, 1 and 2, as
		// well as the overall size of 3.
		Set<Binding> connectors = composite.getConnectors();
		
		Assert.assertNotNull("connectors is null!", connectors);
		Assert.assertFalse("connector is empty" , connectors.isEmpty());
		Assert.assertEquals("connectors count not matched!",3, connectors.size());
		
		int bindings = 0;
		int mappings = 0;
		for (Binding item : connectors) {
			Assert.assertNotNull("connector is null!", item);
			
			// The single binding must be named "wire" and lead from S1's out gate to S2's in gate,
			// which chains the two sub-kens.
			if (item.isBinding()) {
				bindings++;
				try {
					Assert.assertEquals("mapping name not matched!", "wire", item.getName());
					
						Gate source = item.getSource();
						Assert.assertNotNull("source is null!", source);
						Assert.assertEquals("source not matched", "out", source.getName());
							Ken sken = source.getKen();
							Assert.assertNotNull("source parent ken is null!", sken);
							Assert.assertEquals("source parent ken not matched!", "S1", sken.getName());
					
					Gate target = item.getTarget();
						Assert.assertNotNull("source is null!", target);
						Assert.assertEquals("source not matched", "in", target.getName());
							Ken tken = target.getKen();
							Assert.assertNotNull("source parent ken is null!", tken);
							Assert.assertEquals("source parent ken not matched!", "S2", tken.getName());
				}
				catch (Exception ex) {
					Assert.fail("validate of binding failed with:" + ex.getMessage());
				}
			}
			else if (item.isMapping()) {
				mappings++;
					Assert.assertNotNull("mapping name is null!", item.getName());
					Assert.assertNotNull("mapping[" + item.getName() + "] source is null!", item.getSource());
					Assert.assertNotNull("mapping[" + item.getName() + "] target is null!", item.getTarget());
					
					
					// in_map runs from the composite's own in gate to S1's in gate. This is how
					// outside input reaches the first stage.
					if (item.getName().equals("in_map")) {
						
						Gate tgate = item.getTarget();
							Assert.assertNotNull("target gate is null!", tgate);
							Assert.assertNotNull("target gate.name is null!", tgate.getName());
							Assert.assertEquals("target gate.name not matched!", "in", tgate.getName());
							Assert.assertNotNull("target ken is null!", tgate.getKen());
							Assert.assertNotNull("target ken.name is null!", tgate.getKen().getName());
							Assert.assertEquals("target ken.name not matched!", "S1", tgate.getKen().getName());
						
						
						Gate sgate = item.getSource();
						Assert.assertNotNull("target gate is null!", sgate);
						Assert.assertNotNull("target gate.name is null!", sgate.getName());
						Assert.assertEquals("target gate.name not matched!", "in", sgate.getName());
						Assert.assertNotNull("target ken is null!", sgate.getKen());
						Assert.assertNotNull("target ken.name is null!", sgate.getKen().getName());
						Assert.assertEquals("target ken.name not matched!", "BUFFER", sgate.getKen().getName());
						
					}
					else if (item.getName().equals("out_map")) {
						Gate tgate = item.getTarget();
						Assert.assertNotNull("target gate is null!", tgate);
						Assert.assertNotNull("target gate.name is null!", tgate.getName());
						Assert.assertEquals("target gate.name not matched!", "out", tgate.getName());
						Assert.assertNotNull("target ken is null!", tgate.getKen());
						Assert.assertNotNull("target ken.name is null!", tgate.getKen().getName());
						Assert.assertEquals("target ken.name not matched!", "BUFFER", tgate.getKen().getName());
						
						
						Gate sgate = item.getSource();
							Assert.assertNotNull("target gate is null!", sgate);
							Assert.assertNotNull("target gate.name is null!", sgate.getName());
							Assert.assertEquals("target gate.name not matched!", "out", sgate.getName());
							Assert.assertNotNull("target ken is null!", sgate.getKen());
							Assert.assertNotNull("target ken.name is null!", sgate.getKen().getName());
							Assert.assertEquals("target ken.name not matched!", "S2", sgate.getKen().getName());
						
					}
					else {
						// A mapping with any other name fails, so adding a connector to the
						// composite means extending this branch.
						Assert.fail("unknown mapping name[" + item.getName() + "]");
					}
			}
			else {
				Assert.fail("unknown connection type!");
			}
		}
		
		// Checked after the loop so the test also fails if, say, three bindings were classified
		// and no mappings.
		Assert.assertEquals("number of bindings not matched!", 1, bindings);
		Assert.assertEquals("number of mappings not matched!", 2, mappings);
		
		logger.debug(getClass().getSimpleName() + ".testSCAImporter() end!");
		
	}
	
	/**
	 * Builds the FSP text for the BUFFER ken and compares it character for character with a stored
	 * expected file. Any change to whitespace or ordering in the builder output needs the expected
	 * file updated.
	 */
	@Test
	public void testFSPBuilder() {
		logger.debug(getClass().getSimpleName() + ".testFSPBuilder() start!");
		
		Ken ken = null;
		String behaviour = null;
		
		builder = (BuilderFSP)context.getBean("fspBuilder");
		runner = (ExecutableRunner)context.getBean("ltsaRunner");
		
		Assert.assertNotNull("importer is null!", importer);
		
		try {
			model = importer.generate(getCompositePath(), composite);
			Assert.assertNotNull("generated model is null!", model);
		}
		catch (Exception e1) {
			Assert.fail("generate model failed with: " + e1.getMessage());
		}
		
		
		builder = (BuilderFSP)context.getBean("fspBuilder");
		Assert.assertNotNull("BuilderFSP is null!", builder);
		
		Assert.assertNotNull("model.getKens() is null!", model.getKens());
		Assert.assertFalse("model.getKens() is empty!", model.getKens().isEmpty());
		Assert.assertEquals("model.getKens() size not matched!", 1, model.getKens().size());
		
		// Looked up by name rather than taken from the set, so this also tests getKenByName on the
		// top-level ken.
		ken = model.getKenByName("BUFFER");
		Assert.assertNotNull("ken[BUFFER] is null!", ken);
		
		try {
			behaviour = builder.buildModel(ken, "fsp");	
		}
		catch (Exception e)	{
			Assert.fail("buildModel[ken=" + ken.getName() + "]failed with: " + e.getMessage());
		}
	
		Assert.assertNotNull("buildModel[ken=" + ken.getName() + "] returned model[null]", behaviour);
		Assert.assertFalse("buildModel[ken=" + ken.getName() + "] returned model[empty]", behaviour.length() <= 0);
		
		String expected = "";
		// PARAM_NEWPATH joins the "ltsa" directory and the file name. The result is appended to
		// getCompositePath() to locate the stored file.
		String expectedFile = "ltsa" + ExecutableRunner.PARAM_NEWPATH + "Buffer_Expected.fsp"; 
		
		try {	
			expected = readFileAsString(getCompositePath() + expectedFile);	
		}
		catch (IOException e)  {
			Assert.fail("failed to read from expectedFile[" + expectedFile +"] with: " + e.getMessage());
		}
		
		
		Assert.assertEquals("buildMode[ken=" + ken.getName()+"] not matched!", expected, behaviour);
		
		logger.debug(getClass().getSimpleName() + ".testFSPBuilder() start!");
		
	}

	/**
	 * Builds FSP from the model and runs the LTSA checker on that text. It then checks for no
	 * deadlock or progress violation and for 16 states and 27 transitions. Finally it converts the
	 * resulting .aut file to .dot and cross-checks the counts in the written output file.
	 */
	@Test
	public void testFSPtoDot() {
		logger.debug(getClass().getSimpleName() + ".testFSPtoDot() start!");
		
		builder = (BuilderFSP)context.getBean("fspBuilder");
		runner = (ExecutableRunner)context.getBean("ltsaRunner");
		
		Assert.assertNotNull("importer is null!", importer);
		Assert.assertNotNull("builder is null!", builder);
		Assert.assertNotNull("runner is null!", runner);
		try {
			model = importer.generate(getCompositePath(), composite);
			Assert.assertNotNull("generated model is null!", model);
		}
		catch (Exception e1) {
			Assert.fail("generate model failed with: " + e1.getMessage());
		}
		
		Ken ken = model.getKenByName("BUFFER");
		Assert.assertNotNull("BUFFER ken is null", ken);
		
		try {
			fsp = builder.buildModel(ken, "fsp");
		}
		catch (Exception e) {
			Assert.fail("build fsp for ken[Buffer] failed with: " + e.getMessage());
		}
		
		try {
			// All setters are called before run(), which uses the source text and file names
			// configured here. The result getters below are read only after run() returns.
			runner.setSource(fsp);
			runner.setOutputFile(outputfile);
			runner.setReportFile(reportfile);
			runner.run();
			
			Assert.assertNotNull("deadlocks flag is null", runner.hasDeadlock());
			Assert.assertTrue("has deadlocks", ! runner.hasDeadlock());
			Assert.assertNotNull("progress violoations flag is null", runner.hasProgressViolation());
			Assert.assertTrue("has progress violations", ! runner.hasProgressViolation());
			Assert.assertNotNull("states is null!", runner.getStateCount());
			// Unminimised counts for the two-stage buffer. Changing the model or the builder's FSP
			// output changes these numbers together with outputlts.
			Assert.assertEquals("states not matched", runner.getStateCount(), new Integer("16"));
			Assert.assertNotNull("transitions is null!", runner.getTransitionCount());
			Assert.assertEquals("transitions not matched", runner.getTransitionCount(), new Integer("27"));
			
		}
		catch (Exception e) {
			Assert.fail("run ltsa checker failed with: " + e.getMessage());
		}
		
		
		
		try {
			// The .aut file is read from the runner's output path, and the .dot file is written to
			// that same path. The File check below uses the same joined path.
			lts.importFromAldebaran(runner.getOutputPath() + autfile);
			lts.exportToDot(runner.getOutputPath() + dotfile, null);
			
			File file = new File(runner.getOutputPath() + dotfile);
			
			Assert.assertNotNull("dot file not found [" + runner.getOutputPath() + dotfile +"]", file);
			Assert.assertTrue("file does not exist", file.exists());
			Assert.assertTrue("file can not be read", file.canRead());
			
			// The output file is checked independently of the getters. Its "States: ...
			// Transitions: ..." text must contain the same 16 and 27.
			String fileout = readFileAsString(runner.getOutputPath() + outputfile);
			Assert.assertNotNull("output from file is null", fileout);
			Assert.assertTrue("result [" + outputlts + "] not matched!", fileout.contains(outputlts));
					
		}
		catch (Exception e) {
			Assert.fail("export to dot file failed with: " + e.getMessage());
		}
		
		
		
		logger.debug(getClass().getSimpleName() + ".testFSPtoDot() start!");
		
	}
	
	/**
	 * Same flow as testFSPtoDot except that setMinimise(true) is set before run(). The expected
	 * result is the smaller 13 states and 24 transitions instead of 16 and 27.
	 */
	@Test
	public void testFSPtoDotMinimised() {
		logger.debug(getClass().getSimpleName() + ".testFSPtoDot() start!");
		
		builder = (BuilderFSP)context.getBean("fspBuilder");
		runner = (ExecutableRunner)context.getBean("ltsaRunner");
		
		Assert.assertNotNull("importer is null!", importer);
		Assert.assertNotNull("builder is null!", builder);
		Assert.assertNotNull("runner is null!", runner);
		try {
			model = importer.generate(getCompositePath(), composite);
			Assert.assertNotNull("generated model is null!", model);
		}
		catch (Exception e1) {
			Assert.fail("generate model failed with: " + e1.getMessage());
		}
		
		Ken ken = model.getKenByName("BUFFER");
		Assert.assertNotNull("BUFFER ken is null", ken);
		
		try {
			fsp = builder.buildModel(ken, "fsp");
		}
		catch (Exception e) {
			Assert.fail("build fsp for ken[Buffer] failed with: " + e.getMessage());
		}
		
		try {
			runner.setSource(fsp);
			runner.setOutputFile(outputfile);
			runner.setReportFile(reportfile);
			// Must be set before run(), since the counts asserted below are those of the minimised
			// system.
			runner.setMinimise(true);
			runner.run();
			
			Assert.assertNotNull("deadlocks flag is null", runner.hasDeadlock());
			Assert.assertTrue("has deadlocks", ! runner.hasDeadlock());
			Assert.assertNotNull("progress violoations flag is null", runner.hasProgressViolation());
			Assert.assertTrue("has progress violations", ! runner.hasProgressViolation());
			Assert.assertNotNull("states is null!", runner.getStateCount());
			Assert.assertEquals("states not matched", runner.getStateCount(), new Integer("13"));
			Assert.assertNotNull("transitions is null!", runner.getTransitionCount());
			Assert.assertEquals("transitions not matched", runner.getTransitionCount(), new Integer("24"));
			
		}
		catch (Exception e) {
			Assert.fail("run ltsa checker failed with: " + e.getMessage());
		}
		
		
		
		try {
			lts.importFromAldebaran( runner.getOutputPath() + autfile);
			// Here the .dot file is written to dotfile as a path relative to the working
			// directory, and the File check uses that same relative path, not
			// runner.getOutputPath().
			lts.exportToDot(dotfile, null);
			
			File file = new File(dotfile);
			
			Assert.assertNotNull("dot min file not found [" + runner.getOutputPath() + dotfile +"]", file);
			Assert.assertTrue("file does not exist", file.exists());
			Assert.assertTrue("file can not be read", file.canRead());
			
			String fileout = readFileAsString(runner.getOutputPath() + outputfile);
			Assert.assertNotNull("output from file is null", fileout);
			Assert.assertTrue("result [" + outputminlts + "] not matched!", fileout.contains(outputminlts));
					
		}
		catch (Exception e) {
			Assert.fail("export to dot file failed with: " + e.getMessage());
		}
		
		
		
		logger.debug(getClass().getSimpleName() + ".testFSPtoDot() start!");
		
	}
	
	
	/**
	 * Builds PRISM text for the BUFFER ken with the "prismBuilder" bean and compares it exactly
	 * with prism/Buffer.psm under the composite path.
	 */
	@Test
	public void testPrismBuilder() {
		logger.debug(getClass().getSimpleName() + ".testPrismBuilder() start!");
		
		Ken ken = null;
		String behaviour = null;
		
		
		
		Assert.assertNotNull("importer is null!", importer);
		
		try {
			model = importer.generate(getCompositePath(), composite);
			Assert.assertNotNull("generated model is null!", model);
		}
		catch (Exception e1) {
			Assert.fail("generate model failed with: " + e1.getMessage());
		}
		
		Assert.assertNotNull("model.getKens() is null!", model.getKens());
		Assert.assertFalse("model.getKens() is empty!", model.getKens().isEmpty());
		Assert.assertEquals("model.getKens() size not matched!", 1, model.getKens().size());
		
		
		// The bean is cast to BuilderPrism but stored in the BehaviourBuilder field, so only
		// buildModel is used. The format string "prism" selects the output kind.
		builder = (BuilderPrism)context.getBean("prismBuilder");
		Assert.assertNotNull("BuilderPrism is null!", builder);
		
		ken = model.getKenByName("BUFFER");
		Assert.assertNotNull("ken[BUFFER] is null!", ken);
		
		try {
			behaviour = builder.buildModel(ken, "prism");	
		}
		catch (Exception e)	{
			Assert.fail("buildModel[" + ken.getName() + "] failed with: " + e.getMessage());
		}
	
		Assert.assertNotNull("buildModel[ken=" + ken.getName() + "] returned model[null]", behaviour);
		Assert.assertFalse("buildModel[ken=" + ken.getName() + "] returned model[empty]", behaviour.length() <= 0);
		
		String expected = "";
		String expectedFile = "prism" + ExecutableRunner.PARAM_NEWPATH + "Buffer.psm"; 
		
		try{	
			expected = readFileAsString(getCompositePath() + expectedFile);	
		}
		catch (IOException e)  {
			
			Assert.fail("failed to read from expectedFile[" + expectedFile +"] with: " + e.getMessage());
		}
		
		Assert.assertEquals("buildMode[ken=" + ken.getName()+"] not matched!", expected, behaviour);
		
		logger.debug(getClass().getSimpleName() + ".testPrismBuilder() start!");
		
	}
	
	/**
	 * Feeds the stored Buffer.psm file, not builder output, to the PRISM runner, so the runner is
	 * tested apart from the builder. The expected counts equal the unminimised LTSA counts of 16
	 * states and 27 transitions.
	 */
	@Test
	public void testPrismRunner() {
		logger.debug(getClass().getSimpleName() + ".testPrismRunner() start!");
		
		String inputFile = "prism" + ExecutableRunner.PARAM_NEWPATH + "Buffer.psm";
		String output = "BUFFER.output";
		String source = "";	
		
		try {
			// A read failure fails the test here. Otherwise source stays as the empty string, and
			// the null check below could not catch it.
			source = readFileAsString(getCompositePath() + inputFile);
		}
		catch (IOException e) {
			Assert.fail("failed to read from expectedFile[" + inputFile +"] with: " + e.getMessage());
		}
		
		Assert.assertNotNull("input file[" + inputFile +"] is null", source);
		
		runner = (ExecutableRunner)getContext().getBean("prismRunner");
		Assert.assertNotNull("prismRunner is null!", runner);
		
		try {
			runner.setSource(source);
			runner.setOutputFile(output);
			runner.setReportFile(reportfile);
			
			runner.run();
			
			Assert.assertEquals("state count not matched!", Integer.valueOf(16), runner.getStateCount());
			Assert.assertEquals("transition count not matched!", Integer.valueOf(27), runner.getTransitionCount());
		}
		catch (Exception e) {
			Assert.fail("prismRunner failed with: " + e.getMessage());
		}
		
		logger.debug(getClass().getSimpleName() + ".testPrismRunner() start!");
		
	}
	
	/**
	 * Compares the runner's reported version with a fixed string, so this test depends on the
	 * installed checker rather than on the model.
	 */
	@Test
	public void testPrismRunnerVersion() {
		logger.debug(getClass().getSimpleName() + ".testPrismRunnerVersion() start!");
		
		runner = (ExecutableRunner)getContext().getBean("prismRunner");
		Assert.assertNotNull("prismRunner is null!", runner);
		
		try {
			Assert.assertEquals("version not matched!", "4.1.beta2", runner.getVersion());
		}
		catch (Exception e) {
			Assert.fail("prismRunner failed with: " + e.getMessage());
		}
		
		logger.debug(getClass().getSimpleName() + ".testPrismRunnerVersion() start!");
		
	}
	
	
	/**
	 * Builds UPPAAL text for the BUFFER ken and compares it exactly with uppaal/TWO_BUFFER.xml.
	 * The runner tests below use that same file as their input.
	 */
	@Test
	public void testUppaalBuilder() {
		logger.debug(getClass().getSimpleName() + ".testUppaalBuilder() start!");
		
		Ken ken = null;
		String behaviour = null;
		
		
		Assert.assertNotNull("importer is null!", importer);
		
		try {
			model = importer.generate(getCompositePath(), composite);
			Assert.assertNotNull("generated model is null!", model);
		}
		catch (Exception e1) {
			Assert.fail("generate model failed with: " + e1.getMessage());
		}
		
		Assert.assertNotNull("model.getKens() is null!", model.getKens());
		Assert.assertFalse("model.getKens() is empty!", model.getKens().isEmpty());
		Assert.assertEquals("model.getKens() size not matched!", 1, model.getKens().size());
	
		
		builder = (BuilderUppaal) getContext().getBean("uppaalBuilder");
		Assert.assertNotNull("uppaalBuilder is null!", builder);
		
		
		ken = model.getKenByName("BUFFER");
		Assert.assertNotNull("ken[BUFFER] is null!", ken);
		
		try {
			behaviour = builder.buildModel(ken, "uppaal");	
		}
		catch (Exception e)	{
			Assert.fail("buildModel[" + ken.getName() + "] failed with: " + e.getMessage());
		}
	
		Assert.assertNotNull("buildModel[ken=" + ken.getName() + "] returned model[null]", behaviour);
		Assert.assertFalse("buildModel[ken=" + ken.getName() + "] returned model[empty]", behaviour.length() <= 0);
		
		String expected = "";
		String expectedFile = "uppaal" + ExecutableRunner.PARAM_NEWPATH  + "TWO_BUFFER.xml"; 
		
		try{	
			expected = readFileAsString(getCompositePath() + expectedFile);	
		}
		catch (IOException e)  {
			Assert.fail("failed to read from expectedFile[" + expectedFile +"] with: " + e.getMessage());
		}
		
		Assert.assertEquals("buildMode[ken=" + ken.getName()+"] not matched!", expected, behaviour);
		
		logger.debug(getClass().getSimpleName() + ".testUppaalBuilder() end!");
		
	}
	
	/**
	 * Unlike the LTSA and PRISM runs, the UPPAAL runner is given an input directory and file name
	 * plus a query spec instead of source text. Only a non-empty report is asserted, not the
	 * query's verdict.
	 */
	@Test
	public void testUppaalRunnerBuffer() {
		logger.debug(getClass().getSimpleName() + ".testUppaalRunnerVersion() start!");
		
		runner = (ExecutableRunner)getContext().getBean("uppaalRunner");
		Assert.assertNotNull("uppaalRunner is null!", runner);
		
		try {
			runner.setInputPath(getCompositePath() + "uppaal" + ExecutableRunner.PARAM_NEWPATH);
			runner.setInputFile("TWO_BUFFER.xml");
			// In UPPAAL query syntax, A[] asks whether a condition holds in every reachable state.
			// Here the condition is the absence of deadlock.
			runner.setSpec("A[] not deadlock");
			runner.setReportFile(reportfile);
			
			runner.run();
			
			// The report is read from the runner's output path, not from the input path set above.
			String report = readFileAsString(runner.getOutputPath() + reportfile);
			Assert.assertNotNull("reportfile is null", report);
			Assert.assertTrue("reportfile is empty", !report.isEmpty());
			
			logger.debug("reportfile [" + report + "]");
		}
		catch (Exception e) {
			Assert.fail("uppaalRunner failed with: " + e.getMessage());
		}
		
		logger.debug(getClass().getSimpleName() + ".testUppaalRunnerVersion() start!");
		
		
	}
	
	/**
	 * Passes two queries joined by PARAM_NEWLINE. It then expects the runner to parse them into
	 * exactly two properties and to report the "A[] deadlock" query as not satisfied.
	 */
	@Test
	public void testUppaalRunnerBufferPropertyFails() {
		logger.debug(getClass().getSimpleName() + ".testUppaalRunnerVersion() start!");
		
		runner = (ExecutableRunner)getContext().getBean("uppaalRunner");
		String deadlock = "A[] deadlock";
		// E<> asks whether some reachable state has both s1 and s2 in location Full. Its result is
		// not asserted; it only raises the property count to 2.
		String properties = deadlock + ExecutableRunner.PARAM_NEWLINE + "E<> s1.Full & s2.Full";
		 
		Assert.assertNotNull("uppaalRunner is null!", runner);
		
		try {
			runner.setInputPath(getCompositePath() + "uppaal" + ExecutableRunner.PARAM_NEWPATH);
			runner.setInputFile("TWO_BUFFER.xml");
			runner.setSpec(properties);
			runner.setReportFile(reportfile);
			
			
			
			runner.run();
			
			String report = readFileAsString(runner.getOutputPath() + reportfile);
			Assert.assertNotNull("reportfile is null", report);
			Assert.assertTrue("reportfile is empty", !report.isEmpty());
			Assert.assertNotNull("properties is null", runner.getProperties());
			Assert.assertTrue("properties is empty", !runner.getProperties().isEmpty());
			Assert.assertEquals("property count not matched", 2, runner.getProperties().size());
			// The result is looked up by the exact query string, so the same deadlock variable
			// used to build the spec must be passed here.
			Assert.assertNotNull("deadlock property is null", runner.isPropertySatisfied(deadlock));
			Assert.assertTrue("deadlock property is not matched", !runner.isPropertySatisfied(deadlock));
		}
		catch (Exception e) {
			Assert.fail("uppaalRunner failed with: " + e.getMessage());
		}
		
		logger.debug(getClass().getSimpleName() + ".testUppaalRunnerVersion() start!");
		
		
	}
	
	/**
	 * Runs a valid deadlock query against a deliberately invalid system file. It expects a
	 * non-empty report and exactly one entry in getErrors(), and logs the first entry.
	 */
	@Test
	public void testUppaalRunnerInvalidSource() {
		logger.debug(getClass().getSimpleName() + ".testUppaalRunnerVersion() start!");
		
		runner = (ExecutableRunner)getContext().getBean("uppaalRunner");
		String deadlock = "A[] not deadlock";
		 
		Assert.assertNotNull("uppaalRunner is null!", runner);
		
		try {
			runner.setInputPath(getCompositePath() + "uppaal" + ExecutableRunner.PARAM_NEWPATH);
			runner.setInputFile("TestInvalidSystem.xml");
			runner.setSpec(deadlock);
			runner.setReportFile(reportfile);
			
			
			
			runner.run();
			
			String report = readFileAsString(runner.getOutputPath() + reportfile);
			Assert.assertNotNull("reportfile is null", report);
			Assert.assertTrue("reportfile is empty", !report.isEmpty());
			Assert.assertNotNull("errors is null", runner.getErrors());
			Assert.assertTrue("errors is empty", !runner.getErrors().isEmpty());
			// get(0) runs only after the non-empty assertion above, so an empty list fails with a
			// message rather than an IndexOutOfBoundsException.
			logger.debug("error[0]: " + runner.getErrors().get(0));
			Assert.assertEquals("errors count not matched", 1, runner.getErrors().size());
			
			
		}
		catch (Exception e) {
			Assert.fail("uppaalRunner failed with: " + e.getMessage());
		}
		
		logger.debug(getClass().getSimpleName() + ".testUppaalRunnerVersion() start!");
		
		
	}
	
	/**
	 * Runs a query naming z1 and s2.Fuller against TWO_BUFFER.xml. The runner must collect exactly
	 * four errors for it, so changing either the query text or the model file changes the count
	 * that must be asserted.
	 */
	@Test
	public void testUppaalRunnerInvalidProperty() {
		logger.debug(getClass().getSimpleName() + ".testUppaalRunnerVersion() start!");
		
		runner = (ExecutableRunner)getContext().getBean("uppaalRunner");
		String property = "E<> z1.Full & s2.Fuller";

		Assert.assertNotNull("uppaalRunner is null!", runner);
		
		try {
			// this.getCompositePath() is the same inherited call as in the other UPPAAL tests, so
			// the input directory is unchanged.
			runner.setInputPath(this.getCompositePath() + "uppaal" + ExecutableRunner.PARAM_NEWPATH);
			runner.setInputFile("TWO_BUFFER.xml");
			runner.setSpec(property);
			runner.setReportFile(reportfile);
			
			
			runner.run();
			
			String report = readFileAsString(runner.getOutputPath() + reportfile);
			Assert.assertNotNull("reportfile is null", report);
			Assert.assertTrue("reportfile is empty", !report.isEmpty());
			Assert.assertNotNull("errors is null", runner.getErrors());
			Assert.assertTrue("errors is empty", !runner.getErrors().isEmpty());
			// The errors come from getErrors() after run() returns normally. Any exception thrown
			// by the run is still turned into a failure by the catch below.
			Assert.assertEquals("errors count not matched", 4, runner.getErrors().size());
			
		}
		catch (Exception e) {
			Assert.fail("uppaalRunner failed with: " + e.getMessage());
		}
		
		logger.debug(getClass().getSimpleName() + ".testUppaalRunnerVersion() start!");
		
		
	}
	
	
	
}
