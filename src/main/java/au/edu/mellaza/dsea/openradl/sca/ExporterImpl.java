package au.edu.mellaza.dsea.openradl.sca;

import au.edu.mellaza.dsea.openradl.ADNs.Ken;
import au.edu.mellaza.dsea.openradl.ADNs.KenComposite;
import au.edu.mellaza.dsea.openradl.Exporter;
import au.edu.mellaza.dsea.openradl.Model;

import java.io.PrintStream;

/**
 * exports the generated code for a KenComposite (for use on the SCA runtime)
 * 
 *
 */
public class ExporterImpl implements Exporter {

	/**
	 * Writes nothing: the model and fileName are left untouched.
	 */
	public void export(Model model, String fileName) {
		
		//currently does nothing
		
	}

	private void printKenComposite (KenComposite k, String path) {
		
		String path1 = path + "/" + k.getName();
	// TODO messy !! 
	PrintStream out = null;
	
	// The XML declaration has to be the first output, ahead of the composite root element.
	out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
	out.println("<composite xmlns=\"http://www.osoa.org/xmlns/sca/1.0\"");
	out.println("xmlns:radl=\"http://www.university.example/xmlns/scaradl/1.0\"");
	out.println("name=\""+k.getName()+"\">");
	
	
	for (Ken sk : k.getSubKens()) {
		
				printKen (k, out);
			
		}
	
	out.println("</composite>");
	}	

	/**
	 * Writes one empty component element named after the passed composite.
	 */
	private void printKen (KenComposite k, PrintStream out) {
			out.println("<component name=\""+k.getName()+"\">");
			
			out.println("</component>");
	}

}
