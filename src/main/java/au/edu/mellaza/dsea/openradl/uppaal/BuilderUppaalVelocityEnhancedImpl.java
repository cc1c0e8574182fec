package au.edu.mellaza.dsea.openradl.uppaal;

import au.edu.mellaza.dsea.openradl.ADNs.Behaviour;
import au.edu.mellaza.dsea.openradl.ADNs.Binding;
import au.edu.mellaza.dsea.openradl.ADNs.Gate;
import au.edu.mellaza.dsea.openradl.ADNs.Ken;
import au.edu.mellaza.dsea.openradl.ADNs.KenComposite;
import au.edu.mellaza.dsea.openradl.ADNs.KenDomain;
import au.edu.mellaza.dsea.openradl.ExecutableRunner;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

/**
 * Implementation of model builder that combines velocity and java setup code to
 * generate UPPAAL model.
 * 
 */
public class BuilderUppaalVelocityEnhancedImpl implements BuilderUppaal {

	private Logger log = Logger.getLogger(this.getClass().getName());

	/**
	 * Model generation entry point. Builds the declarations, templates and
	 * system definition for the given system ken.
	 */
	public String buildModel(Ken ken, String properties) throws Exception {
		StringBuffer result = new StringBuffer();
		// A null ken is rejected before anything is written, so no partial document is returned.
		if (ken == null) {
			String message = "build uppaal model failed: invalid ken" + "["
					+ ken + "]";
			log.error(message);
			throw new Exception(message);
		}
		result.append(UPPAAL_PREAMBLE);

		// The root is passed as its own parent, so its templates see parentken equal to ken. Its
		// namespace is "".
		result.append(processKen(ken, ken, ""));

		// The system block must come after every declaration and template from processKen and
		// before the closing tag.
		result.append(processSystem(ken));
		result.append(UPPAAL_SUFFIX);
		return result.toString();
	}

	/**
	 * Process ken. This method calls itself recursively for all kens that are
	 * part of the ken tree (as ken is typically a system ken).
	 * 
	 * @param ken
	 *            Ken to process.
	 * @param parentKen
	 *            Parent of the ken to process
	 * @param namespace
	 *            Namespace to be used for local variables.
	 */
	private String processKen(Ken ken, Ken parentKen, String namespace) {
		// Per ken the order is: its declaration block, then all subkens depth first, then its own
		// uppaal behaviours. A parent's templates therefore follow its children's output.
		log.debug("start! ken[" + ken.getName() + "]");
		StringBuffer result = new StringBuffer();

		if (ken instanceof KenComposite) {

			result.append(processDeclarations((KenComposite) ken, parentKen,
					namespace));
		}

		if (ken instanceof KenComposite) {
			Iterator<Ken> subkens = ((KenComposite) ken).getSubKens()
					.iterator();
			while (subkens.hasNext()) {
				Ken subken = subkens.next();
				// Namespace is the underscore-joined chain of ancestor names. Under root "Sys",
				// child A gets "Sys" and A's children get "Sys_A".
				StringBuffer newNamespace = new StringBuffer(namespace);
				if (newNamespace.length() > 0) {
					newNamespace.append("_");
				}
				newNamespace.append(ken.getName());
				result.append(processKen(subken, ken, newNamespace.toString()));
			}
		}

		Collection<Behaviour> behaviours = ken.getBehaviours("uppaal");
		for (Behaviour behaviour : behaviours) {
			result.append(processBehaviour(ken, parentKen, namespace, behaviour)
					+ EOL);
		}

		return result.toString();
	}

