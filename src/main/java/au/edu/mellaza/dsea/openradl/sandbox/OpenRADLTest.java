/*
 * Unit tests for the RADL expression parser and for assemblies (ADNs) of kens whose abstract
 * machines are DFAs. Expressions are parsed into DFAs and compared against DFAs built from
 * combinators. Gates are registered with their protocol DFAs in the map from getProtocols(), and
 * composites are tied together with synchronisation machines. The resulting assemblies are then
 * checked with ADNPropertyCalc for consistency and WCET. Most tests log their progress and turn
 * any exception into an Assert.fail that keeps only the exception message. Several tests also set
 * the static DFAVector.getUnreduced flag, which stays set for any code that runs after them in the
 * same JVM until it is reset.
 */
package au.edu.mellaza.dsea.openradl.sandbox;

import au.edu.mellaza.dsea.openradl.ADNProperties.ADNPropertyCalc;
import au.edu.mellaza.dsea.openradl.ADNs.ADN;
import au.edu.mellaza.dsea.openradl.ADNs.ADNImpl;
import au.edu.mellaza.dsea.openradl.ADNs.Gate;
import au.edu.mellaza.dsea.openradl.ADNs.GateP;
import au.edu.mellaza.dsea.openradl.ADNs.GatePBasicImpl;
import au.edu.mellaza.dsea.openradl.ADNs.GateR;
import au.edu.mellaza.dsea.openradl.ADNs.GateRBasicImpl;
import au.edu.mellaza.dsea.openradl.ADNs.Ken;
import au.edu.mellaza.dsea.openradl.ADNs.KenBasicImpl;
import au.edu.mellaza.dsea.openradl.ADNs.KenComposite;
import au.edu.mellaza.dsea.openradl.ADNs.KenCompositeImpl;
import au.edu.mellaza.dsea.openradl.ADNs.KenRenamedImpl;
import au.edu.mellaza.dsea.openradl.ASTHelper;
import au.edu.mellaza.dsea.openradl.automata.ALDFA;
import au.edu.mellaza.dsea.openradl.automata.BasicSym;
import au.edu.mellaza.dsea.openradl.automata.DFA;
import au.edu.mellaza.dsea.openradl.automata.NFA;
import au.edu.mellaza.dsea.openradl.automata.NFAHelper;
import au.edu.mellaza.dsea.openradl.automata.NFAModel;
import au.edu.mellaza.dsea.openradl.automata.Sym;
import au.edu.mellaza.dsea.openradl.dfavector.DFAVector;
import au.edu.mellaza.dsea.openradl.lang.RADLParserWrapper;
import au.edu.mellaza.dsea.openradl.test.SpringTest;
import au.edu.mellaza.dsea.openradl.test.TestHelper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Test case for OpenRADL 
 */

public class OpenRADLTest extends SpringTest
{
	private Logger logger = Logger.getLogger(OpenRADLTest.class);
	
    /**
     * Wraps a checked exception in an AssertionError so callers can throw it where only errors are
     * allowed. The constructor gets a String, so the cause is still unset and the single initCause
     * call succeeds; the original exception and its stack trace stay reachable through getCause().
     */
    public static void failwith (Exception ex) throws AssertionError 
    {
        AssertionError ae = new AssertionError("failed with " + ex);
        ae.initCause(ex);
        throw ae;
    }
    
    /**
     * Runs before every test and passes the Spring configuration resource name to SpringTest's
     * setup, so each test starts from that configuration.
     */
    @Before
    public void setUp() throws Exception
    {
    	super.setUp("spring-test.xml");
    }

