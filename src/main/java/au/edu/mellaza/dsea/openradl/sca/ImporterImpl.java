/*
 * Builds an in-memory RADL model from an XML specification file that it reads with JDOM. generate
 * parses the file and passes the root element to processComposite, which recurses through nested
 * composite, domain and component elements via processCompositeChildren. Along the way, service
 * and reference elements become provided and required gates, and property and behaviour elements
 * are applied to the current ken. Once a level's children are built, processBindings adds
 * connectors between sibling sub-kens, and processMappings adds connectors for promoted services
 * and references between that level and its sub-kens. The base path set by generate is handed to
 * behaviour processors, so it must be set before any element is processed.
 */
package au.edu.mellaza.dsea.openradl.sca;

import au.edu.mellaza.dsea.openradl.ADNs.Binding;
import au.edu.mellaza.dsea.openradl.ADNs.BindingImpl;
import au.edu.mellaza.dsea.openradl.ADNs.Gate;
import au.edu.mellaza.dsea.openradl.ADNs.GateP;
import au.edu.mellaza.dsea.openradl.ADNs.GatePBasicImpl;
import au.edu.mellaza.dsea.openradl.ADNs.GateR;
import au.edu.mellaza.dsea.openradl.ADNs.GateRBasicImpl;
import au.edu.mellaza.dsea.openradl.ADNs.Ken;
import au.edu.mellaza.dsea.openradl.ADNs.KenBasicImpl;
import au.edu.mellaza.dsea.openradl.ADNs.KenComposite;
import au.edu.mellaza.dsea.openradl.ADNs.KenCompositeImpl;
import au.edu.mellaza.dsea.openradl.ADNs.KenDomain;
import au.edu.mellaza.dsea.openradl.ADNs.KenDomainImpl;
import au.edu.mellaza.dsea.openradl.ADNs.PropertyContainer;
import au.edu.mellaza.dsea.openradl.Importer;
import au.edu.mellaza.dsea.openradl.Model;
import au.edu.mellaza.dsea.openradl.ModelImpl;
import au.edu.mellaza.dsea.openradl.Namespace;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Importer class implementation
 */
public class ImporterImpl implements Importer {

	private Logger logger = null; 
	/**
	 * Model from the latest generate call. It is cleared at the start of each call, so an
	 * unreadable file yields null rather than an earlier model.
	 */
	private Model model;
	/**
	 * Directory prefix of the specification. setPath keeps a trailing separator on it, and it is
	 * also passed to behaviour processors.
	 */
	private String path;

	/**
	 * Constructor
	 */
	public ImporterImpl() {
		logger = Logger.getLogger(this.getClass());
	}

	/*
	 * (non-Javadoc)
	 * @see au.edu.mellaza.dsea.openradl.Importer#generate(java.lang.String, java.lang.String)
	 */
	public Model generate(String path, String spec) throws Exception {
		logger.debug(this.getClass().getSimpleName() + ".generate() start!");
		logger.debug("path[" + path +"] spec[" + spec + "]");
		// The path must be set before parsing, because processBehavior reads it during the
		// recursive walk.
		this.setPath(path);
		File specification = new File(this.getPath() + spec);
		Document document = null;
		this.model = null;
		Ken rootken = null;
		logger.debug("--------------------------------------------------------------------------------");
		if (specification != null) {
			logger.debug("Building RADL model from file[" + specification.getName() + "]");
			SAXBuilder builder = new SAXBuilder();
			// Parse errors are only logged. The document stays null, no model is built, and the
			// method returns null instead of throwing.
			try {
				document = builder.build(specification);
			}
			catch (Exception ex) {
				logger.debug("build document failed with: " + ex.getMessage());
			}
			if ((document != null) && (document.getRootElement() != null)) {
				this.model = new ModelImpl();
				// The root element is always treated as a composite, whatever its tag name.
				rootken = processComposite(document.getRootElement());
				this.model.addKen(rootken);
				// Validation runs only after the whole tree is built. Any error makes generate
				// throw with the error count instead of returning the model.
				Namespace ns = this.model.buildNamespace();
				if (!ns.isValid()) {
					throw new Exception("Build model for file[" + specification.getName() + "] failed with " + ns.getErrorMessages().size() + " errors.");
				}
			}
		}
		return this.model;
	}
	