	/**
	 * Process declarations for a ken and its subkens. Declarations of channels
	 * are generated automatically based on Bindings associated with the ken.
	 * 
	 * @param ken
	 *            ken to process
	 * @param parentKen
	 *            Parent of the ken to process
	 * @param namespace
	 *            Namespace to be used for local variables.
	 */
	private String processDeclarations(KenComposite ken, Ken parentKen,
			String namespace) {
		// Emits a declaration block only when there is at least one decl behaviour or binding.
		// Otherwise it returns "".
		log.debug("start! ken.name[" + ken.getName() + "]");
		StringBuffer result = new StringBuffer();
		// TreeSets sort names and drop duplicates, so two bindings with the same channel name
		// declare it once.
		SortedSet<String> channels = new TreeSet<String>();
		SortedSet<String> urgents = new TreeSet<String>();
		Collection<Behaviour> declarations = ken.getBehaviours("decl");
		int size = 0;
		String array = "";

		// Process bindings for channels.
		Iterator<Binding> bindingIterator = ken.getConnectors().iterator();
		while (bindingIterator.hasNext()) {
			Binding binding = bindingIterator.next();
			String name = binding.getName();
			Boolean urgent = null;
			log.debug("process binding[name=" + name + "]");

			try {
				// A non-empty "channel" property replaces the binding name. A null, empty or
				// failed lookup keeps the binding name.
				String channel = (String) binding.getProperty("channel");
				log.debug("channel = " + channel);
				if ((channel != null) && !(channel.isEmpty())) {
					name = channel;
				}
			} catch (Exception e) {
				log.debug("binding.getProperty(channel) failed with: "
						+ e.getMessage());
			}

			try {
				urgent = (Boolean) binding.getProperty("urgent");
			} catch (Exception e) {
				log.debug("binding.getProperty(urgent) failed with: "
						+ e.getMessage());
			}

			// Only a Boolean true "urgent" makes an urgent chan. Null, false or a failed lookup
			// gives a plain chan.
			if ((urgent != null) && urgent) {
				urgents.add(name);
			} else {
				channels.add(name);
			}
		}
		log.debug("channels[" + channels.size() + "] urgents[" + urgents.size()
				+ "] behaviours[" + declarations.size() + "]");

		if (!declarations.isEmpty() || !channels.isEmpty() || !urgents.isEmpty()) {
			result.append(ExecutableRunner.PARAM_NEWLINE);
			result.append(DECL_HEADER);

			// Process system specific declarations
			Iterator<Behaviour> dIterator = declarations.iterator();
			while (dIterator.hasNext()) {
				Behaviour behaviour = dIterator.next();
				result.append(processBehaviour(ken, parentKen, namespace,
						behaviour));
				result.append(EOL);
			}

			// preprocess for ken array
			try {
				// A positive Integer "size" makes every channel here an array, so size 3 gives
				// "a[3]". Zero, negative, missing or non-Integer size leaves plain names.
				size = (Integer) ken.getProperty("size");
				if (size > 0) {
					array = "[" + size + "]";
				}
			} catch (Exception e) {
			};

			// Write declarations for channels
			Iterator<String> cIterator = channels.iterator();
			boolean first = true;
			while (cIterator.hasNext()) {
				String channel = cIterator.next();
				if (first == true) {
					result.append(CHAN_LABEL);
					first = false;
				} else {
					result.append(CHAN_DELIM);
				}
				result.append(channel + array);
			}

			// Write declarations for urgent channels
			if (!first) {
				result.append(STATEMENT_END);
			}
			first = true;
			cIterator = urgents.iterator();
			while (cIterator.hasNext()) {
				String channel = cIterator.next();
				if (first == true) {
					result.append(CHAN_URGENT);
					first = false;
				} else {
					result.append(CHAN_DELIM);
				}
				result.append(channel + array);
			}
			if (!first) {
				result.append(STATEMENT_END);
			}

			// Write closing statement
			result.append(DECL_TRAILER + EOL);
		}
		log.debug("declaration[" + result.toString() + "]");
		return result.toString();
	}

	/**
	 * Process behaviour for a ken.
	 * 
	 * @param ken
	 *            ken to process
	 * @param parentKen
	 *            Parent of the ken to process
	 * @param namespace
	 *            Namespace to be used for local variables.
	 * @param behaviour
	 *            Behaviour to process
	 */
	private String processBehaviour(Ken ken, Ken parentKen, String namespace,
			Behaviour behaviour) {
		// Evaluates the behaviour text as a Velocity template with ken, parentken and namespace in
		// scope. On failure the error is logged and whatever was written so far is returned.
		log.debug("processingbehaviour for " + ken.getName());
		StringWriter out = new StringWriter();
		VelocityContext context = new VelocityContext();

		log.debug("ken=" + ken.getName());
		log.debug("ken.properties" + ken.getProperties().entrySet());
		context.put("ken", ken);

		// parentKen must be non-null here. The root passes itself.
		log.debug("parentken.properties" + parentKen.getProperties().entrySet());
		context.put("parentken", parentKen);

		context.put("namespace", namespace);

		try {
			Velocity.evaluate(context, out, "logtag", behaviour.getText());
		} catch (Exception e) {
			log.error("evaluate behaviour for ken[" + ken.getName()
					+ "] failed with [" + e.getClass().getName() + "] "
					+ e.getMessage());
			throw new RuntimeException("evaluate behaviour for ken[" + ken.getName() + "] failed", e);
		}
		return out.toString();
	}