    @Test
    public void parseTest() 
    {
    	logger.debug("-----------------------------------------");
    	logger.debug("start");
    	try 
    	{
    		// The result is discarded; this line only checks that a one-symbol expression parses
    		// without throwing.
    		RADLParserWrapper.dfa("a");
        
    		// Checks that each postfix operator in the syntax gives the same accepted language as
    		// the matching DFA method, e.g. "drop*" against dfa("drop").star(), and "drop*?"
    		// against star() followed by opt().
    		TestHelper.assertAcceptSame("parseTest", RADLParserWrapper.dfa("drop").star(), RADLParserWrapper.dfa("drop*"));
    		TestHelper.assertAcceptSame("parseTest", RADLParserWrapper.dfa("drop").opt(), RADLParserWrapper.dfa("drop?"));
    		TestHelper.assertAcceptSame("parseTest", RADLParserWrapper.dfa("drop").star().opt(), RADLParserWrapper.dfa("drop*?"));
    		// concat
    		DFA test = RADLParserWrapper.dfa("((a?,b)?,c)|a");
    		// Builds the same language by hand with the nesting of ((a?,b)?,c)|a: a is made
    		// optional, then b is appended and the pair made optional, then c is appended, and
    		// finally the union with a is determinized.
    		DFA expected = RADLParserWrapper.dfa("a").opt().
    				       cat(RADLParserWrapper.dfa("b")).opt().
    				       cat(RADLParserWrapper.dfa("c")).
    				       union(RADLParserWrapper.dfa("a")).determinize();
    		NFAHelper.printToDot(test, "test");
    		TestHelper.assertAcceptSame("parseTest", expected, test);
    		
    	}
    	catch (Exception ex)
    	{
    		// Only the message is kept, so a failure here shows no stack trace for the parser
    		// error.
    		Assert.fail("failed with exception: " + ex.getMessage());
    	}
    }
    
    @Test
    public void parseTest3() 
    {
    	logger.debug("-----------------------------------------");
    	logger.debug("start");
    	try 
    	{
    		// Only checks that the grammar accepts alternation, star, grouping and dotted names
    		// such as e.f in one expression; the DFA is not inspected.
    		RADLParserWrapper.dfa("a,b,c | e* | (d,e.f)*");
    	}
    	catch (Exception ex)
    	{
    		Assert.fail("failed with exception: " + ex.getMessage());
    	}    	
    }
    
    @Test
    public void parseNamedExprTest() 
    {
    	logger.debug("-----------------------------------------");
    	logger.debug("start");    	    	
    	try 	
    	{
    		Map<String, Object> locs = new HashMap<String, Object>();
    		// The map is filled by the parser with an entry for each bracketed label. Here "[n]"
    		// labels b, so locs.get("n") is expected to return whatever the parser stored for that
    		// subexpression.
    		RADLParserWrapper.dfa("a,[n]b", locs);
    		logger.debug("loc " + ASTHelper.abbr(locs.get("n")));
    		logger.debug("loc " + ASTHelper.abbr(locs.get("n")));
    	}
    	catch (Exception ex)
    	{
    		Assert.fail("failed with exception: " + ex.getMessage());
    	}
    }

    @Test
    public void parseTest2_BUG() 
    {
    	logger.debug("-----------------------------------------");
    	logger.debug("start");
    	try 
    	{
    		// "a(b|c)" has no comma between a and the group. The test passes only if the parser
    		// rejects it with a RADLParserException.
    		RADLParserWrapper.dfa("a(b|c)");
    		// AssertionError is not an Exception, so this failure is not caught by either catch
    		// block below and reaches JUnit.
    		Assert.fail("expected RADLParserException not thrown.");
    	}
    	catch (RADLParserWrapper.RADLParserException rpex)
    	{
    		logger.debug("expected RADLParserException caught: " + rpex.getMessage());
    	}
    	catch (Exception ex)
    	{
    		Assert.fail("failed with exception: " + ex.getMessage());
    	}    	
    }
        
    @Test
    public void emptyDFATest() 
    {
    	logger.debug("-----------------------------------------");
    	logger.debug("start");
    	try 
    	{
    		// An empty expression has to parse without throwing; the returned DFA is not checked.
    		RADLParserWrapper.dfa("");
    	}
    	catch (Exception ex)
    	{
    		Assert.fail("failed with exception: " + ex.getMessage());
    	}    	
    }

    @Test
    public void kenDeclTest() throws RADLParserWrapper.RADLParserException
    {
    	// A "ken ... provides ..." declaration, ended by ";;", is expected to produce a basic ken
    	// rather than a composite or renamed one.
    	Assert.assertTrue(RADLParserWrapper.decl("ken k provides m = (a|b)*;;", new ADNImpl()) instanceof KenBasicImpl);
    }

