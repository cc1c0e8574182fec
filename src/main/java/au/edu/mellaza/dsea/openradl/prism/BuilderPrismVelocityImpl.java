/*
 * Turns a Ken tree into PRISM model text. buildModel checks the requested output type and the
 * Ken's model property, writes the model keyword, then hands the root Ken to processKen with an
 * empty namespace. processKen renders each prism behaviour of a Ken through processBehaviour,
 * which evaluates the behaviour text as a Velocity template. For a composite, processKen then
 * recurses into its sub-Kens and writes a system block that composes them in parallel, with sync
 * renames, mapping renames and hidden actions. A template reference left unresolved stops the
 * build with an exception naming the missing properties.
 */
package au.edu.mellaza.dsea.openradl.prism;

import au.edu.mellaza.dsea.openradl.ADNs.Behaviour;
import au.edu.mellaza.dsea.openradl.ADNs.Binding;
import au.edu.mellaza.dsea.openradl.ADNs.Ken;
import au.edu.mellaza.dsea.openradl.ADNs.KenComposite;

import java.io.StringWriter;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

/**
 * Implementation of PRISM model generator
 * 
 */
public class BuilderPrismVelocityImpl implements BuilderPrism {
	private Logger log = Logger.getLogger(this.getClass().getName());

	/**
	 * build prism model
	 * @param ken - Ken to process
	 * @param type - string name of required output type (must be prism)
	 * @return string representation of system model
	 */
	@Override
	public String buildModel(Ken ken, String type) throws Exception {
		log.debug( "start!");
		StringBuffer result = new StringBuffer();
		
		// The type check ignores case, so "PRISM" passes; any other value fails before the Ken is
		// read.
		if(!type.equalsIgnoreCase("prism")){
			throw new Exception("Invalid type: expected[prism] actual[" + type +"]");
		}
		
		Object modelType = (Object)ken.getProperty("model");
		// A missing or empty "model" property falls back to ctmc, but the check below uses equals
		// and is case-sensitive, so "CTMC" is rejected.
		if(modelType == null || modelType.toString() == null || modelType.toString().isEmpty()) {
			modelType = (Object)new String("ctmc");
		}
		
		if(!(modelType.equals("ctmc") || modelType.equals("dtmc") || modelType.equals("mdp"))) {
			String message = "build prism model failed: invalid model type[" + modelType + "]";
			log.error(message);
			throw new Exception(message);
		}
		
		// The header is the model keyword followed by a blank line, e.g. "dtmc" and two line
		// breaks.
		result.append(modelType + NEW_LINE+NEW_LINE);
		
		result.append(processKen(ken, ""));
		
		return result.toString();
	}

