/*
 * Checks that a DFA written to a file with ReaderWriter and read back matches the model it came
 * from. Files go under the path configured as output.path.
 */
package au.edu.mellaza.dsea.openradl.sandbox;

import au.edu.mellaza.dsea.openradl.FileUtils;
import au.edu.mellaza.dsea.openradl.automata.ALDFA;
import au.edu.mellaza.dsea.openradl.automata.DFAModel;
import au.edu.mellaza.dsea.openradl.automata.ReaderWriter;
import au.edu.mellaza.dsea.openradl.lang.RADLParserWrapper;
import au.edu.mellaza.dsea.openradl.test.SpringTest;
import au.edu.mellaza.dsea.openradl.test.TestHelper;

import java.io.File;

import org.apache.log4j.Logger;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class TestReaderWriter extends SpringTest {
	private Logger logger = Logger.getLogger(TestReaderWriter.class);

	@Before
	public void setUp() throws Exception {
		super.setUp("spring-test.xml");
	}
	
	@Test
	public void parCyc()
	{
		logger.debug("-----------------------------------------");
		logger.debug("start");

		try {
			DFAModel modelOut = RADLParserWrapper.dfa("(a,b)*");

			File file = FileUtils.fromConfig("output.path", "parCyc.fsa");
			ReaderWriter.saveNFA(modelOut, file);
			// The first test compares the two models with assertAcceptSame; emptyWord instead uses
			// an isomorphism check after minimising.
			DFAModel modelIn = ReaderWriter.readDFA(file);
			TestHelper.assertAcceptSame("parCyc", modelOut, modelIn);
		}
		catch (Exception ex) {
			Assert.fail("failed with exception: " + ex.getMessage()); }
	}

	@Test
	public void emptyWord() throws Exception
	{
		// The one state has no transition: the model read back must still hold it.
		File file = FileUtils.fromConfig("output.path", "emptyWord.fsa");
		ReaderWriter.saveNFA(ALDFA.seq(), file);
		// The model read back is wrapped in an ALDFA and minimised before it is compared with a
		// fresh ALDFA.seq(), so the comparison is made on its minimised form.
		TestHelper.assertIsomorphic("emptyWord", ALDFA.seq(), new ALDFA(ReaderWriter.readDFA(file)).minimise());
	}
}
