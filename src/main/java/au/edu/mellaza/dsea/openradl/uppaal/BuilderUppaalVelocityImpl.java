package au.edu.mellaza.dsea.openradl.uppaal;

import au.edu.mellaza.dsea.openradl.ADNs.Behaviour;
import au.edu.mellaza.dsea.openradl.ADNs.Ken;
import au.edu.mellaza.dsea.openradl.ADNs.KenComposite;

import java.io.StringWriter;
import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

/**
 * Implementation of model builder that combines velocity, UPPAAL model
 * templates and java setup code to generate UPPAAL model.
 * 
 */
public class BuilderUppaalVelocityImpl implements BuilderUppaal {

	private Logger log = Logger.getLogger(this.getClass().getName());

	/**
	 * Model generation entry point. Builds the declarations and templates for
	 * the given system ken.
	 */
	public String buildModel(Ken ken, String properties) throws Exception {
		// Output is only the preamble, the processKen result and the suffix. No system block is
		// written.
		StringBuffer result = new StringBuffer();
		if (ken == null) {
			String message = "build uppaal model failed: invalid ken" + "["
					+ ken + "]";
			log.error(message);
			throw new Exception(message);
		}
		result.append(UPPAAL_PREAMBLE);

		// The root is passed as its own parent, so parentken is never null for the root's
		// templates. Its namespace is "".
		result.append(processKen(ken, ken, ""));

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
		// Decl behaviours are evaluated inline without a declaration wrapper or generated
		// channels. The order is this ken's decls, then subkens depth first, then its uppaal
		// behaviours.
		StringBuffer buffer = new StringBuffer();
		Collection<Behaviour> declarations = ken.getBehaviours("decl");

		Iterator<Behaviour> dIterator = declarations.iterator();
		while (dIterator.hasNext()) {
			Behaviour declaration = dIterator.next();
			if (log.isDebugEnabled()) {
				log.debug("declaration = "
						+ declaration.getText().toString());
				log.debug("ken=" + ken.getName());
				log.debug("parentKen="
						+ "" + (parentKen != null ? parentKen.toString() : "null"));
			}
			buffer.append(processBehaviour(ken, parentKen, namespace,
					declaration));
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
				buffer
						.append(processKen(subken, ken, newNamespace.toString()));
			}
		}

		Collection<Behaviour> behaviours = ken.getBehaviours("uppaal");
		log.debug("Behaviours=" + "" + behaviours.toString());
		Iterator<Behaviour> pIterator = behaviours.iterator();
		while (pIterator.hasNext()) {
			Behaviour behaviour = pIterator.next();
			if (log.isDebugEnabled()) {
				log.debug("behaviour = "
						+ behaviour.getText().toString());
				log.debug("ken=" + ken.getName());
				log.debug("parentKen="
						+ "" + (parentKen != null ? parentKen.toString() : "null"));
			}
			buffer.append(processBehaviour(ken, parentKen, namespace, behaviour));
		}

		return buffer.toString();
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
		// The template sees ken, parentken and namespace. parentKen must be non-null, since its
		// properties are read first.
		log.debug("processingbehaviour for " + ken.getName());
		StringWriter out = new StringWriter();
		VelocityContext context = new VelocityContext();

		log.debug("ken=" + ken.getName());
		log.debug("ken.properties" + ken.getProperties().entrySet());
		context.put("ken", ken);

		log.debug("parentken.properties" + parentKen.getProperties().entrySet());
		context.put("parentken", parentKen);

		context.put("namespace", namespace);

		try {
			// An evaluation failure is logged and rethrown, so no partial output is returned.
			Velocity.evaluate(context, out, "logtag", behaviour.getText());
		} catch (Exception e) {
			log.error("evaluate behaviour for ken[" + ken.getName()
					+ "] failed with [" + e.getClass().getName() + "] "
					+ e.getMessage());
			throw new RuntimeException("evaluate behaviour for ken[" + ken.getName() + "] failed", e);
		}
		log.debug("processBehaviour.out=" + "" + out.toString());
		return out.toString();
	}

}
