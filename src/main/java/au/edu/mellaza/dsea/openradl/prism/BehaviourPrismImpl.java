/*
 * Immutable PRISM behaviour holding a name and model text, with its format fixed to prism, the key
 * BuilderPrismImpl uses to look up behaviours.
 */
package au.edu.mellaza.dsea.openradl.prism;

import au.edu.mellaza.dsea.openradl.ADNs.Behaviour;

public class BehaviourPrismImpl implements Behaviour
{
	private String format = "prism";
	private String text = null;
	private String name = null;
	
	
	public BehaviourPrismImpl(String name, String text){
		this.name = name;
		this.text = text;
	}
	
	@Override
	public String getFormat()
	{
		return this.format;
	}
	
	@Override
	public String getText()
	{
		return text;
	}
	
	@Override
	public String getName(){
		return this.name;
	}

}