    @Test
    public void syntaxErrorTest()
    {
    	// Each input has an unclosed '(': the caller gets a RADLParserException.
    	try { RADLParserWrapper.dfa("(a,b"); Assert.fail("dfa"); }
    	catch (RADLParserWrapper.RADLParserException ex) { }
    	// Each Assert.fail carries a label naming the parser entry point that let the bad input
    	// through. Only RADLParserException is caught here, so a missing parse error surfaces as
    	// an AssertionError.
    	try { RADLParserWrapper.vector("vector v (a,b ;"); Assert.fail("vector"); }
    	catch (RADLParserWrapper.RADLParserException ex) { }
    	try { RADLParserWrapper.decl("ken k provides m = (a|b;;", new ADNImpl()); Assert.fail("decl"); }
    	catch (RADLParserWrapper.RADLParserException ex) { }
    }

    @Test
    public void restrictTest() 
    {
    	logger.debug("-----------------------------------------");
    	logger.debug("start");
    	try 
    	{
    		// x accepts exactly two words: a,b,c,f and a,d,e,f.
    		DFA x = RADLParserWrapper.dfa("a,((b,c)|(d,e)),f");
    		DFA y = ALDFA.seq();
    		List<Sym> symbols = new ArrayList<Sym>();
    		symbols.add(new BasicSym("b"));
    		// Adds b to the alphabet of the sequence machine y, so that b becomes a symbol shared
    		// between x and y in the shuffle.
    		y.modAddSymbols(symbols);
    		DFA z = x.shuffle(y);
    		NFAHelper.printToDot(z, "restrictTest");
    		// The expected language a,(d,e),f is x with every word that uses b removed. So the
    		// shuffle with y works as a restriction on b, and the b,c branch disappears.
    		DFA expectedResult = RADLParserWrapper.dfa("a,(d,e),f");
    		NFAHelper.printToDot(expectedResult, "restrictTestExpect");
    		TestHelper.assertAcceptSame("restrictTest", expectedResult, z);
    	}
    	catch (Exception ex)
    	{
    		Assert.fail("failed with exception: " + ex.getMessage());
    	}    	
    }

    @Test
    public void printToWriterTest() 
    {
    	logger.debug("-----------------------------------------");
    	logger.debug("start");
    	try 
    	{
    		DFA test = RADLParserWrapper.dfa("((a?,b)?,c)|a");
            StringWriter sr = new StringWriter();
            PrintWriter pr = new PrintWriter(sr);
            
    		// Writes the DOT text into the PrintWriter, which the StringWriter collects so it can
    		// be logged as a string instead of going to a named output.
    		NFAHelper.printToDot(pr,test, "result");
    		logger.debug("sr=" + sr.toString());
    	}
    	catch (Exception ex)
    	{
    		Assert.fail("failed with exception: " + ex.getMessage());
    	}
    }
    
