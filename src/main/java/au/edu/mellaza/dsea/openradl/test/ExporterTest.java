package au.edu.mellaza.dsea.openradl.test;

import au.edu.mellaza.dsea.openradl.Importer;
import au.edu.mellaza.dsea.openradl.Model;
import au.edu.mellaza.dsea.openradl.Namespace;
import au.edu.mellaza.dsea.openradl.sca.ExporterImpl;
import au.edu.mellaza.dsea.openradl.sca.ImporterImpl;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Assert;
import org.junit.Test;

/**
 * Imports a composite, exports it with ExporterImpl and imports the written file again: the
 * namespaces (kens, gates, bindings, properties) must be the same.
 */
public class ExporterTest extends SpringTest {

	@Test
	public void testRoundTrip() throws Exception {
		setUp("spring-test.xml");
		String out = getProperty("output.path");
		new File(out).mkdirs();
		Importer importer = new ImporterImpl();
		for (String name : new String[] {"Pipeline", "CalculatorRADL"}) {
			Model model = importer.generate(getCompositePath(), name + ".composite");
			new ExporterImpl().export(model, out);
			Model again = importer.generate(out, name + ".composite");
			Assert.assertEquals(name + " round trip", describe(model), describe(again));
		}
	}

	/** Each namespace key with the class and text of its objects, e.g. Pipeline.w1 -> BindingImpl Source.out->Filter.in */
	private Map<String, String> describe(Model model) {
		Map<String, String> result = new TreeMap<String, String>();
		Namespace ns = model.buildNamespace();
		for (String key : ns.keySet()) {
			String text = "";
			for (Object o : ns.get(key)) text += o.getClass().getSimpleName() + " " + o + ";";
			result.put(key, text);
		}
		return result;
	}
}
