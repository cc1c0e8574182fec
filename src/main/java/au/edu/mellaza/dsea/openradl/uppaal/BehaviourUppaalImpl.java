/*
 * Holds a behaviour's name and text under the fixed format "uppaal", the format the builders query
 * for templates.
 */
package au.edu.mellaza.dsea.openradl.uppaal;

import au.edu.mellaza.dsea.openradl.ADNs.Behaviour;

/**
 * Simple implementation of a Behaviour.
 *
 */
public class BehaviourUppaalImpl implements Behaviour {

	private String format = "uppaal";
	private String text = null;
	private String name = null;
	
	public BehaviourUppaalImpl(String name, String text) {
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
	 * For text "<template/>" this returns "uppaal:<template/>".
	 */
	public String toString() {
		return getFormat() + ":" + getText();
	}

	public String getName() {
		return name;
	}

}