	private void setPath(String path) {
		// Appends "/" unless the path already ends in "/" or "\", so "specs" becomes "specs/" and
		// "specs\" is kept. generate can then join the spec file name directly, and a null path
		// throws NullPointerException here.
		if ((path.endsWith("/")) | (path.endsWith("\\"))) this.path = path; 
			else this.path = path + "/";
	}

	private String getPath() {
		return this.path;
	}

	private KenComposite processComposite(Element e) {
		KenComposite result = null;
		if (e != null) {
			result = new KenCompositeImpl(e.getAttributeValue("name"));
			// Children are built into the same instance, which processCompositeChildren returns.
			result = processCompositeChildren(e, result);
		}
		return result;
	}

	private KenDomain processDomain(Element e) {
		KenDomain result = null;
		Integer size = null;
		Set<String> values = new HashSet<String>();
		if (e != null) {
			logger.debug("Domain element found!");
			// populate domain elements from "size" or "values" attributes
			try {
				// A missing size attribute also ends in NumberFormatException, since Integer
				// rejects null. It is treated like an unparsable size, and the domain becomes a
				// set.
				size = new Integer(e.getAttributeValue("size"));
			}
			catch (NumberFormatException nfex) {
				logger.debug("processDomain convert size[" + e.getAttributeValue("size") + "] to integer failed with NumberFormatException");
			}
			String valueset = e.getAttributeValue("values");
			try {
				// A missing values attribute makes split throw on null; this is caught and leaves
				// the value set empty. Entries are not trimmed, so "a, b" gives "a" and " b", and
				// the HashSet drops duplicates and document order.
				String[] parts = valueset.split(",");
				for(String v: parts) {
					values.add(v);
				}
			}
			catch (Exception ex) {
				logger.debug("processDomain failed to parse values[" + valueset + "] with: " + ex.getMessage());
			}
			// With a size, the kind is "array" and indices "0" to size-1 are added to any listed
			// values, so size 3 with values "x" gives {"x","0","1","2"}. Size 0 or a negative size
			// adds no indices. Without a size, the kind "set" holds only the listed values.
			if (size != null) {
				result = new KenDomainImpl(e.getAttributeValue("name"), "array");
				result.setSize(size);
				for (int i = 0; i < size; i++) {
					values.add(Integer.toString(i));
				}
				result.setValues(values);
			}
			else {
				result = new KenDomainImpl(e.getAttributeValue("name"), "set");
				result.setValues(values);
			}
			result.setLabel(e.getAttributeValue("label"));

			// process nested elements
			result = (KenDomain) processCompositeChildren(e, result);
		}
		// merge all sub-ken gates up into the domain
		Set<GateP> pgates = result.getPGates();
		// The cast above holds because processCompositeChildren returns the instance it was given.
		// Each sub-ken's provided and required gates are added to the domain's own gates from its
		// service and reference children, so the domain exposes its members' gates as its own.
		Set<GateR> rgates = result.getRGates();
		for (Ken subken: result.getSubKens()) {
			for (GateP pgate: subken.getPGates()) {
				pgates.add(pgate);
			}
			for (GateR rgate: subken.getRGates()) {
				rgates.add(rgate);
			}
		}
		result.setPGates(pgates);
		result.setRGates(rgates);
		return result;
	}

