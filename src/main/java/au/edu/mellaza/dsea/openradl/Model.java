package au.edu.mellaza.dsea.openradl;

import au.edu.mellaza.dsea.openradl.ADNs.Ken;

import java.util.Set;

/**
 * Basic interface for object model descriptions.
 */
public interface Model {

	/**
	 * Gets all artefacts that form the models in this model.
	 * 
	 * @return a set of artefacts
	 */
	public Set<Ken> getKens();

	/**
	 * Sets the artefacts that form the model in this model.
	 * 
	 * @param kens
	 *            the new value of kenset
	 */
	public void setKens(Set<Ken> kens);

	/**
	 * Adds an artefact to the list of artefacts that form the model in this
	 * model.
	 * 
	 * @param ken
	 *            an artefact to be added
	 */
	public void addKen(Ken ken);

	/**
	 * Gets the model artefact represented by a qualified name.
	 * 
	 * @param name
	 *            the name of the artefact
	 */
	public Ken getKenByName(String name);

	/**
	 * Each key in the result maps to the list of objects stored under that name.
	 */
	public Namespace buildNamespace();

}
