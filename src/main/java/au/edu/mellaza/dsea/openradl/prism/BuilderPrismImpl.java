/*
 * Generates PRISM model text from a Ken tree: a model type line, then one module per non-empty
 * prism behaviour of each ken, visited depth first with a ken's own modules before those of its
 * sub kens. Each behaviour is split into statements at semicolons. Each statement has its comment
 * set aside, $ replaced by the ken name and #name# by property values, and is then repeated once
 * for each combination of its @name@ index values. A missing or non-numeric property aborts the
 * build with a Prism build exception.
 */
package au.edu.mellaza.dsea.openradl.prism;

import au.edu.mellaza.dsea.openradl.ADNs.Behaviour;
import au.edu.mellaza.dsea.openradl.ADNs.Ken;
import au.edu.mellaza.dsea.openradl.ADNs.KenComposite;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

public class BuilderPrismImpl implements BuilderPrism
{
	private Logger log = Logger.getLogger(this.getClass().getName());

	@Override
	public String buildModel(Ken ken, String type) throws Exception
	{
		log.debug("start!");
		StringBuffer result = new StringBuffer();
		// The type is checked before the ken, so an invalid type is reported even when ken is
		// null; a null or empty type defaults to mdp.
		if (TYPE_CTMC.equals(type) || TYPE_DTMC.equals(type) || TYPE_MDP.equals(type))
		{
			result.append(type + NEW_LINE);
		}
		else if(type == null || type.length() == 0)
		{
			result.append(TYPE_MDP + NEW_LINE);
		}
		else
		{
			String message = "build prism model failed: invalid model type[" + type + "]";
			log.error(message);
			throw new Exception(message);
		}

		if (ken == null)
		{
			String message = "build prism model failed: invalid ken[null]";
			log.error(message);
			throw new Exception(message);
		}
		
		result.append(processKen(ken));
		
		return result.toString();
	}

	private String processKen(Ken ken) throws Exception
	{
		StringBuffer result = new StringBuffer();
		Collection<Behaviour> behaviours = ken.getBehaviours("prism");
		
		log.debug("behaviours type[prism] for ken[" + ken.getName() + "] count[" + behaviours.size() + "]");
		if(behaviours != null && behaviours.size() > 0)
		{
			int index = 0;
			for(Behaviour behaviour : behaviours)
			{
				result.append(processModule(ken, behaviour, index));
				index++;
			}
		}
		
		// process sub kens
		try{
			// A non-composite ken raises ClassCastException here, which ends the recursion for
			// that branch.
			KenComposite cken = (KenComposite)ken;
			if (cken.getSubKens() != null && !cken.getSubKens().isEmpty()){
				for(Ken subken : cken.getSubKens()){
					result.append(processKen(subken));
				}
			}
		}
		catch(ClassCastException ccex){
			// not a composite ken: no sub kens to process
		}
		
		return result.toString();
	}

	
	private String processModule(Ken ken, Behaviour behaviour, int index) throws Exception
	{
		StringBuffer result = new StringBuffer();
		if(behaviour != null && behaviour.getText() != null && behaviour.getText().length() > 0)
		{
			result.append(KEYWORD_MODULE + SPACE + ken.getName());
			// The first module takes the ken name as is and later ones append their position, e.g.
			// Pump, Pump1, Pump2.
			if (index > 0)
			{
				result.append(index);
			}
			result.append(NEW_LINE);
			
			// Splitting drops the semicolons; processStatement adds one back to each non-blank
			// statement.
			String[] statements = behaviour.getText().split(MARKER_ENDSTATEMENT);
			
			for(String statement : statements)
			{
				result.append(processStatement(statement, ken));
			}	
			
			result.append(NEW_LINE + KEYWORD_ENDMODULE + NEW_LINE + NEW_LINE);
		}
		
		return result.toString();
	}
	
