/*
 * Holds a behaviour's name and text under the fixed format "decl", the format the builders query
 * for declarations.
 */
package au.edu.mellaza.dsea.openradl.uppaal;

import au.edu.mellaza.dsea.openradl.ADNs.Behaviour;

/**
 * Simple implementation of a Behaviour.
 *
 */
public class BehaviourDeclImpl implements Behaviour {

	private String format = "decl";
	private String text = null;
	private String name = null;

	public BehaviourDeclImpl(String name, String text) {
		this.name = name;
		this.text = text;
	}

	public String getFormat() {
			return this.format;
	}

	public String getText() {
		return this.text;
	}

	/**
	 * For text "int x;" this returns "decl:int x;".
	 */
	public String toString() {
		return getFormat() + ":" + getText();
	}

	public String getName() {
		return name;
	}

}
