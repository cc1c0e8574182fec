/*
 * Keeps a set of Ken artefacts and merges the namespaces each one builds into a single namespace
 * whose keys are prefixed with "model.".
 */
package au.edu.mellaza.dsea.openradl;

import au.edu.mellaza.dsea.openradl.ADNs.Ken;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class ModelImpl implements Model {

	private Logger logger = Logger.getLogger(ModelImpl.class);

	// model root type
	private Set<Ken> kens = new HashSet<Ken>();

	public ModelImpl() {
	}

	@Override
	public void addKen(Ken ken) {
		logger.debug("start");
		// A null ken, or a null set left by setKens(null), is logged as an error and ignored.
		if (ken == null || kens == null)
			logger.error("failed to add ken to Set<ken>.");
		else
			kens.add(ken);
	}

	@Override
	public void setKens(Set<Ken> kens) {
		// Stores the given set itself, so later addKen calls add to the caller's set.
		this.kens = kens;
	}

	@Override
	public Set<Ken> getKens() {
		return kens;
	}

	@Override
	public Ken getKenByName(String name) {
		Ken k = null;
		// Returns the first match in the set's iteration order; a null name, or a ken with a null
		// name, never matches.
		for (Ken ken : kens) {
			if (name != null && ken.getName() != null && ken.getName().equals(name)) {
				k = ken;
				break;
			}
		}
		return k;
	}

	@Override
	public Namespace buildNamespace() {

		Logger log = Logger.getLogger(this.getClass().getName());
		log.debug(this.getClass().getSimpleName() + ".printNamespace() start!");

		Namespace ns = new NamespaceImpl();
		for (Ken ken : this.getKens()) {
			Namespace kenspace = ken.buildNamespace();
			// prefix each key with "model."
			for (String key : kenspace.keySet()) {
				// When the key is new the ken's own list is stored, so a later ken with the same
				// key appends into that list.
				ns.putObjects("model." + key, (List<Object>) kenspace.get(key));
			}
		}

		if (ns.isEmpty()) {
			log.debug("namespace is empty!");
		} else {
			log.debug(ns.toString());
		}

		log.debug(this.getClass().getSimpleName() + ".printNamespace() end!");

		return ns;
	}

}