	private KenComposite processCompositeChildren(Element e, KenComposite cken) {
		// Every change below mutates the caller's object, not a copy.
		KenComposite result = cken;
		// prepare working variables
		Set<GateP> pgates = new LinkedHashSet<GateP>();
		Set<GateR> rgates = new LinkedHashSet<GateR>();
		Set<Ken> subKens = new LinkedHashSet<Ken>();
		Ken ken = null;
		GateR rgate = null;
		GateP pgate = null;
		// process child elements	
		for (Object child: e.getChildren()) {
			if (child instanceof Element) {
				Element el = (Element) child;
				if (el.getName().equalsIgnoreCase("composite")) {
					ken = this.processComposite(el);  	// process nested Composite here
					if (ken != null) subKens.add(ken);	// add nested composite to Composite
				}
				if (el.getName().equalsIgnoreCase("domain")) {
					ken = this.processDomain(el);  	// process nested Domain here
					if (ken != null) subKens.add(ken);	// add nested domain to Composite
				}				
				if (el.getName().equalsIgnoreCase("component")) {
					ken = this.processComponent(el);	// process nested component here
					if (ken != null) subKens.add(ken);  // add nested component to Composite
				}
				if (el.getName().equalsIgnoreCase("service")) {
					pgate = this.processService(el);	// process service here
					if (pgate != null) pgates.add(pgate);
				}
				if (el.getName().equalsIgnoreCase("reference")) {
					rgate = this.processReference(el);	// process reference here
					if (rgate != null) rgates.add(rgate);
				}
				if (el.getName().equalsIgnoreCase("behavior")) {
					// Behaviour and properties are applied to the ken at once, before the gate and
					// sub-ken sets below are stored on it.
					this.processBehavior(result, el);
				}
				// The British spelling with the "radl." prefix is handled the same way as
				// "behavior".
				if (el.getName().equalsIgnoreCase("radl.behaviour")) {
					this.processBehavior(result, el);
				}
				if (el.getName().equalsIgnoreCase("property")) {
					this.processProperty(result, el);
				}
			}
		}
		result.setPGates(pgates);
		result.setRGates(rgates);
		// Sub-kens must be stored before processBindings, and gates before processMappings,
		// because both look them up on result. Running both after the loop also lets a wire or
		// target refer to a sibling that appears later in the document.
		result.setSubKens(subKens);
		// process bindings
		result = this.processBindings(e, result);
		result = this.processMappings(e, result);
		return result;
	}

	/**
	 * Returns the named gate on the named sub-ken, or null. The search does not stop at a match,
	 * so with repeated names the last match wins. Type 1 searches provided gates, 0 searches
	 * required gates, and any other value logs and finds nothing.
	 */
	private Gate getSubKenGate(KenComposite parent, String subKenName, String gateName, int gateType) {
		Gate result = null;
		for (Ken ken: parent.getSubKens()) {
			if ((ken != null) && (ken.getName() != null) && (ken.getName().equals(subKenName))) {
				// gate type 0 selects required gates, 1 selects provided gates
				switch (gateType) {
				case 1: {
					for (GateP pgate: ken.getPGates()) {
						if ((pgate != null) && (pgate.getName() != null) && (pgate.getName().equals(gateName))) {
							result = pgate;
						}
					}
					break;
				}
				case 0: {
					for (GateR rgate: ken.getRGates()) {
						if ((rgate != null) && (rgate.getName() != null) && (rgate.getName().equals(gateName))) {
							result = rgate;
						}
					}
					break;
				}
				default: {
					logger.debug("unknown gate type [" + gateType + "]");
				}
				}
			}
		}
		return result;
	}

	private GateR getSubKenRGate(KenComposite parent, String subKenName, String gateName) {
		// The cast holds because type 0 only ever yields a GateR or null.
		return (GateR) this.getSubKenGate(parent, subKenName, gateName, 0);
	}

	private GateP getSubKenPGate(KenComposite parent, String subKenName, String gateName) {
		return (GateP) this.getSubKenGate(parent, subKenName, gateName, 1);
	}

