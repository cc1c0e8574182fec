/*
 * Tests the Spin runner bean from the Spin Spring context, using inline Promela source in most
 * tests. The tests cover the version string, syntax checks of valid and invalid models, deadlock
 * detection and the state count after a run, an assertion violation reported as an error, and that
 * a failed second run clears the deadlock flag and state count left by the first.
 */
package au.edu.mellaza.dsea.openradl.test;

import au.edu.mellaza.dsea.openradl.ExecutableRunner;

import org.apache.log4j.Logger;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.ApplicationContext;

public class RunnerSpinTest extends SpringTest {

	private Logger log = Logger.getLogger(RunnerSpinTest.class);
	private ApplicationContext context;
	private ExecutableRunner runner;
	private String springfile = "spring-test-spin.xml";
	/**
	 * Substring that getVersion must contain; with any other installed Spin release,
	 * testGetSpinVersion fails.
	 */
	private String executable_version = "Spin Version 6.2.5 -- 3 May 2013";
	
	
	@Before
	public void setUp() throws Exception {
		super.setUp(springfile);		
		
	}
	
	@Test
	public void testGetSpinVersion() {
		log.debug(this.getClass().getSimpleName() + ".testGetSpinVersion() start!");
		
		context = getContext();
		runner = (ExecutableRunner)context.getBean("spinRunner");
		Assert.assertNotNull("context is null!", context);
		Assert.assertNotNull("runner is null!", runner);
		
		log.debug("runner.getExecutablePath() = " + runner.getExecutablePath());
		
		try {			
			String actual = runner.getVersion();
			Assert.assertTrue("version not matched: expected[" + executable_version + "] actual[" + actual + "]", actual.contains(executable_version));
		} catch (Exception ex) {
			ex.printStackTrace();
			Assert.fail("failed with; [" + ex.getClass().getName() + "] " + ex.getMessage());
		}
		
		log.debug(this.getClass().getSimpleName() + ".testGetSpinVersion() start!");				
	}

	@Test
	public void testParse() {
		runner = (ExecutableRunner)getContext().getBean("spinRunner");
		// x is declared here, so the model must parse; the next source uses an undeclared x and
		// must be rejected with at least one recorded error.
		runner.setSource("active proctype P() { byte x; x = 1 }\n");
		Assert.assertTrue("valid model rejected: " + runner.getErrors(), runner.parse());
		runner.setSource("active proctype P() { x = 1 }\n");
		Assert.assertFalse("invalid model accepted", runner.parse());
		Assert.assertFalse("no error recorded", runner.getErrors().isEmpty());
	}

	@Test
	public void testRun() {
		runner = (ExecutableRunner)getContext().getBean("spinRunner");
		// two processes taking locks a and b: in opposite order they can deadlock, in the same order not
		String p = "bool a, b;\nactive proctype P() { atomic { !a -> a = true }; atomic { !b -> b = true }; b = false; a = false }\n";
		try {
			// Q takes b before a. If P holds a while Q holds b, each process waits forever on the
			// other lock, which gives the deadlock the run must find.
			runner.setSource(p + "active proctype Q() { atomic { !b -> b = true }; atomic { !a -> a = true }; a = false; b = false }\n");
			runner.run();
			Assert.assertTrue("deadlock not found", runner.hasDeadlock());
			Assert.assertTrue("no state count", runner.getStateCount() > 0);
			// Q now takes the locks in the same order as P, so the run must report no deadlock and
			// no errors.
			runner.setSource(p + "active proctype Q() { atomic { !a -> a = true }; atomic { !b -> b = true }; b = false; a = false }\n");
			runner.run();
			Assert.assertFalse("deadlock reported", runner.hasDeadlock());
			Assert.assertTrue("errors: " + runner.getErrors(), runner.getErrors().isEmpty());
		} catch (Exception ex) {
			Assert.fail("failed with; [" + ex.getClass().getName() + "] " + ex.getMessage());
		}
	}

	@Test
	public void testRunAssertionViolated() throws Exception {
		runner = (ExecutableRunner)getContext().getBean("spinRunner");
		// n becomes 2 after n++, so assert(n == 3) fails, and the run must leave exactly one error
		// mentioning "assertion violated".
		runner.setSource("active proctype p() { byte n = 1; n++; assert(n == 3) }\n");
		runner.run();
		Assert.assertEquals(1, runner.getErrors().size());
		Assert.assertTrue(runner.getErrors().get(0), runner.getErrors().get(0).contains("assertion violated"));
	}

	@Test
	public void testRunResetsResults() throws Exception {
		runner = (ExecutableRunner)getContext().getBean("spinRunner");
		// The statement false never becomes executable, so P blocks before its end and the run
		// must report a deadlock.
		runner.setSource("active proctype P() { false }\n");
		runner.run();
		Assert.assertTrue("deadlock not found", runner.hasDeadlock());
		// a syntax error stops the run before pan
		runner.setSource("active proctype P() { x = 1 }\n");
		runner.run();
		// The deadlock flag and the state count from the first run must not survive a run that
		// stops at the syntax error.
		Assert.assertFalse("deadlock kept", runner.hasDeadlock());
		Assert.assertEquals(0, (int)runner.getStateCount());
	}

}
