/*
 * Builds small networks of interacting automata from RADL expressions, puts them into a DFAVector
 * and runs the WCET property calculation over that vector. No result is asserted, so a test fails
 * only when parsing or calculation throws. Each test works in the same order: parse each DFA, name
 * it, add it (or a sub-vector) to the vector, then create the calculator and call calcValue.
 */
package au.edu.mellaza.dsea.openradl.sandbox;

import au.edu.mellaza.dsea.openradl.automata.DFA;
import au.edu.mellaza.dsea.openradl.dfavector.DFAVector;
import au.edu.mellaza.dsea.openradl.dfavector.DFAVectorPropertyCalc;
import au.edu.mellaza.dsea.openradl.lang.RADLParserWrapper;
import au.edu.mellaza.dsea.openradl.test.SpringTest;

import java.util.HashMap;

import org.apache.log4j.Logger;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class RedundancyTest extends SpringTest {
	private Logger logger = Logger.getLogger(RedundancyTest.class);
	
	/**
	 * Loads the spring-test.xml configuration through the SpringTest base before every test
	 * method.
	 */
	@Before
	public void setUp() throws Exception {
		super.setUp("spring-test.xml");
	}
	
	
	@Test
	public void redundancyParallel()
	{
		logger.debug("-----------------------------------------");
		logger.debug("start");
		try{ 
			DFAVector v = new DFAVector("redundancyParallel");
	  		// The manager shares the action names monitor, s1.start, s2.start, cancel and done
	  		// with the machines below, and each of its rounds ends on cancel or done.
	  		DFA ma = RADLParserWrapper.dfa("begin,(receive,monitor,s1.start,s2.start,(cancel|done))*,finish");
	  		ma.setName("manager");
	  		// Each monitor round takes one yes from either server, then one prepare and one
	  		// execute from either server; a cancel may instead end the round at either of the two
	  		// choice points.
	  		DFA mo = RADLParserWrapper.dfa("begin,(monitor,(cancel|((s1.yes|s2.yes),(cancel|((s1.prepare|s2.prepare),(s1.execute|s2.execute),done)))))*,finish");
	  		mo.setName("monitor");
	  		// s1 and s2 are the same protocol under different prefixes: after start, a server
	  		// answers no, or answers yes and then either aborts or runs prepare then execute.
	  		DFA s1 = RADLParserWrapper.dfa("begin,(s1.start,(s1.no|(s1.yes,(s1.abort|(s1.prepare,s1.execute)))))*,finish");
	  		s1.setName("s1");
	  		DFA s2 = RADLParserWrapper.dfa("begin,(s2.start,(s2.no|(s2.yes,(s2.abort|(s2.prepare,s2.execute)))))*,finish");
	  		s2.setName("s2");
	  		
	  		v.addMachine(ma);
	  		v.addMachine(mo);
	  		v.addMachine(s1);
	  		v.addMachine(s2);

	  		// The empty Object-to-Integer map is the third argument, so the calculation gets no
	  		// entries from it.
	  		DFAVectorPropertyCalc wctCalc = DFAVectorPropertyCalc.WCET(v, null, new HashMap<Object, Integer>(), null);
	  		
	  		wctCalc.calcValue();
		}
		catch (Exception ex) {
			// This test reports failure through OpenRADLTest.failwith, while the other two tests
			// call Assert.fail with the exception message.
			OpenRADLTest.failwith(ex);}
	}
 
	
	@Test
	public void redundancyOld_1()
	{
		logger.debug("-----------------------------------------");
		logger.debug("start");
		try{ 
	  		// adding Coordinator1
	  		DFAVector v = new DFAVector("redundancy1");
	  		DFA a = RADLParserWrapper.dfa("begin,(a_no|(a_yes,(a_abort|a_prepare,a_execute))))");
	  		a.setName("a");
	  		DFA b = RADLParserWrapper.dfa("begin,(b_no|(b_yes,(b_abort|b_prepare,b_execute))))");
	  		b.setName("b");
	  		DFA coord = RADLParserWrapper.dfa("begin,(timeout|((a_yes|b_yes),(timeout|((a_prepare|b_prepare),(a_execute|b_execute)))))");
	  		coord.setName("Coordinator");
	  		v.addMachine(coord);
	  		v.addMachine(a);
	  		v.addMachine(b);
	  		
	  		DFAVectorPropertyCalc wctCalc = DFAVectorPropertyCalc.WCET(v, null, new HashMap<Object, Integer>(), null);
	  		
	  		// The flag is set before calcValue so it is already in place when the calculation
	  		// runs.
	  		wctCalc.setGsmdpn(true);
	  		wctCalc.calcValue();
		}
		catch (Exception ex) {
			Assert.fail("failed with; " + ex.getMessage()); }
	}
	
	
	@Test
	public void redundancyOld_2()
	{
		logger.debug("-----------------------------------------");
		logger.debug("start");
		try{ 
			DFAVector v = new DFAVector("redundancy2");
			DFAVector candidate = new DFAVector("candidate");
			DFA c = RADLParserWrapper.dfa("begin,(no|(yes,(abort|prepare,execute))))");
			c.setName("candidate");
			candidate.addMachine(c);
			
	  		// adding Coordinator1
	  		DFA coord = RADLParserWrapper.dfa("a.begin,b.begin,(timeout|((a.yes|b.yes),(timeout|((a.prepare|b.prepare),(a.execute|b.execute)))))");
	  		coord.setName("Coordinator");
	  		v.addMachine(coord);
	  		// The same candidate vector is added twice, under the names a and b, which match the
	  		// a. and b. prefixes in the coordinator's actions.
	  		v.addVector("a", candidate);
	  		v.addVector("b", candidate);

	  		DFAVectorPropertyCalc wctCalc = DFAVectorPropertyCalc.WCET(v, null, new HashMap<Object, Integer>(), null);
	  		
	  		wctCalc.setGsmdpn(true);
	  		wctCalc.calcValue();
		}
		catch (Exception ex) {
			Assert.fail("failed with; " + ex.getMessage()); }
	}	 
	

}
