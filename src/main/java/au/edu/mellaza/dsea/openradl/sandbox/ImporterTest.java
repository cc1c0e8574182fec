/*
 * Runs ImporterImpl.generate on model files found under the base class's composite path, then
 * checks the structure of the returned Model. Covered are the root ken, its subkens and their
 * gates, connectors, domain kens, behaviours and typed properties. Each test builds its own
 * importer and turns any exception from generate into a failure. Each then takes the first root
 * ken from model.getKens() and casts it to KenCompositeImpl before asserting names, counts and
 * types. The only state the tests share is the file-name fields, and setUp loads the Spring
 * context before every test.
 */
package au.edu.mellaza.dsea.openradl.sandbox;

import au.edu.mellaza.dsea.openradl.ADNs.Binding;
import au.edu.mellaza.dsea.openradl.ADNs.BindingImpl;
import au.edu.mellaza.dsea.openradl.ADNs.Gate;
import au.edu.mellaza.dsea.openradl.ADNs.GateP;
import au.edu.mellaza.dsea.openradl.ADNs.GateR;
import au.edu.mellaza.dsea.openradl.ADNs.Ken;
import au.edu.mellaza.dsea.openradl.ADNs.KenBasicImpl;
import au.edu.mellaza.dsea.openradl.ADNs.KenCompositeImpl;
import au.edu.mellaza.dsea.openradl.ADNs.KenDomain;
import au.edu.mellaza.dsea.openradl.Importer;
import au.edu.mellaza.dsea.openradl.Model;
import au.edu.mellaza.dsea.openradl.sca.ImporterImpl;
import au.edu.mellaza.dsea.openradl.test.SpringTest;