    @Test
    public void referenceRPCBindingTest_BUG() 
    {
    	logger.debug("-----------------------------------------");
    	logger.debug("start");
    	try 
    	{
    		
    		ADN components = new ADNImpl();
    		// Gate protocols are added by putting entries straight into the map returned by
    		// getProtocols(), each keyed by its gate object.
    		Map<Gate,NFAModel> protocols = components.getProtocols();
    		
    		Ken x = new KenBasicImpl();
    		x.setName("x");
    		// x repeats a call/return pair aC,aR, and its required gate xR1 carries the same
    		// protocol as its machine.
    		DFA xam = RADLParserWrapper.dfa("(aC,aR)*");		
    		components.addCmachine(x, xam);
    		Set<GateR> rGates = new HashSet<GateR>();
			GateR xR1 = new GateRBasicImpl("xR1");
			rGates.add(xR1);			
			x.setRGates(rGates);
			protocols.put(xR1, RADLParserWrapper.dfa("(aC, aR)*"));

    		// Checks x alone, after its machine, gate and gate protocol have all been registered.
    		Assert.assertTrue("x is inconsistent", ADNPropertyCalc.assemblyIsConsistent(components, x));
    		
    		Ken y = new KenBasicImpl("y");
    		DFA yam = RADLParserWrapper.dfa("(bC, bR)*");
    		components.addCmachine(y, yam);
			rGates = new HashSet<GateR>();
			GateR yR1 = new GateRBasicImpl("yR1");
			rGates.add(yR1);			
			y.setRGates(rGates);
			protocols.put(yR1, RADLParserWrapper.dfa("(bC, bR)*"));
    		
    		Ken z = new KenBasicImpl("z");
    		HashSet<GateP> pGates = new HashSet<GateP>();		
    		GateP zP1 = new GatePBasicImpl();
			pGates.add(zP1);
    		// z provides one gate that accepts either call/return pair in any order, so it can
    		// serve both x and y.
    		DFA zam = RADLParserWrapper.dfa("((aC, aR)|(bC, bR))*");
    		components.addCmachine(z, zam);
    		z.setPGates(pGates);
    		protocols.put(zP1, RADLParserWrapper.dfa("((aC, aR)|(bC, bR))*"));
    		
    		KenComposite plan = new KenCompositeImpl("plan");
    		plan.getSubKens().add(new KenRenamedImpl(x, "x"));
    		plan.getSubKens().add(new KenRenamedImpl(y, "y"));
    		plan.getSubKens().add(new KenRenamedImpl(z, "z"));
    		
    		// Models x calling z: x issues aC, z receives aC and returns aR, and only then does x
    		// see aR. Each round is therefore four steps long, nested call inside call.
    		DFA wAM1 = RADLParserWrapper.dfa("(x.aC,z.aC,z.aR,x.aR)*");
    		wAM1.setName("xR1.zP1");
    		components.addSyncComp(plan, wAM1);
    		DFA wAM2 = RADLParserWrapper.dfa("(y.bC,z.bC,z.bR,y.bR)*");
    		wAM2.setName("yR1.zP1");
    		components.addSyncComp(plan, wAM2);    		
    		// Forces x and y to take strict turns, so a full x call/return must complete before
    		// y's next call and the other way round.
    		DFA wAM5 = RADLParserWrapper.dfa("(x.aC, x.aR, y.bC, y.bR)*");    		
    		wAM5.setName("xysync");
    		components.addSyncComp(plan, wAM5);    
    		
    		Assert.assertTrue("plan is inconsistent", ADNPropertyCalc.assemblyIsConsistent(components, plan));
    		
    		// WCETCalc is given null for two arguments and an empty raw map; calcValue() returns
    		// an Object that is cast to Integer.
    		ADNPropertyCalc diabetesCalc = ADNPropertyCalc.WCETCalc(components, plan, null, new HashMap(), null);
    		Integer predicted = (Integer)diabetesCalc.calcValue();
    		logger.debug("predicted=" + predicted);    		
    	}
    	catch (RADLParserWrapper.RADLParserException rpex)
    	{
    		// A RADLParserException raised anywhere in the try block, including inside the
    		// calculation, is reported with this fixed message.
    		Assert.fail("failed because the unrolling is not correct.");    		
    	}
    	catch (Exception ex)
    	{
    		Assert.fail("failed with exception ; " + ex.getMessage());
    	}    	
    }
    
