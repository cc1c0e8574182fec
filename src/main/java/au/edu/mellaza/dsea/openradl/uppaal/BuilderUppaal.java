/*
 * Supplies the string fragments that UPPAAL builders concatenate into an XML model. The preamble
 * and suffix wrap the document. Header and trailer pairs wrap the declaration and system sections,
 * and the remaining fragments build channel lists, process instances and statements.
 */
package au.edu.mellaza.dsea.openradl.uppaal;

import au.edu.mellaza.dsea.openradl.BehaviourBuilder;
import au.edu.mellaza.dsea.openradl.ExecutableRunner;

/**
 * Interface to be implemented by UPPAAL model builder implementations.
 *
 */
public interface BuilderUppaal extends BehaviourBuilder {

	public final static String UPPAAL_PREAMBLE = 
			"<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
			ExecutableRunner.PARAM_NEWLINE +
			"<!DOCTYPE nta PUBLIC '-//Uppaal Team//DTD Flat System 1.1//EN'" +
			" 'http://www.it.uu.se/research/group/darts/uppaal/flat-1_1.dtd'>" +
			ExecutableRunner.PARAM_NEWLINE +
			"<nta>" +
			ExecutableRunner.PARAM_NEWLINE; 

	public final static String UPPAAL_SUFFIX = 
			"</nta>";

	public final static String DECL_HEADER =
			"<declaration>" +
			ExecutableRunner.PARAM_NEWLINE;
	public final static String DECL_TRAILER =
			"</declaration>" +
			ExecutableRunner.PARAM_NEWLINE;
	public final static String CHAN_LABEL =
			"   chan ";
	/**
	 * A list opens with CHAN_LABEL or CHAN_URGENT, then joins names with CHAN_DELIM and ends with
	 * STATEMENT_END, as in "   chan a, b;" followed by a newline.
	 */
	public final static String CHAN_URGENT =
			"   urgent chan ";
	public final static String CHAN_DELIM =
			", ";


	public final static String SYSTEM_HEADER =
			"<system>" +
			ExecutableRunner.PARAM_NEWLINE;

	public final static String SYSTEM_LABEL =
			"   system ";
	public final static String SYSTEM_TRAILER =
			"</system>" +
			ExecutableRunner.PARAM_NEWLINE;

	public final static String STATEMENT_END =
			";" + ExecutableRunner.PARAM_NEWLINE;
	public final static String PARAM_TAB =
			"   ";
	public final static String PARAM_EQUALS =
			" = ";
	/**
	 * With PARAM_TAB and PARAM_EQUALS these form instances: "   a = A(x);" is built from name "a",
	 * template "A" and argument "x".
	 */
	public final static String PARAM_START =
			"(";
	public final static String PARAM_END =
			")";
	public final static String EOL =
			"" + ExecutableRunner.PARAM_NEWLINE;
}