	/**
	 * Returns this Ken's rendered behaviours, then for a composite each sub-Ken's text in order,
	 * then this Ken's system block. The action sets are local to each call, so a nested
	 * composite's actions never reach its parent's block, and TreeSet keeps them sorted and
	 * without duplicates.
	 */
	private String processKen(Ken ken, String namespace) throws Exception{
		StringBuffer buffer = new StringBuffer();
		StringBuffer composition = new StringBuffer();
		Set<String> hide_actions = new TreeSet<String>();
		Set<String> sync_actions = new TreeSet<String>();
		Set<String> map_actions = new TreeSet<String>();
		boolean first = true;
		
		// get all the behaviours and process them
		Collection<Behaviour> behaviours = ken.getBehaviours("prism");
		for(Behaviour behaviour : behaviours){
			buffer.append(processBehaviour(ken, namespace, behaviour));
		}
		
		// do we have sub kens?
		if(ken instanceof KenComposite){
			first = true;
			for(Ken subken : ((KenComposite)ken).getSubKens()){
				// The namespace passed down is the current namespace plus this composite's name,
				// not the sub-Ken's: under root "Sys", sub-Kens get "Sys", and the sub-Kens of a
				// child composite "A" get "Sys_A".
				StringBuffer subNamespace = new StringBuffer(namespace);
				if(subNamespace.length() > 0){
					subNamespace.append("_");
				}
				subNamespace.append(ken.getName());
				
				buffer.append(processKen(subken, subNamespace.toString()));
				
				// Joins sub-Ken names with " || ", e.g. A, B, C gives "A || B || C".
				if(first){
					first = false;
				}
				else{
					composition.append(" || ");
				}
				composition.append(subken.getName());
			}
			
			buffer.append("// " + ken.getName() + " " + "composite process" + NEW_LINE);
			buffer.append("system" + NEW_LINE);
			buffer.append("   (" + NEW_LINE);
			buffer.append("      " + composition.toString() + NEW_LINE);

			if(!((KenComposite)ken).getConnectors().isEmpty()){
				// add connectors
				first = true;
				for(Binding binding : ((KenComposite)ken).getConnectors()){
					if(!binding.isMapping()){
						Ken sourceKen = binding.getSource().getKen();
						Ken targetKen = binding.getTarget().getKen();

						// add action to hide the "from (*ToBinding) action 
						int max = 0; // by default each binding must be single
						
						// are we using collections of bindings?
						if(ken.getProperty("size") != null) {
							// The "size" property must hold an Integer. Size 3 gives max 2 and
							// actions suffixed _0, _1 and _2, while size 0 or 1 keeps max 0 and
							// adds no suffix.
							max = (Integer)ken.getProperty("size");
							if(max > 0) {
								max--; // indices run from 0 to size-1
							}
						}
						
						// generate the synchronising actions - check that we handle potential collections
						for(int i=0;i<=max;i++){
							String from_action = new String(targetKen.getName() + "_" + binding.getTarget().getName());
							String to_action = new String(sourceKen.getName() + "_" + binding.getSource().getName());
							if(max > 0){
								from_action = from_action.concat("_" + i);
								to_action = to_action.concat("_" + i);
							}
							// Each non-mapping binding yields "targetKen_targetPort <-
							// sourceKen_sourcePort", and the source-side name also goes into the
							// hide set.
							sync_actions.add(from_action + " <- " + to_action);
							hide_actions.add(to_action);
						}
					}
				}
				
				// The sync list is written inside the parentheses, after the composition line,
				// with LIST_SEPARATOR between entries.
				if(!sync_actions.isEmpty()){
					// we have some sync actions
					buffer.append("      {" + NEW_LINE);
					first = true;
					for(String action : sync_actions){
						if(first){
							first = false;
						}
						else{
							buffer.append(LIST_SEPARATOR);
						}
						buffer.append("         " + action);				
					}
					buffer.append(NEW_LINE + "   " + "   " + "}" + NEW_LINE);
				}				
			}
			// The mapping list and the hide list are written after the closing parenthesis, in
			// that order.
			buffer.append("   )" + NEW_LINE);

			if(!((KenComposite)ken).getConnectors().isEmpty()){
				// do the same for mappings
				for(Binding binding : ((KenComposite)ken).getConnectors()){
					if(binding.isMapping()){
						Ken sourceKen = binding.getSource().getKen();
						Ken targetKen = binding.getTarget().getKen();

						int max = 0; // by default each binding must be single
						
						// are we using collections of bindings?
						if(ken.getProperty("size") != null) {
							max = (Integer)ken.getProperty("size");
							if(max > 0) {
								max--; // indices run from 0 to size-1
							}
						}
						
						for(int i=0;i<=max;i++){
							String from_action = null;
							String to_action = null;
							// When the binding's source is this composite itself (names compared
							// ignoring case), its own port stays unprefixed and the other end gets
							// Ken_port; otherwise the target port is the unprefixed side. Mappings
							// add nothing to the hide set.
							if(sourceKen.getName().equalsIgnoreCase(ken.getName())){
								to_action = binding.getSource().getName();
								from_action = new String(targetKen.getName() + "_" + binding.getTarget().getName());
							}
							else{
								to_action = binding.getTarget().getName();
								from_action = new String(sourceKen.getName() + "_" + binding.getSource().getName());
							}
							if(max > 0){
								from_action = from_action.concat("_" + i);
								to_action = to_action.concat("_" + i);
							}
							
							map_actions.add(from_action + " <- " + to_action);
						}
					}
				}
				
				if(!map_actions.isEmpty()){
					// we have some mapping actions
					buffer.append("   {" + NEW_LINE);
					first = true;
					for(String action : map_actions){
						if(first){
							first = false;
						}
						else{
							buffer.append(LIST_SEPARATOR);
						}
						buffer.append("      " + action);				
					}
					buffer.append(NEW_LINE + "   " + "}" + NEW_LINE);
				}				
			}
			
			if(!hide_actions.isEmpty()){
				// we have some hide actions
				first = true;
				buffer.append("   /{" + NEW_LINE);
				for(String action : hide_actions){
					if(first){
						first = false;
					}
					else{
						buffer.append(LIST_SEPARATOR);
					}
					buffer.append("      " + action);				
				}
				buffer.append(NEW_LINE + "   " + "}" + NEW_LINE);
			}
			
			buffer.append("endsystem" + NEW_LINE);
		}
		
		return buffer.toString();
	}
	
	/**
	 * Evaluates the behaviour text as a Velocity template, with the Ken as $ken and the namespace
	 * as $namespace.
	 */
	private String processBehaviour(Ken ken, String namespace, Behaviour behaviour) throws Exception{
		StringWriter out = new StringWriter();
		
		// generate context for processing - add ken as attribute
		VelocityContext context = new VelocityContext();
		context.put("ken", ken);
		context.put("namespace", namespace);

		// process template
		try {
			// An evaluation failure is logged and rethrown, so no partial output is returned.
			Velocity.evaluate(context, out, "logtag", behaviour.getText());
		}
		catch(Exception e) {
			log.error("evaluate behaviour for ken[" + ken.getName() + "] failed with [" + e.getClass().getName() + 
					"] " + e.getMessage());
			e.printStackTrace();
			throw e;
		}
		
		// valid behaviour?
		if(out.toString().contains("${")) {
			// Velocity writes references it cannot resolve back into the output as written, so any
			// "${" left over marks a missing property.
			throw new PrismBuildMissingPropertyException("property missing [" + getProperties(out.toString()) + "]");
		}
		return (out.toString());
	}

	/**
	 * Builds a comma-separated list of the names between "${" and "}". Splitting "a ${x} b ${y}"
	 * on either delimiter gives [a , x, b , y], and indices 1 and 3 give "x,y". A name already
	 * contained in the result text is skipped, so a repeated name appears once.
	 */
	private String getProperties(String input) {
		StringBuffer result = new StringBuffer();
		String[] parts = input.split("\\$\\{|\\}");
		boolean first = true;

		for(int i=1;i<parts.length;i+=2) {
			if(!result.toString().contains(parts[i])) {
				if(first) {
					first = false;
				}
				else {
					result.append(",");
				}
				result.append(parts[i]);
			}
		}
		return(result.toString());
	}
}