    @Test
    public void referenceRPCBinding2Test_BUG() 
    {
    	logger.debug("-----------------------------------------");
    	logger.debug("start");
    	try 
    	{
    		ADN components = new ADNImpl();
    		Map<Gate,NFAModel> protocols = components.getProtocols();
    		
    		Ken x = new KenBasicImpl("x");
    		DFA xam = RADLParserWrapper.dfa("a*");
    		components.addCmachine(x, xam);
    		Set<GateR> rGates = new HashSet<GateR>();
			GateR xR1 = new GateRBasicImpl("xR1");
			rGates.add(xR1);
			x.setRGates(rGates);
			protocols.put(xR1, RADLParserWrapper.dfa("a*"));

    		Assert.assertTrue("x is inconsistent", ADNPropertyCalc.assemblyIsConsistent(components, x));
    		
    		Ken y = new KenBasicImpl("y");
    		DFA yam = RADLParserWrapper.dfa("b*");
    		components.addCmachine(y, yam);
			rGates = new HashSet<GateR>();
			GateR yR1 = new GateRBasicImpl("yR1");
			rGates.add(yR1);
			y.setRGates(rGates);
			protocols.put(yR1, RADLParserWrapper.dfa("b*"));
    		
    		Ken z = new KenBasicImpl("z");
    		HashSet<GateP> pGates = new HashSet<GateP>();		
    		GateP zP1 = new GatePBasicImpl();
			pGates.add(zP1);
    		DFA zam = RADLParserWrapper.dfa("(a|b)*");
    		components.addCmachine(z, zam);
    		z.setPGates(pGates);
    		protocols.put(zP1, RADLParserWrapper.dfa("(a|b)*"));
    		
    		KenComposite plan = new KenCompositeImpl("plan");
    		plan.getSubKens().add(new KenRenamedImpl(x, "x"));
    		plan.getSubKens().add(new KenRenamedImpl(y, "y"));
    		plan.getSubKens().add(new KenRenamedImpl(z, "z"));
    		
    		// x.a and y.b must strictly alternate, while xysync2 also requires each x.a to be
    		// followed by z.a. The two machines therefore constrain x.a together.
    		DFA wAM5 = RADLParserWrapper.dfa("(x.a,y.b)*");
    		wAM5.setName("xysync");
    		components.addSyncComp(plan, wAM5);
    		DFA wAM4 = RADLParserWrapper.dfa("(x.a,z.a)*");
    		wAM4.setName("xysync2");
    		components.addSyncComp(plan, wAM4);    
    		
    		Assert.assertTrue("plan is inconsistent", ADNPropertyCalc.assemblyIsConsistent(components, plan));
    		
    		ADNPropertyCalc diabetesCalc = ADNPropertyCalc.WCETCalc(components, plan, null, new HashMap(), null);
    		Integer predicted = (Integer)diabetesCalc.calcValue();
    		logger.debug("predicted=" + predicted);    		
    		// Reached only if no RADLParserException was raised earlier in the try block. The
    		// AssertionError passes through the catch (Exception) below, so the test passes only
    		// when that exception occurs.
    		Assert.fail("this testcase should fail, because the unrolling is not correct.");
    	}
    	catch (RADLParserWrapper.RADLParserException rpex)
    	{
    		if (logger.isDebugEnabled())
    			logger.debug("expected RADLParserException caught.");
    	}
    	catch (Exception ex)
    	{
    		Assert.fail("failed with exception ; " + ex.getMessage());
    	}
    	
    }
    