	/**
	 * Instantiates only the root (when it has a template) and its direct subkens, then lists every
	 * process name on one system line. The root comes first, followed by subkens in iteration order.
	 */
	private String processSystem(Ken ken) {
		StringBuffer result = new StringBuffer();
		List<String> processes = new ArrayList<String>();
		boolean first = true;

		result.append(SYSTEM_HEADER);

		if (ken instanceof KenComposite) {
			KenComposite cken = (KenComposite) ken;
			// Instances use the lower-cased ken name, as in "a = A(...)", and the system line must
			// use the same lower-cased name. The root is a process only if it has a template.
			if (!ken.getBehaviours("uppaal").isEmpty()) {
				processes.add(ken.getName().toLowerCase());
				result.append(buildProcessDefinition(ken, cken.getConnectors()));
			}

			Iterator<Ken> subkens = ((KenComposite) ken).getSubKens()
					.iterator();
			while (subkens.hasNext()) {
				Ken subken = subkens.next();
				if (subken instanceof KenDomain) {
					KenDomain domken = (KenDomain) subken;
					// A domain subken yields one assignment per element, such as "B0 = B(0)",
					// instead of a definition of its own.
					Map<String, String> names = expandDomainSubkens(domken);
					processes.addAll(names.keySet());
					for (String key : names.keySet()) {
						result.append(PARAM_TAB + key + PARAM_EQUALS
								+ names.get(key) + STATEMENT_END);
					}
				} else {
					processes.add(subken.getName().toLowerCase());
					result.append(buildProcessDefinition(subken,
							cken.getConnectors()));
				}
			}
		}

		result.append(SYSTEM_LABEL);
		first = true;
		Iterator<String> pIterator = processes.iterator();
		while (pIterator.hasNext()) {
			String process = pIterator.next();
			if (first) {
				first = false;
			} else {
				result.append(CHAN_DELIM);
			}
			result.append(process);
		}

		result.append(STATEMENT_END);
		result.append(SYSTEM_TRAILER);
		result.append(ExecutableRunner.PARAM_NEWLINE);
		return result.toString();
	}

	/**
	 * For "array", each subken gets size instances, so "B" with size 2 gives B0 -> B(0) and B1 ->
	 * B(1). For "set", labels replace indices, so label x gives Bx -> B(x). Other types yield
	 * nothing. HashMap order is unspecified and equal keys overwrite.
	 */
	private Map<String, String> expandDomainSubkens(KenDomain domain) {
		Map<String, String> result = new HashMap<String, String>();
		Iterator<Ken> subkens = domain.getSubKens().iterator();
		while (subkens.hasNext()) {
			Ken subken = subkens.next();
			if (domain.getAssemblyType().equals("array")) {
				for (int i = 0; i < domain.getSize().intValue(); i++) {
					try {
						result.put(subken.getName() + Integer.toString(i),
								subken.getName() + PARAM_START + Integer.toString(i)
								+ PARAM_END);
					} catch (Exception e) {
					}
				}
			} else if (domain.getAssemblyType().equals("set")) {
				Iterator<String> labels = domain.getValues().iterator();
				while (labels.hasNext()) {
					String label = labels.next();
					try {
						result.put(subken.getName() + label, subken.getName()
								+ PARAM_START + label + PARAM_END);
					} catch (Exception e) {
					}
				}
			}
		}
		return result;
	}

	/**
	 * Build process definition for ken. Any binding(s) attached to one of the
	 * ken's gates will be used as an argument in the process definition.
	 * 
	 * @param ken
	 *            ken for which a process definition string is built.
	 * @param bindings
	 *            bindings associated with ken
	 * @return process definition for ken
	 */
	private String buildProcessDefinition(Ken ken, Set<Binding> bindings) {
		// Arguments follow gate order, P gates first and then R gates. A gate in both is listed
		// once because of the LinkedHashSet. Example: "   a = A(c1, c2);".
		boolean first = true;
		Set<Gate> gates = new LinkedHashSet<Gate>();
		StringBuffer pdef = new StringBuffer(PARAM_TAB
				+ ken.getName().toLowerCase() + PARAM_EQUALS + ken.getName()
				+ PARAM_START);

		gates.addAll(ken.getPGates());
		gates.addAll(ken.getRGates());
		Iterator<Gate> gIterator = gates.iterator();
		while (gIterator.hasNext()) {
			Gate gate = gIterator.next();

			Iterator<Binding> bIterator = bindings.iterator();
			while (bIterator.hasNext()) {
				Binding binding = bIterator.next();
				// Gates match by identity, so a binding must hold the same Gate instance the ken
				// returns. A matching binding contributes its channel name, or its own name when
				// "channel" is empty, less any array size: "appr[6]" passes the array appr.
				if ((binding.getSource() == gate)
						|| (binding.getTarget() == gate)) {
					String name = binding.getName();
					String channel = null;

					try {
						channel = (String) binding.getProperty("channel");
					} catch (Exception e) {
						log.debug("binding.getProperty(channel) failed with: "
								+ e.getMessage());
					}

					if ((channel != null) && !(channel.isEmpty())) {
						name = channel;
					}
					if (first) {
						first = false;
					} else {
						pdef.append(CHAN_DELIM);
					}
					pdef.append(name.replaceFirst("\\[.*", ""));
				}
			}
		}
		pdef.append(PARAM_END + STATEMENT_END);
		return pdef.toString();
	}
}