	/**
	 * Adds connectors between sibling sub-kens. With no sub-kens, nothing is looked up and cKen is
	 * returned unchanged.
	 */
	private KenComposite processBindings(Element element, KenComposite cKen) {
		logger.debug("start!");
		KenComposite result = cKen;
		// prepare working variables
		Ken sken = null;
		Ken tken = null;
		GateR sgate = null;
		GateP tgate = null;
		Map<String,String[]> targets = null;
		String[] nameparts = null;
		// process only when there are subkens to consider
		if (!result.getSubKens().isEmpty()) {
			// process child elements
			for (Object child: element.getChildren()) {
				if (child instanceof Element) {
					Element el = (Element) child;
					if (el.getName().equalsIgnoreCase("wire")) {
						String name = el.getAttributeValue("name");
						// Source and target have the form "kenName/gateName", split on "/" or "\".
						// For example, source="A/out" target="B/in" binds A's required gate out to
						// B's provided gate in. If either gate is not found, the wire is skipped
						// without error.
						String source[] = el.getAttributeValue("source").split("[/\\\\]");
						String target[] = el.getAttributeValue("target").split("[/\\\\]");
						// get gates to be connected
						GateR fromgate = this.getSubKenRGate(result, source[0], source[1]);	// get source gate
						GateP togate = this.getSubKenPGate(result, target[0], target[1]); // get target gate
						if ((fromgate != null) && (togate != null)) {
							Binding binding = new BindingImpl(fromgate, togate, null, name);
						    // add property elements
							for (Object subchild: el.getChildren()) {
								if (subchild instanceof Element) {
									Element subel = (Element) subchild;
									if (subel.getName().equalsIgnoreCase("property")) {
										this.processProperty(binding, subel);
									}
								}
							}
							result.addConnector(binding);
						}
					}
					if ((el.getName().equalsIgnoreCase("composite")) | (el.getName().equalsIgnoreCase("component"))) {
						// process bindings from subken to subken
						targets = this.getTargets(el);
						sken = null;
						// identify source ken
						for (Ken subken: result.getSubKens()) {
							// The sub-ken is matched by name against the element's name attribute,
							// and the first match is used.
							if (subken.getName().equals(el.getAttributeValue("name"))) {
								sken = subken;
								break;
							}
						}
						if ((sken != null) && (!targets.isEmpty())) {
							// add one Connector for each list item
							for (String key: targets.keySet()) {
								logger.debug("process key[" + key + "]");
								sgate = null;
								// identify source gate
								for (GateR gate: sken.getRGates()) {
									if (gate.getName().equals(key)) {
										logger.debug("... source gate found!");
										sgate = gate;
										break;
									}
								}
								// get target Ken and GateP
								for (String name: targets.get(key)) {
									nameparts = name.split("[/\\\\]");
									// get target ken and gate
									tken = null;
									tgate = null;
									if (nameparts.length > 0) {
										// Without a gate part, "service" is assumed, which is the
										// default gate that processComponent gives to components
										// with no services. For example, a reference r with
										// target="B/in.C" yields two bindings, from r to B's gate
										// in and from r to C's gate service, each named after its
										// entry.
										String pgatename = "service";
										if (nameparts.length > 1) pgatename = nameparts[1];
										logger.debug("... target name[" + nameparts[0] + "] service name[" + pgatename + "]");
										// test all core subkens
										for (Ken iken: result.getSubKens()) {
											if (iken.getName().equals(nameparts[0])) {
												logger.debug("... target ken found!");
												tken = iken;
												// identify target gate
												for (GateP pg: tken.getPGates()) {
													if (pg.getName().equals(pgatename)) {
														logger.debug("... target gate found!");
														tgate = pg;
														break;
													}
												}
												break;
											}
										}
									}
									// If the source reference, the target ken or the target gate
									// is missing, that entry adds nothing and raises no error.
									if ((sgate != null) && (tgate != null)) {
										result.addConnector(new BindingImpl(sgate, tgate, null, name)); 
									}
								}
							}
						}
					}
				}
			}
		}
		return result;
	}

	private KenComposite processMappings(Element e, KenComposite cKen) {
		KenComposite result = cKen;
		// process child elements
		for (Object child: e.getChildren()) {
			if (child instanceof Element) {
				Element el = (Element) child;
				if (el.getName().equalsIgnoreCase("service")) {
					// This runs after the gate sets are stored, since promotion looks up this
					// level's own gates by name.
					this.processService(result, el);
				}
				if (el.getName().equalsIgnoreCase("reference")) {
					this.processReference(result, el);
				}
			}
		}
		return result;
	}