import java.io.File;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class ImporterTest extends SpringTest 
{
	/**
	 * Only used to write a "start!" debug line as each test begins.
	 */
	private Logger logger = Logger.getLogger(ImporterTest.class);

	/**
	 * Calculator composite used by the first three tests, passed to generate relative to
	 * getCompositePath().
	 */
	private String filename = "CalculatorRADL.composite";

	/**
	 * Spring configuration name handed to the base class setUp before each test.
	 */
	private String springfile = "spring-test.xml";
	/**
	 * Relative name that includes a subdirectory; used only by the domain test, and still resolved
	 * against getCompositePath().
	 */
	private String radlfile = "Uppaal/TrainGateRendered.radl";
	
	@Before
	public void setUp() throws Exception
	{
		super.setUp(springfile);
	}
	
	@Test
	public void testImportSCA_Calculator_Check_Root_Ken ()
	{
		logger.debug("start!");
		
		Importer importer = new ImporterImpl();
		
		Assert.assertNotNull("importer is null!", importer);
		
		// The file is built only to check it exists, so a missing resource gives a clear message
		// naming the full path instead of an importer exception.
		File file = new File (getCompositePath() + filename);
		
		Assert.assertNotNull (file);
		
		Assert.assertTrue ("file [" + getCompositePath() + filename + "] not found!", file.exists());
		
		Model model = null;
		
		try
		{
			// generate takes the directory and the file name as separate arguments; calling
			// toString on a String returns the same text.
			model = importer.generate(getCompositePath().toString(), filename.toString());
		} 
		catch (Exception ex)
		{
			// Assert.fail throws AssertionError, so the checks below never run with a null model
			// after a failed import.
			Assert.fail("importSCA() failed with: [" + ex.getClass().getName()+ "]" + ex.getMessage());
		}
		
		Assert.assertNotNull ("Model is null!", model);
		
		Assert.assertFalse ("Model is empty!", model.getKens().isEmpty());
		
		// Exactly one root ken is expected; with size 1 the iterator branch below runs once.
		Assert.assertEquals ("Model has too many root kens!", 1, model.getKens().size());
		
		Iterator<Ken> iterator = model.getKens().iterator();
		// A single if, not a loop, because the size check above already limits the set to one ken.
		if (iterator.hasNext())
		{
			Ken ken = iterator.next();
			
			Assert.assertNotNull("Root Ken is null!", ken);
			Assert.assertEquals("Root Ken's name not matched!", "CalculatorRADL", ken.getName());
			// The later tests cast the first root ken to this type, so this check also guards
			// those casts.
			Assert.assertTrue("Calculator Ken is not a KenCompositeImpl!", ken instanceof KenCompositeImpl);
		}
	}
	

	@Test
	public void testImportSCA_Calculator_Check_Subkens ()
	{
		logger.debug("start!");
		
		Importer importer = new ImporterImpl();

		Model model = null;
		
		try 
		{
			model = importer.generate (getCompositePath(), filename);
			Assert.assertNotNull("ADN is null!", model);
			Assert.assertNotNull("ADN Set<Ken> is null", model.getKens());
			Assert.assertFalse("ADN has no kens", model.getKens().isEmpty());	
		} 
		catch (Exception e)
		{
			Assert.fail("generate model failed with: " + e.getMessage());
		}
		
		KenCompositeImpl cken = null;
		
		// Takes the first ken in iteration order and casts it; a root that is not a
		// KenCompositeImpl throws ClassCastException, which ends the test as an error rather than
		// an assertion failure.
		for (Ken ken: model.getKens())
		{
			cken = (KenCompositeImpl) ken;
			break;
		}
		
		Assert.assertNotNull ("Calculator Ken's subken set is null!", cken.getSubKens());
		Assert.assertFalse ("Calculator Ken has no subkens!", cken.getSubKens().isEmpty());
		// One calculator component plus four operation components, each checked by position in the
		// switch below.
		Assert.assertEquals ("Calculator Ken's has invalid number of subkens!", 5, cken.getSubKens().size());
		
		// index is the iteration position, so these checks hold only if getSubKens iterates in the
		// order the cases list: calculator, add, subtract, multiply, divide.
		int index = 0;
		for (Ken ken : cken.getSubKens())
		{
			Ken bken = ken;
			
			Assert.assertNotNull ("Ken[" + index + "] is null!", bken);
			Assert.assertTrue ("Ken[" + index + "] not a KenBasicImpl!", bken instanceof KenBasicImpl);
			
			String prefix = "Ken[" + index + "] ";
			
			switch (index)
			{
				case 0:	
					Assert.assertEquals (prefix + "name not matched!", "CalculatorServiceComponent", bken.getName());
					Assert.assertFalse (prefix + "has no services", bken.getPGates().isEmpty());
					Assert.assertEquals (prefix + "has too many services", 1, bken.getPGates().size());
					
					for (GateP pgate : bken.getPGates())
					{
						Assert.assertNotNull (prefix + "service is null!", pgate);
						
						if (bken.getName().equals("CalculatorServiceComponent"))
						{
							Assert.assertEquals (prefix + "service name not matched!", "calcComponentService", pgate.getName());
						} 
						else
						{
							Assert.fail ("Unexpected ken name[" + bken.getName() + "]");
						}
					}
					
					// The calculator component references each of the four operations in the same
					// order as subkens 1 to 4.
					Assert.assertFalse (prefix + "has no references", bken.getRGates().isEmpty());
					Assert.assertEquals (prefix + "number of references not matched!", 4, bken.getRGates().size());
					
					// ref is the reference position; the default case fails for a fifth reference
					// even though the size was already asserted as 4.
					int ref = 0;
					
					for (GateR rgate : bken.getRGates())
					{
						String prefixRef = "reference[" + ref + "] ";
						
						Assert.assertNotNull (prefix + prefixRef + "is null!", rgate);
						
						switch (ref)
						{
							case 0:
								// Each reference name equals the service name of one operation
								// component, e.g. reference addService here and service addService
								// on AddServiceComponent at index 1, which is how the two are
								// wired.
								Assert.assertEquals (prefix + prefixRef + "name not matched!", "addService", rgate.getName());
								break;
								
							case 1:
								Assert.assertEquals (prefix + prefixRef + "name not matched!", "subtractService", rgate.getName());
								break;
								
							case 2:
								Assert.assertEquals (prefix + prefixRef + "name not matched!", "multiplyService", rgate.getName());
								break;
								
							case 3:
								Assert.assertEquals (prefix + prefixRef + "name not matched!", "divideService", rgate.getName());
								break;
								
							default:
								Assert.fail (prefix + "invalid number of references!");
						}
						
						ref++;
						
					}
					break;
					
				case 1:
					Assert.assertEquals (prefix + "name not matched!", "AddServiceComponent", bken.getName());
					Assert.assertFalse (prefix + "has no services", bken.getPGates().isEmpty());
					Assert.assertEquals (prefix + "has too many services", 1, bken.getPGates().size());
					
					for (GateP pgate : bken.getPGates())
					{
						Assert.assertNotNull (prefix + "service is null!", pgate);
						Assert.assertEquals (prefix + "service name not matched!", "addService", pgate.getName());
					}
					
					break;
					
				case 2:
					Assert.assertEquals (prefix + "name not matched!", "SubtractServiceComponent", bken.getName());
					Assert.assertFalse (prefix + "has no services", bken.getPGates().isEmpty());
					Assert.assertEquals (prefix + "has too many services", 1, bken.getPGates().size());
					
					for (GateP pgate : bken.getPGates())
					{
						Assert.assertNotNull (prefix + "service is null!", pgate);
						Assert.assertEquals (prefix + "service name not matched!", "subtractService", pgate.getName());
					}
					
					break;
					
				case 3:
					Assert.assertEquals (prefix + "name not matched!", "MultiplyServiceComponent", bken.getName());
					Assert.assertFalse (prefix + "has no services", bken.getPGates().isEmpty());
					Assert.assertEquals (prefix + "has too many services", 1, bken.getPGates().size());
					for (GateP pgate : bken.getPGates())
					{
						Assert.assertNotNull (prefix + "service is null!", pgate);
						Assert.assertEquals (prefix + "service name not matched!", "multiplyService", pgate.getName());
					}
					break;
					
				case 4:
					Assert.assertEquals (prefix + "name not matched!", "DivideServiceComponent", bken.getName());
					Assert.assertFalse (prefix + "has no services", bken.getPGates().isEmpty());
					Assert.assertEquals (prefix + "has too many services", 1, bken.getPGates().size());
					for (GateP pgate : bken.getPGates())
					{
						Assert.assertNotNull(prefix + "service is null!", pgate);
						Assert.assertEquals(prefix + "service name not matched!", "divideService", pgate.getName());
					}
					
					break;
					
				// With the subken count asserted as 5, this fires only if iteration yields more
				// kens than size() reported.
				default:
					
					Assert.fail("invalid KenTypeInstanceImpl index = "  + index);
			}
			
			index ++;
		}
	}
		
	@Test
	public void testImportSCA_Calculator_Check_Connectors ()
	{		
		logger.debug("start!");
		
		Importer importer = new ImporterImpl();

		Model model = null;
		
		try 
		{
			model = importer.generate (getCompositePath(), filename);
			Assert.assertNotNull("ADN is null!", model);
			Assert.assertNotNull("ADN Set<Ken> is null", model.getKens());
			Assert.assertFalse("ADN has no kens", model.getKens().isEmpty());	
		} 
		catch (Exception e)
		{
			Assert.fail("generate model failed with: " + e.getMessage());
		}
		
		KenCompositeImpl cken = null;
		
		for (Ken ken: model.getKens())
		{
			// The loop exits after the first ken; as in the other tests, this assumes the root ken
			// is a composite.
			cken = (KenCompositeImpl) ken;
			break;
		}
		
		// Five connectors are expected on the calculator composite.
		Assert.assertEquals("Calculator Connectors not matched", 5, cken.getConnectors().size());
		
		int bindings = 0;
		int rmappings = 0;
		int pmappings = 0;
		
		for (Binding connector : cken.getConnectors())
		{
			// Every connector is counted here, mapping or not; expecting 5 means all five
			// connectors, including mappings, are BindingImpl instances.
			if (connector instanceof BindingImpl) bindings++;
			
			// A mapping is classified by the type of its source gate: a GateR source counts as an
			// rmapping, a GateP source as a pmapping. The assertions below expect one mapping from
			// a GateP and none from a GateR.
			if (connector.isMapping())
			{
				Gate source = connector.getSource();
				if (source instanceof GateR) rmappings++;
				if (source instanceof GateP) pmappings++;
			}
		}
		
		Assert.assertEquals ("binding count not matched!", 5, bindings);
		Assert.assertEquals ("rmapping count not matched!", 0, rmappings);
		Assert.assertEquals ("pmapping count not matched!", 1, pmappings);	
	}
		
	@Test
	public void testImportSCA_Domain_Example ()
	{
		logger.debug("start!");
		
		Importer importer = new ImporterImpl();

		Model model = null;
		
		try 
		{
			model = importer.generate (getCompositePath(), radlfile);
			Assert.assertNotNull("ADN is null!", model);
			Assert.assertNotNull("ADN Set<Ken> is null", model.getKens());
			Assert.assertFalse("ADN has no kens", model.getKens().isEmpty());	
		} 
		catch (Exception e1)
		{
			Assert.fail("generate model failed with: " + e1.getMessage());
		}
		
		KenCompositeImpl root = null;
		
		for (Ken ken: model.getKens())
		{
			root = (KenCompositeImpl) ken;
			break;
		}
		
		Assert.assertNotNull ("root ken not found!", root);
		Assert.assertEquals ("root ken name not matched!", "System", root.getName());
		Assert.assertNotNull ("subKens not found", root.getSubKens());
		Assert.assertFalse ("subKens is empty!", root.getSubKens().isEmpty());
		Assert.assertEquals ("subken count not matched", 2, root.getSubKens().size());
		
		KenDomain dken = null;
		Ken gken = null;
		
		// Of the two subkens, a KenDomain goes to dken and anything else to gken; if both were
		// domains, gken would stay null and the gate component check below would fail.
		for (Ken ken : root.getSubKens())
		{
			if (ken instanceof KenDomain)
			{
				dken = (KenDomain) ken;
			}
			else
			{
				gken = ken;
			}
		}
		
		Assert.assertNotNull ("domain ken not found!", dken);
		Assert.assertEquals ("domain name not matched!", "Trains", dken.getName());
		Assert.assertEquals ("domain type not matched!", "array", dken.getAssemblyType());
		// getSize returns a boxed number, and intValue unboxes it; the size of 6 is expected to
		// match the six entries in getValues.
		Assert.assertEquals ("domain size not matched!", 6, dken.getSize().intValue());
		Assert.assertNotNull ("domain values is not null!", dken.getValues());
		Assert.assertEquals ("domain values size not matched!", 6, dken.getValues().size());
		Assert.assertNotNull ("domain subkens is null!", dken.getSubKens());
		Assert.assertFalse ("domain subkens is empty!", dken.getSubKens().isEmpty());
		Assert.assertEquals ("domain subkens count not matched!", 1, dken.getSubKens().size());
		
		// The subken collection has no indexed access, so toArray is used to reach its only
		// element.
		Object[] kens = dken.getSubKens().toArray();
		Assert.assertNotNull ("domain subkens is null!", kens);
		Assert.assertNotNull ("domain subkens[0] is null!", kens[0]);
		
		Ken sken = (Ken) kens[0];
		
		Assert.assertNotNull ("train component is null!", sken);
		Assert.assertEquals ("train component name not matched!", "Train", sken.getName());
		Assert.assertFalse ("train component properties is empty!", sken.getProperties().isEmpty());
		Assert.assertEquals ("train component property count not matched!", 1, sken.getProperties().keySet().size());
		
		try
		{
			// catch (Exception) does not catch AssertionError, so a mismatch here still fails as
			// an assertion; only exceptions thrown by getProperty are turned into the fail
			// message.
			Assert.assertEquals ("train component property[param] not matched", "id", sken.getProperty("param"));
		}
		catch (Exception e)
		{
			Assert.fail("train component getProperty[param] failed with: " + e.getMessage());
		}
		
		Assert.assertEquals ("train component service count not matched!", 2, sken.getPGates().size());
		Assert.assertEquals ("train component reference count not matched!", 2, sken.getRGates().size());
		// Behaviours are looked up by formalism name, here "uppaal", and one is expected on both
		// the train and gate components.
		Assert.assertNotNull("train component behaviours(uppaal) is null!", sken.getBehaviours("uppaal"));
		Assert.assertEquals ("train component behaviour(uppaal) count not matched!", 1, sken.getBehaviours("uppaal").size());
		
		Assert.assertNotNull ("gate component is null!", gken);
		Assert.assertEquals ("gate component name not matched!", "Gate", gken.getName());
		Assert.assertEquals ("gate component service count not matched!", 2, gken.getPGates().size());
		Assert.assertEquals ("gate component reference count not matched!", 2, gken.getRGates().size());
		Assert.assertNotNull("gate component behaviours(uppaal) is null!", gken.getBehaviours("uppaal"));
		Assert.assertEquals ("gate component behaviour(uppaal) count not matched!", 1, gken.getBehaviours("uppaal").size());
		
		int bindings = 0;
		int mappings = 0;
		
		for (Binding connector : root.getConnectors())
		{
			// isBinding and isMapping are checked independently, so one connector could add to
			// both counts; four bindings and no mappings are expected.
			if (connector.isBinding()) bindings++;
			if (connector.isMapping()) mappings++;
		}
		
		Assert.assertEquals ("connector count not matched!", 4, root.getConnectors().size());
		Assert.assertEquals ("binding count not matched!", 4, bindings);
		Assert.assertEquals ("mapping count not matched!", 0, mappings);

		try
		{
			for (Binding binding : root.getConnectors())
			{
				// Every binding must carry a channel property, since it is compared against
				// "go[6]" next.
				Assert.assertNotNull ("binding property[channel] is null!", binding.getProperty("channel"));
				
				// Only the binding on channel "go[6]" may carry an urgent flag, and it must be
				// true; the other three must have no urgent property.
				if (binding.getProperty("channel").equals("go[6]"))
				{
					Assert.assertNotNull ("binding[go] property[urgent] is null!", binding.getProperty("urgent"));
					// The cast checks the stored type: a non-Boolean value throws
					// ClassCastException, which the catch turns into a failure, and assertTrue
					// then unboxes the Boolean.
					Boolean urgent = (Boolean) binding.getProperty("urgent");
					Assert.assertTrue ("binding[go] propery[urgent] = " + urgent, urgent);
				}
				else
				{
					Assert.assertNull ("binding[" + binding.getProperty("channel") + "] property[urgent] is not null!", 
							binding.getProperty("urgent"));
				}
			}
		}
		catch (Exception ex)
		{
			Assert.fail ("check binding properties failed with: " + ex.getMessage());
		}
	}
		
	@Test
	public void testImportSCA_PrismProperties ()
	{
		logger.debug("start!");
		
		Importer importer = new ImporterImpl();

		Model model = null;
		
		try 
		{
			// Path relative to getCompositePath(), in a subdirectory like radlfile.
			model = importer.generate (getCompositePath(), "Prism/PrismRAC.composite");
			Assert.assertNotNull("ADN is null!", model);
			Assert.assertNotNull("ADN Set<Ken> is null", model.getKens());
			Assert.assertFalse("ADN has no kens", model.getKens().isEmpty());	
		} 
		catch (Exception e1)
		{
			Assert.fail("generate model failed with: " + e1.getMessage());
		}
		
		KenCompositeImpl cken = null;
		
		for (Ken ken: model.getKens())
		{
			cken = (KenCompositeImpl) ken;
			break;
		}

		Assert.assertNotNull ("root ken is null!", cken);
		Assert.assertEquals ("root ken name not matched!", "Monitor", cken.getName());
		Assert.assertNotNull ("root ken properties is null", cken.getProperties());
		// The root ken has four properties; three of them are checked below, each against a
		// different Java type.
		Assert.assertEquals ("root ken property count not matched!", 4, cken.getProperties().size());
		
		try
		{
			Assert.assertNotNull ("root ken property name[test] not found!", cken.getProperty("test"));
			// Each cast checks the type the importer stored: test as String, rac_count as Integer,
			// half as Double. A wrong type throws ClassCastException, which the catch reports as a
			// failure.
			String test = (String) cken.getProperty("test");
			Assert.assertEquals ("root ken property name[test] not matched!", "aString",  test);
		}
		catch (Exception ex)
		{
			Assert.fail ("get property name[test] failed with: " + ex.getMessage());
		}
		
		try
		{
			Assert.assertNotNull ("root ken property name[raccount] not found!", cken.getProperty("rac_count"));
			Integer count = (Integer) cken.getProperty("rac_count");
			Assert.assertEquals ("root ken property name[rac_count] not matched!", 2, count.intValue());
		}
		catch (Exception ex)
		{
			Assert.fail ("get property name[rac_count] failed with: " + ex.getMessage());
		}
		
		try
		{
			Assert.assertNotNull ("root ken property name[half] not found!", cken.getProperty("half"));
			Double half = (Double) cken.getProperty("half");
			// Double.equals compares exact values, which works here because 0.5 is exactly
			// representable in binary.
			Assert.assertEquals ("root ken property name[half] not matched!", new Double(0.5), half);
		}
		catch (Exception ex)
		{
			Assert.fail ("get property name[half] failed with: " + ex.getMessage());
		}

		// Subkens are checked by name, not by position: Sync0 and RAC0 need index 0, Sync1 and
		// RAC1 need index 1, and any other name fails. The loop asserts nothing about how many
		// subkens there are.
		for (Ken subken : cken.getSubKens())
		{
			Assert.assertNotNull ("subken is null!", subken);
			
			String name = subken.getName();
			
			try
			{
				// If getProperty yields null for a missing index, intValue below throws
				// NullPointerException, which the catch reports with the ken's name.
				Integer index = (Integer) subken.getProperty("index");
				
				if (name.equals("Sync0") || (name.equals("RAC0")))
				{
					Assert.assertEquals ("index not matched for ken[" + name + "]", 0, index.intValue());
				}
				else if (name.equals("Sync1") || (name.equals("RAC1")))
				{
					Assert.assertEquals ("index not matched for ken[" + name + "]", 1, index.intValue());
				}
				else Assert.fail ("ken name[" + name + "] not expected!");
			}
			catch (Exception e)
			{
				Assert.fail ("failed to get property[index] for ken[" + name + "] with: " + e.getMessage());
			}
		}
	}
}