	private String processStatement(String source, Ken ken) throws Exception
	{
		String result = "";
		String comment = "";
		String[] split = new String[0];
		int index = 0;
		
		// remove comments
		if (source.contains(COMMENT))
		{
			// The text before the first // is the code; the rest is rejoined as comment text and
			// appended after the statement and its semicolon.
			split = source.split(COMMENT);
			index = 0;
			
			log.debug("source split [//] length = " + split.length);
			for(String item : split)
			{	
				log.debug("split[" + index + "] = \"" + item + "\"");
				if(index == 0)
				{
					result = item;
				}
				else
				{
					comment += COMMENT + item;
				}
				index++;
			}
		}
		else
		{
			result = source;
		}
		
		// retrieve and replace kenname
		if(source.contains(MARKER_KENNAME))
		{
			result = result.replace(MARKER_KENNAME, ken.getName());
		}
		
		// retrieve and replace properties
		if(source.contains(MARKER_PROPERTY))
		{
			// Odd pieces of the split lie between markers and are property names, e.g. x:[0..#n#]
			// with n=3 becomes x:[0..3]; a null or empty value raises
			// PrismBuildMissingPropertyException.
			split = result.split(MARKER_PROPERTY);
			index = 0;
			result = "";
			for(String item: split)
			{
				if(1 == index % 2)
				{
					String value = null;
					try {
						value = ken.getProperty(item).toString();
						if(value == null || value.length() == 0){
							throw new Exception();
						}
						result += value;
					}
					catch(Exception ex){
						throw new PrismBuildMissingPropertyException("property[" + item + "]");
					}
				}
				else
				{
					result += item;
				}
				index++;
			}
		}
		
		if(result.trim().length() > 0){
			result += MARKER_ENDSTATEMENT;
		}
		
		// append the comment back to the statement
		if(comment.length() > 0){
			result += comment;
		}
		
		// process indexes
		if(source.contains(MARKER_INDEX))
		{
			split = result.split(MARKER_INDEX);
			List<String> keys = new ArrayList<String>();
			List<Integer> current = new ArrayList<Integer>();
			List<Integer> max = new ArrayList<Integer>();
			
			// retrieve indicies 
			index = 0;
			for(String item : split)
			{
				if(1 == index % 2)
				{
					String value = "";
					try {
						value = ken.getProperty(item).toString();
						if(value == null || value.length() == 0){
							throw new Exception();
						}
						
						keys.add(item);
						// A value that is not an integer raises
						// PrismBuildInvalidPropertyException; the parsed value is the loop bound
						// for that index.
						max.add(new Integer(value));
						current.add(0);
					}
					catch(NumberFormatException nfex){
						throw new PrismBuildInvalidPropertyException("property[" + item + "] value[" + value +"]");
					}
					catch(Exception ex){
						throw new PrismBuildMissingPropertyException("property[" + item + "]");
					}
					
					log.debug("index key[" + item + "] size[" + value + "]");
				}
				index++;
			}
			
			// Expands the statement for every combination of index values, with the first index
			// varying slowest.
			result = processLevel(result, keys, current, max, 0);
			
			return result;
		}
	
		return result;
	}
	
	/**
	 * Recursive odometer: each level loops its index from 0 to max-1, and the deepest level
	 * substitutes the current values, e.g. x@i@=0; with i=2 gives x0=0;x1=0;. A zero max produces
	 * no output.
	 */
	private String processLevel(String source, List<String> keys, List<Integer> current, List<Integer> max, int level)
	{
		String result = "";
		if(level >= keys.size()){			
			log.debug("processing statement [" + source + "] for following indexes;");
			for(int i = 0; i < keys.size(); i++){
				log.debug("index[" + i + "] key[" + keys.get(i) + "] max[" + max.get(i) + "] current[" + current.get(i) + "]");
			}
			
			String[] split = source.split(MARKER_INDEX);
			int index = 0;
			for(String item : split)
			{
				if(1 == index % 2)
				{
					for(int k = 0;k< keys.size();k++)
					{
						if(keys.get(k).equals(item))
						{
							result += current.get(k);
						}
					}
				}
				else
				{
					result += item;
				}
				index++;
			}
			
			return result;
		}
		
		// process for each index
		for(int i = 0; i < max.get(level);i++){
			current.set(level, i);
			result += processLevel(source, keys, current, max, level + 1);
		}
		
		return result;
	}
}