	/**
	 * Links this composite's reference to required gates of the sub-kens named in promote. For
	 * example, name="out" promote="A/req.B" creates two "out_map" bindings, from A's gate req and
	 * from B's gate "requires", to the composite's gate out. If the composite has no gate with
	 * that name, no binding is made.
	 */
	private void processReference(KenComposite result, Element el) {
		String name = el.getAttributeValue("name");
		GateR source = null;
		GateR target = null;
		// find target gate name
		for (GateR gate: result.getRGates()) {
			if (gate.getName().equals(name)) {
				target = gate;
				break;
			}
		}
		// find source gate name(via promote property)
		String promote = el.getAttributeValue("promote");
		if ((promote != null) && (!promote.isEmpty())) {
			// Promote entries are separated by "." and each has the form "kenName/gateName".
			String[] promotes = promote.split("\\.");
			// process for each promote item(source gate)
			for (String pitem: promotes) {
				source = null;
				// parse and get gate
				String[] parts = pitem.split("[/\\\\]");
				if ((parts != null) && (parts.length > 0)) {
					// test all subkens
					for (Ken iken: result.getSubKens()) {
						if (iken.getName().equals(parts[0])) {
							// No default required gate is created in this file, so a sub-ken
							// reached through this default must declare a reference named
							// "requires".
							String refname = "requires";
							if (parts.length > 1) refname = parts[1];
							for (GateR gate: iken.getRGates()) {
								if (gate.getName().equals(refname)) {
									source = gate;
									break;
								}
							}
							break;
						}
					}
				}
				// add binding if gates were found
				if ((source != null) && (target != null)) {
					Binding binding = new BindingImpl(source, target, null, name + "_map"); 
					// get any additional parameters and add as properties to the Binding
					String channel = el.getAttributeValue("channel");
					if ((channel != null) && (!channel.isEmpty())) {
						try {
							// The channel attribute is copied as a string property. A failure here
							// is only logged, and the binding is still added.
							binding.setProperty("channel", channel);
						}
						catch (Exception e) {
							logger.debug("set binding property(channel} failed with: " + e.getMessage());		
						}
					}
					result.addConnector(binding);
				}
			}
		}
	}

	/**
	 * Mirrors the reference case in the other direction: each binding runs from this composite's
	 * provided gate to a promoted sub-ken's provided gate, with "service" as the default. For
	 * example, name="api" promote="A" binds api to A's gate service under the name "api_map".
	 */
	private void processService(KenComposite result, Element el) {
		String name = el.getAttributeValue("name");
		GateP source = null;
		GateP target = null;
		// find source gate name
		for (GateP gate: result.getPGates()) {
			if (gate.getName().equals(name)) {
				source = gate;
				break;
			}
		}
		// find target gate name(via promote property)
		String promote = el.getAttributeValue("promote");
		if ((promote != null) && (!promote.isEmpty())) {
			String[] promotes = promote.split("\\.");
			// process for each promote item(target gate)
			for (String pitem: promotes) {
				target = null;
				// parse and get gate
				String[] parts = pitem.split("[/\\\\]");
				if ((parts != null) && (parts.length > 0)) {
					// test all subkens
					for (Ken iken: result.getSubKens()) {
						if (iken.getName().equals(parts[0])) {
							String servicename = "service";
							if (parts.length > 1) servicename = parts[1];
							for (GateP gate: iken.getPGates()) {
								if (gate.getName().equals(servicename)) {
									target = gate;
									break;
								}
							}
							break;
						}
					}
				}
				// add binding if gates were found
				if ((source != null) && (target != null)) {
					Binding binding = new BindingImpl(source, target, null, name + "_map"); 
					// get any additional parameters and add as properties to the Binding
					String channel = el.getAttributeValue("channel");
					if ((channel != null) && (!channel.isEmpty())) {
						try {
							binding.setProperty("channel", channel);
						}
						catch (Exception e) {
							logger.debug("set binding property(channel} failed with: " + e.getMessage());		
						}
					}
					result.addConnector(binding);
				}
			}
		}
	}

	/**
	 * Builds a leaf ken from a component element. Only reference, service, behaviour and property
	 * children are read here.
	 */
	private Ken processComponent(Element e) {
		Ken result = null;
		// prepare working variables
		Set<GateP> pgates = new LinkedHashSet<GateP>();
		Set<GateR> rgates = new LinkedHashSet<GateR>();
		GateP pgate = null;
		GateR rgate = null;
		if (e != null) {
			// create base Component
			result = new KenBasicImpl(e.getAttributeValue("name"));
			// process child elements	
			for (Object child: e.getChildren()) {
				if (child instanceof Element) {
					Element el = (Element) child;
					if (el.getName().equalsIgnoreCase("reference")) {
						rgate = this.processReference(el);	// process reference here
						if (rgate != null) rgates.add(rgate);
					}
					if (el.getName().equalsIgnoreCase("service")) {
						pgate = this.processService(el);	// process service here
						if (pgate != null) pgates.add(pgate);
					}
					if (el.getName().equalsIgnoreCase("behavior")) {
						this.processBehavior(result, el);
					}
					if (el.getName().equalsIgnoreCase("radl.behaviour")) {
						this.processBehavior(result, el);
					}
					if (el.getName().equalsIgnoreCase("property")) {
						this.processProperty(result, el);
					}
				}
			}
			// add default GateP called "service" if none is provided
			if (pgates.isEmpty()) {
				pgate = new GatePBasicImpl("service");
				pgates.add(pgate);
			}
			// update newly constructed component
			result.setPGates(pgates);
			result.setRGates(rgates);
		}
		return result;
	}

