/*
 * Renders a KenComposite as a Graphviz DOT file. Each sub-ken becomes a node drawn with an
 * HTML-like table, and each binding between two sub-kens becomes an edge between gate ports. The
 * public export picks the file ken_<name>.dot under the output.path configuration entry and hands
 * the opened writer to the private export. That method emits the graph header, then the nodes,
 * then the edges. exportGates lays out one column of gates for either side of a ken's name.
 */
package au.edu.mellaza.dsea.openradl.ADNs;

import au.edu.mellaza.dsea.openradl.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.Set;

import org.apache.log4j.Logger;

public class ADNDotExporter {
	private static Logger logger = Logger.getLogger(ADNDotExporter.class);

	public static void export(KenComposite k) {
		// A missing or unwritable path becomes IllegalStateException with the
		// FileNotFoundException message; the writer is closed in finally.
		final File dotFileInfo = FileUtils.fromConfig("output.path", "ken_"+k.getName()+"."+"dot");

		PrintWriter sw = null;
		try {
			sw = new PrintWriter(dotFileInfo);
			logger.debug("PrintToDot: vector " + k.getName() + " on "
					+ dotFileInfo.toString());
			export(k, sw);
		} catch (FileNotFoundException ex) {
			throw new IllegalStateException(ex.getMessage());
		} finally {
			if (sw != null)
				sw.close();
		}
	}

	private static void export(KenComposite k, PrintWriter sw) {
		sw.println("digraph " + k.getName() + " {");
		
		sw.println("  compound=true; rankdir=\"LR\"; margin=0; nodesep=\".01\";");
		sw.println("node [ shape=\"rect\" ];");
		sw.println("edge [ arrowhead=\"none\" ];");
		
		// Each node is a borderless shape holding a three-cell table row: provided gates, the ken
		// name, then required gates. With rankdir LR this puts provided ports on the left and
		// required ports on the right.
		for (Ken sk : k.getSubKens()) {
			
			sw.println(sk.getName());
			Set<GateP> pgates = sk.getPGates();
			Set<GateR> rgates = sk.getRGates();
			
			sw.println(" [");
			sw.println(" shape=none");
			sw.println(" margin=0");
			sw.println("label=<");
			
			sw.println(tableKstart);
			sw.println("<tr>");
			
			// gates to left
			exportGates(pgates, sw);
			
			// ken to middle
			sw.println("<td>" + table5start);
			sw.println("<tr><td><font point-size=\"12pt\">" + sk.getName() + "</font></td></tr>");
			sw.println("</table></td>");
			
			// gates to right
			exportGates(rgates, sw);

			sw.println("</tr>");
			sw.println("</table>");
			sw.println(">");
			sw.println("]");
		}
		
		for (Binding b : k.getConnectors()) {
			Gate source = b.getSource();
			Gate target = b.getTarget();
			Ken sken = source.getKen();
			Ken tken = target.getKen();
			// Bindings touching a gate of the composite itself are skipped, since the composite
			// has no node of its own. Other bindings use ken:port syntax, where the port matches
			// the td port attribute set from the gate name in exportGates.
			if (sken != k && tken != k)
				sw.println(sken.getName() + ":" + source.getName() + " -> " + tken.getName() + ":" + target.getName());
		}
		sw.println("}");
	}

	static String tableKstart = "<table border=\"1\" cellborder=\"0\" cellspacing=\"0\" cellpadding=\"0\">";
	static String tableGstart = "<table border=\"0\" cellborder=\"0\" cellspacing=\"0\" cellpadding=\"0\">";
	static String table5start = "<table border=\"0\" cellborder=\"0\" cellspacing=\"8\" cellpadding=\"0\">";
	
	private static void exportGates(Set<? extends Gate> gates, PrintWriter sw) {
		sw.println("<td>" + tableGstart);
		for (Object o : gates) {
			Gate g = (Gate) o;
			// The port cell goes before the name for GateP and after it for GateR, putting each
			// port on the outer edge of the node; a gate that is neither gets a row with only its
			// name.
			String port = "<td port=\"" + g.getName() + "\"><img src=\"gate.png\"></img></td>";
			sw.println("<tr>");
			if (g instanceof GateP) {
				sw.println(port);
			}
			sw.println("<td>");
			sw.println("<font point-size=\"8pt\">" + g.getName() + "</font>");
			sw.println("</td>");
			if (g instanceof GateR) {
				sw.println(port);
			}
			sw.println("</tr>");
		}
		sw.println("</table></td>");
	}
}