    @Test
    public void compositeTest_BUG() 
    {
    	logger.debug("-----------------------------------------");
    	logger.debug("start");
    	try 
    	{
    		ADN diabetesADN = new ADNImpl();

    		Map<Gate,NFAModel> protocols = diabetesADN.getProtocols();
    		
    		Ken b = new KenBasicImpl("b");
    		Set<GateP> pGates = new HashSet<GateP>(); 
    		GateP bP1 = new GatePBasicImpl("bP1");
    		pGates.add(bP1);
    		// addComp is used here where other tests use addCmachine; b provides one gate whose
    		// protocol matches its machine x*.
    		DFA bAM = RADLParserWrapper.dfa("(x)*");
			diabetesADN.addComp(b, bAM);
			b.setPGates(pGates);
			protocols.put(bP1, RADLParserWrapper.dfa("(x)*"));
			Assert.assertTrue("b is inconsistent", ADNPropertyCalc.assemblyIsConsistent(diabetesADN, b));
    		
    		Ken c = new KenBasicImpl("c");
    		pGates = new HashSet<GateP>();		
    		GateP cP1 = new GatePBasicImpl();
			pGates.add(cP1);
			DFA cAM = RADLParserWrapper.dfa("(y)*");
			diabetesADN.addComp(c, cAM);
			c.setPGates(pGates);
			protocols.put(cP1, RADLParserWrapper.dfa("(y)*"));
			Assert.assertTrue("c is inconsistent", ADNPropertyCalc.assemblyIsConsistent(diabetesADN, c));
 	   
			KenComposite a = new KenCompositeImpl("a");
    		pGates = new HashSet<GateP>(); 
    		GateP aP1 = new GatePBasicImpl();
    		pGates.add(aP1);
    		a.setPGates(pGates);
    		// The composite a provides z*, a protocol over its own symbol z, which none of its
    		// sub-kens use.
    		protocols.put(aP1, RADLParserWrapper.dfa("z*"));
    		a.getSubKens().add(new KenRenamedImpl(b, "b"));
    		a.getSubKens().add(new KenRenamedImpl(c, "c"));
    		// The two machines each tie a step of z to one sub-ken action: one ties z to b.x, the
    		// other ties z to c.y. Taken together, every z has to be matched by both b.x and c.y.
    		diabetesADN.addSmachine(a, RADLParserWrapper.dfa("(z,b.x)*"));
    		diabetesADN.addSmachine(a, RADLParserWrapper.dfa("(z,c.y)*"));
        	// The combined machine of a has to include the provided protocol z* once it is
        	// projected, otherwise the gate does not fit what a can do.
        	NFA n = ADNPropertyCalc.getDFAAM(diabetesADN, a);
    		Assert.assertTrue("provided gate for a does not conform to abstract machine for a!", n.projIncludes(RADLParserWrapper.dfa("z*")));
    		Assert.assertTrue("a is inconsistent", ADNPropertyCalc.assemblyIsConsistent(diabetesADN, a));
    		NFAHelper.printToDot(ADNPropertyCalc.getDFAAM(diabetesADN, a), a.getName() + "_result2");
            StringWriter sr = new StringWriter();
            PrintWriter pr = new PrintWriter(sr);
            NFAHelper.printToDot(pr,ADNPropertyCalc.getDFAAM(diabetesADN, a), "result");
            // Consistency is checked a second time with getUnreduced set, and the flag is cleared
            // straight after. The DOT output and WCET that follow therefore use the default
            // setting.
            DFAVector.getUnreduced = true;
            logger.debug("a=" + diabetesADN.toString());
            Assert.assertTrue("plan is inconsistent", ADNPropertyCalc.assemblyIsConsistent(diabetesADN, a));
            DFAVector.getUnreduced = false;
    		NFAHelper.printToDot(ADNPropertyCalc.getDFAAM(diabetesADN, a), a.getName() + "_result");
    		// Uses the three-argument WCETCalc overload, unlike the five-argument form used in the
    		// other tests.
    		ADNPropertyCalc diabetesCalc = ADNPropertyCalc.WCETCalc(diabetesADN, a, new HashMap());
    		Integer predicted = (Integer)diabetesCalc.calcValue();
    		logger.debug("wcct: " + predicted);
    		logger.debug("sr=" + sr.toString());
    	}
    	catch (Exception ex)
    	{
    		Assert.fail("failed with exception ; " + ex.getMessage());
    	}
    }
    
