/*
 * Holds one behaviour: its name, its text and the fixed format "fsp", the format string
 * BuilderFSPVelocityImpl asks each Ken for. It has no setters.
 */
package au.edu.mellaza.dsea.openradl.ltsa;

import au.edu.mellaza.dsea.openradl.ADNs.Behaviour;

public class BehaviourFSPImpl implements Behaviour {

	private String format = "fsp";
	
	private String text = null;
	private String name = null;
	
	public BehaviourFSPImpl(String name, String text){
		this.name = name;
		this.text = text;
	}
	
	@Override
	public String getFormat() {
		return format;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public String getName() {
		return name;
	}

}