	/**
	 * Creates a gate named by the element's name attribute. A null element yields null, which
	 * callers drop.
	 */
	private GateR processReference(Element e) {
		GateR result = null;
		if (e != null) {
			logger.debug(">>> creating GateR with name = " + e.getAttributeValue("name"));
			result = new GateRBasicImpl(e.getAttributeValue("name"));
		}
		return result;
	}

	private GateP processService(Element e) {
		GateP result = null;
		if (e != null) {
			result = new GatePBasicImpl(e.getAttributeValue("name"));
		}
		return result;
	}

	private void processBehavior(Ken ken, Element e) {
		// get format and file attributes and call appropriate BehaviorProcessor
		String format = e.getAttributeValue("format");
		String filename = e.getAttributeValue("file");
		logger.debug("adding behaviour format[" + format + "] from file[" + filename + "]");
		// Any failure, including an unknown format, is logged at debug level and swallowed, so the
		// import continues without that behaviour.
		try {
			// get requested implementation class
			BehaviorProcessor processor = BehaviorProcessorFactory.getBehaviorProcessor(format);
			if (processor != null) {
				// instantiated so execute implementation
				processor.processBehavior(ken, e, this.getPath());
			}
			else {
				// no processor for this format
				throw new Exception("BehaviorProcessor not found for format.");
			}
		}
		catch (Exception ex) {
			logger.debug("failed to process behavior of format[" + format + "] from file[" + filename + "] with; " + ex.getMessage());
		}
	}

	/**
	 * Converts the element text by its type attribute; for example, type="integer" with text 42
	 * stores Integer 42, and type="decimal" with text 1.5 stores Double 1.5.
	 */
	private void processProperty(PropertyContainer container, Element e) {
		String name = e.getAttributeValue("name");
		String type = e.getAttributeValue("type");
		String value = e.getText();
		try {
			// parse value based on type
			if (type.equalsIgnoreCase("integer")) {
				container.setProperty(name, new Integer(value));
			}
			else if (type.equalsIgnoreCase("string")) {
				container.setProperty(name, value);
			}
			else if (type.equalsIgnoreCase("decimal")) {
				container.setProperty(name, new Double(value));
			}
			else if (type.equalsIgnoreCase("boolean")) {
				// The result is true only for the text "true" in any case. Any other text, such as
				// "yes", gives false without an error.
				container.setProperty(name, new Boolean(value));
			}
			else {
				throw new Exception();
			}
		}
		catch (Exception ex) {
			// On any failure the property is left unset, and this is logged at error level rather
			// than debug.
			logger.error("Unable to convert property[" + name + "] value[" + value + "] to type[" + type + "]");
		}
	}

	/**
	 * Maps each reference name that has a target attribute to its "."-separated entries, so
	 * name="r" target="B/in.C" gives r mapped to ["B/in","C"]. Because this is a HashMap, a
	 * repeated name keeps the last entry, and processBindings does not see the keys in document
	 * order.
	 */
	private Map<String, String[]> getTargets(Element e) {
		// reads targets from ALL child 'reference' elements
		Map<String, String[]> result = new HashMap<String, String[]>();
		if (e != null) {
			logger.debug("element name[" + e.getAttributeValue("name") + "] children[" + e.getChildren().size() + "]");
			for (Object child: e.getChildren()) {
				if (child instanceof Element) {
					Element el = (Element) child;
					if ((el.getName().equalsIgnoreCase("reference")) && (el.getAttributeValue("target") != null)) {
						String key = el.getAttributeValue("name");
						String[] target = el.getAttributeValue("target").split("\\.");
						result.put(key, target);
						logger.debug("   key[" + key + "] target length[" + target.length + "]");
					}
				}
			}
		}
		return result;
	}	

}