    @Test
    public void unrollingTest() 
    {
    	logger.debug("-----------------------------------------");
    	logger.debug("start");
    	try 
    	{
    		ADN components = new ADNImpl();
    		components.getProtocols();
    		
    		Ken x = new KenBasicImpl("x");
    		// In each cycle x performs the b1,b2 pair twice, once after yy and once after uu.
    		DFA xam = RADLParserWrapper.dfa("(yy,b1,b2,uu,b1,b2)*");
    		components.addCmachine(x, xam);
    		Assert.assertTrue("x is inconsistent", ADNPropertyCalc.assemblyIsConsistent(components, x));
    		
    		Ken z = new KenBasicImpl("z");
    		DFA zam = RADLParserWrapper.dfa("(yy,uu)*");
    		components.addCmachine(z, zam);
    		Assert.assertTrue("z is inconsistent", ADNPropertyCalc.assemblyIsConsistent(components, z));
    		
    		Ken t = new KenBasicImpl("t");
    		HashSet<GateP> pGates = new HashSet<GateP>();		
    		GateP tP1 = new GatePBasicImpl();
			pGates.add(tP1);
    		DFA tam = RADLParserWrapper.dfa("(b1,b2)*");
    		components.addCmachine(t, tam);
    		Assert.assertTrue("t is inconsistent", ADNPropertyCalc.assemblyIsConsistent(components, t));
    		
    		KenComposite plan = new KenCompositeImpl("unrollingProblem1");
    		plan.getSubKens().add(new KenRenamedImpl(x, "x"));
    		plan.getSubKens().add(new KenRenamedImpl(z, "z"));
    		plan.getSubKens().add(new KenRenamedImpl(t, "t"));
    		// In both bindings z's event comes before x's, so z drives x through yy and then uu.
    		DFA wAM2 = RADLParserWrapper.dfa("(z.yy, x.yy)*");
    		DFA wAM3 = RADLParserWrapper.dfa("(z.uu, x.uu)*");
    		wAM2.setName("yy_binding_z_to_x");
    		components.addSmachine(plan, wAM2);
    		wAM3.setName("uu_binding_z_to_x");
    		components.addSmachine(plan, wAM3);
    		// Routes each x.b1,x.b2 pair through one full t.b1,t.b2 round. Because x does two
    		// pairs per cycle, t must serve two rounds per x cycle, which is the case the
    		// unrolling has to handle.
    		DFA wAM6 = RADLParserWrapper.dfa("(x.b1, t.b1, t.b2, x.b2)*");
    		wAM6.setName("call_x.b1_to_t.b1");
    		components.addSmachine(plan, wAM6);    		
    		   		
    		Assert.assertTrue("plan is inconsistent", ADNPropertyCalc.assemblyIsConsistent(components, plan));
    		
    		ADNPropertyCalc foo = ADNPropertyCalc.WCETCalc(components, plan, null, new HashMap(), null);
    		// Set after WCETCalc has been built but before calcValue(), so only the calculation
    		// sees the flag; it is not reset at the end of this test.
    		DFAVector.getUnreduced = true;
    		Integer predicted = (Integer)foo.calcValue();
    		logger.debug("wcct: " + predicted);
    		
    	}
    	catch (Exception ex)
    	{
    		Assert.fail("failed with exception ; " + ex.getMessage());
    	}
    }

    @Test
    public void parameterisedContractTest() 
    {
    	logger.debug("-----------------------------------------");
    	logger.debug("start");
    	try 
    	{
    	    ADN dadn = new ADNImpl();
    		Map<Gate,NFAModel> protocols = dadn.getProtocols();
    		
        	Ken c1 = new KenBasicImpl("c1");	
    		GateP c1p1 =  new GatePBasicImpl("p1"); protocols.put(c1p1, RADLParserWrapper.dfa("a1,a2") );
    		GateP c1p2 =  new GatePBasicImpl("p2"); protocols.put(c1p2, RADLParserWrapper.dfa("b1,b2,b3"));
    		GateR c1r1 =  new GateRBasicImpl("r1"); protocols.put(c1r1, RADLParserWrapper.dfa("c1*"));
    		Set<GateP> pGates = new HashSet<GateP>();
    		pGates.add(c1p1);
    		pGates.add(c1p2);
    		Set<GateR> rGates = new HashSet<GateR>();
    		rGates.add(c1r1);
    		// c1 either runs a1,a2 or runs b1,b2 and then calls c1 before finishing with b3.
    		dadn.addCmachine(c1, RADLParserWrapper.dfa("(a1,a2)|(b1,b2,c1,b3)"));
    		
        	Ken c2 = new KenBasicImpl("c2");	
    		GateR c2r1 =  new GateRBasicImpl("r2");
    		rGates = new HashSet<GateR>();
    		rGates.add(c2r1);
    		dadn.addCmachine(c2, RADLParserWrapper.dfa("a1,a2"));
   	   
			KenComposite pc1 = new KenCompositeImpl("pc1");
			pc1.getSubKens().add(new KenRenamedImpl(c1, "c1"));
			pc1.getSubKens().add(new KenRenamedImpl(c2, "c2"));
			// A single run, with no star: c2's a1 comes first, then c1 runs its a1,a2 branch, and
			// c2's a2 closes it. The sync machine therefore nests c1's whole a-branch inside c2's
			// pair.
			dadn.addSyncComp(pc1,RADLParserWrapper.dfa("c2.a1,c1.a1,c1.a2,c2.a2"));
			
			Assert.assertTrue("plan is inconsistent", ADNPropertyCalc.assemblyIsConsistent(dadn, pc1));
    		NFAHelper.printToDot(ADNPropertyCalc.getDFAAM(dadn, pc1), pc1.getName() + "_result");
    	}
    	catch (Exception ex)
    	{
    		Assert.fail("failed with exception ; " + ex.getMessage());
    	}
    	
    }
    
    @Test
    public void unrolling2Test() 
    {
    	logger.debug("-----------------------------------------");
    	logger.debug("start");
    	try 
    	{
    	    ADN dadn = new ADNImpl();
    		Map<Gate,NFAModel> protocols = dadn.getProtocols();
    		
        	Ken g = new KenBasicImpl("g");
    		Set<GateP> pGates = new HashSet<GateP>();		
    		GateP gP1 = new GatePBasicImpl("gP1");
    		pGates.add(gP1);
    		// g runs exactly once, with no star: it does x, then two a,b pairs separated by q,
    		// then y.
    		DFA gAM = RADLParserWrapper.dfa("(x,a,b,q,a,b,y)");
    		dadn.addCmachine(g, gAM);
    		g.setPGates(pGates);
    		// The provided protocol of g only covers x,y, so a,b,q are internal or required steps
    		// that do not appear on gP1.
    		protocols.put(gP1, RADLParserWrapper.dfa("(x,y)") );
    		Set<GateR> rGates = new HashSet<GateR>();
			GateR gpR1 = new GateRBasicImpl("gR1");
			rGates.add(gpR1);			
			g.setRGates(rGates);
			protocols.put(gpR1, RADLParserWrapper.dfa("(a,b)*"));
			Assert.assertTrue("g is inconsistent", ADNPropertyCalc.assemblyIsConsistent(dadn, g));
    		
    		Ken p = new KenBasicImpl("p");	
    		pGates = new HashSet<GateP>();		
    		GateP pP1 = new GatePBasicImpl();
			pGates.add(pP1);
    		DFA pAM = RADLParserWrapper.dfa("(a,b)*");
    		dadn.addCmachine(p, pAM);
    		p.setPGates(pGates);
    		protocols.put(pP1, RADLParserWrapper.dfa("(a,b)*"));
    	 	rGates = new HashSet<GateR>();
    		Assert.assertTrue("p is inconsistent", ADNPropertyCalc.assemblyIsConsistent(dadn, p));
   	   
			KenComposite z = new KenCompositeImpl("unrollingProblem2Test");
			z.getSubKens().add(new KenRenamedImpl(g, "g"));
			z.getSubKens().add(new KenRenamedImpl(p, "p"));				
			// Each g.a,g.b pair is served by one full p.a,p.b round in between. g's single run
			// therefore needs two rounds of p, e.g. g.a,p.a,p.b,g.b,q,g.a,p.a,p.b,g.b.
			dadn.addSyncComp(z, RADLParserWrapper.dfa("(g.a,p.a,p.b,g.b)*"));			
			Assert.assertTrue("plan is inconsistent", ADNPropertyCalc.assemblyIsConsistent(dadn, z));
    		NFAHelper.printToDot(ADNPropertyCalc.getDFAAM(dadn, z), z.getName() + "_result");
            StringWriter sr = new StringWriter();
            PrintWriter pr = new PrintWriter(sr);
            NFAHelper.printToDot(pr,ADNPropertyCalc.getDFAAM(dadn, z), "result");
            // As in compositeTest_BUG, only the second consistency check runs with getUnreduced
            // set, and the flag is cleared before the later DOT output and WCET calculation.
            DFAVector.getUnreduced = true;
            logger.debug("d=" + dadn.toString());
            Assert.assertTrue("plan is inconsistent", ADNPropertyCalc.assemblyIsConsistent(dadn, z));
            DFAVector.getUnreduced = false;
    		NFAHelper.printToDot(ADNPropertyCalc.getDFAAM(dadn, z), z.getName() + "_result");
    		ADNPropertyCalc dc = ADNPropertyCalc.WCETCalc(dadn, z, null, new HashMap(), null);
    		Integer predicted = (Integer)dc.calcValue();
    		logger.debug("wcct: " + predicted);
    		logger.debug("sr=" + sr.toString());
    	}
    	catch (Exception ex)
    	{
    		Assert.fail("failed with exception ; " + ex.getMessage());
    	}
    	
    }
}
