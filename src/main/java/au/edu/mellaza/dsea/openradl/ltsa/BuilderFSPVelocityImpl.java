/*
 * Builds FSP model text from a tree of Kens. buildModel rejects a null Ken and starts processKen
 * at the root with an empty namespace. processKen works depth-first and emits every sub-Ken's text
 * before the composite's own. For a composite it writes a parallel composition of labelled
 * sub-Kens, a relabelling list from its connectors and a hiding list of its own gates. Every Ken's
 * "fsp" behaviours are then appended after evaluation as Velocity templates. All pieces are
 * concatenated in visiting order into one string.
 */
package au.edu.mellaza.dsea.openradl.ltsa;

import au.edu.mellaza.dsea.openradl.ADNs.Behaviour;
import au.edu.mellaza.dsea.openradl.ADNs.Binding;
import au.edu.mellaza.dsea.openradl.ADNs.GateP;
import au.edu.mellaza.dsea.openradl.ADNs.GateR;
import au.edu.mellaza.dsea.openradl.ADNs.Ken;
import au.edu.mellaza.dsea.openradl.ADNs.KenComposite;
import au.edu.mellaza.dsea.openradl.ExecutableRunner;

import java.io.StringWriter;
import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

public class BuilderFSPVelocityImpl implements BuilderFSP {

	
	
	private Logger log = Logger.getLogger(getClass().getName());

	
	
	@Override
	public String buildModel(Ken ken, String namespace) throws Exception {
		log.debug("start!");
		StringBuffer result = new StringBuffer();
		String msg = null;
		
		if (ken == null){
			msg = "build LTSA model failed: invalid ken[null]";
			log.error(msg);
			throw new Exception(msg);
		}
		
		// The root is processed with an empty namespace, so its direct sub-Kens receive just the
		// root's name as namespace.
		result.append(processKen(ken,""));
		
		log.debug("finished!");
		return result.toString();
	}

	private String processKen(Ken ken, String namespace){
		log.debug("start - ken["+ken.getName()+"]");
		StringBuffer result = new StringBuffer();
		
		// first build sub processes, then the composite process
		if (ken instanceof KenComposite){
			KenComposite composite = (KenComposite) ken;
			// Each sub-Ken's namespace is the parent namespace, then "_", then this Ken's name;
			// for example, children of "Srv" under root "Sys" get "Sys_Srv".
			for (Ken subken : composite.getSubKens()){
				StringBuffer subNamespace = new StringBuffer(namespace);
				if (subNamespace.length() > 0){
					subNamespace.append(PROCESS_NAME_DELIMITER);
				}
				subNamespace.append(ken.getName());
				result.append(processKen(subken, subNamespace.toString()));
			}
			
			StringBuffer composition = new StringBuffer(COMMENT_START+SPACE+composite.getName()+SPACE+"composite process"+SPACE+COMMENT_END+ExecutableRunner.PARAM_NEWLINE);
			composition.append(OPERATOR_COMPOSITION+composite.getName()+COMPOSITION_START);
			boolean first = true;
			for (Ken subken : composite.getSubKens()){
				if (first){
					first = false;
				}else{
					composition.append(" "+OPERATOR_COMPOSITION+" ");
				}
				// Each sub-Ken is labelled with its lowercased name, as in "client:Client", so its
				// actions appear as "client.x" inside the composite.
				composition.append(subken.getName().toLowerCase()+OPERATOR_LABELLING+subken.getName());
			}
			composition.append(COMPOSITION_END+ExecutableRunner.PARAM_NEWLINE);
			
			// relabel actions of subkens
			// get relabelling list
			SortedSet<String> items = new TreeSet<String>();
			// The TreeSet keeps relabel items sorted and drops duplicates produced by repeated
			// bindings.
			for (Binding binding : composite.getConnectors()){
				// Bindings lacking either end are skipped rather than failing the build.
				if (binding == null || binding.getSource() == null || binding.getTarget() == null)continue;
				
				StringBuffer item = new StringBuffer();
				String source = binding.getSource().getName();
				String target = binding.getTarget().getName();
				String sourceKen = binding.getSource().getKen().getName().toLowerCase();
				String targetKen = binding.getTarget().getKen().getName().toLowerCase();
				
				log.debug("relabel binding for ken["+ken.getName()+"]: "+
						"source["+source+"] source ken["+sourceKen+"] target["+target+"] target ken["+targetKen+"]");
				
				// When only the target end belongs to this composite, the ends are swapped so the
				// composite's own gate becomes the new name. For example, a binding from
				// client.call to the composite's gate req yields "req/client.call".
				if (targetKen.equals(ken.getName().toLowerCase()) && !sourceKen.equals(ken.getName().toLowerCase())){
					// swap source and target
					String temp = source;
					source = target;
					target = temp;
					temp = sourceKen;
					sourceKen = targetKen;
					targetKen = temp;
				}

				// The composite's own end gets no prefix; a sub-Ken end is prefixed with the
				// lowercased Ken name and "." to match the labels above.
				if (!sourceKen.equals(ken.getName().toLowerCase())){
					item.append(sourceKen+PROCESS_END);
				}
				item.append(source);
				item.append(OPERATOR_RELABELLING);
				if (!targetKen.equals(ken.getName().toLowerCase())){
					item.append(targetKen+PROCESS_END);
				}
				item.append(target);
				items.add(item.toString());
			}
			
			// debug..
			for (String item : items){
				log.debug("item = "+item);
			}
			
			
			// build relabelling list
			if (!items.isEmpty()){
				// Emits "/{", then one indented item per line with " ," between items, then "}" on
				// its own line.
				composition.append(OPERATOR_RELABELLING+ACTION_LIST_START+ExecutableRunner.PARAM_NEWLINE);
				first = true;
				for (String item : items){
					if (!first){
						composition.append(" "+ACTION_LIST_DELIMITER+ExecutableRunner.PARAM_NEWLINE);
					}
					first = false;
					composition.append(TAB+item);
				}
				composition.append(ExecutableRunner.PARAM_NEWLINE+ACTION_LIST_END+ExecutableRunner.PARAM_NEWLINE);
			}
			// hiding
			// prepare set of hidden elements
			items = new TreeSet<String>();
			// The hiding list holds the names of the composite's own P and R gates, sorted, with
			// duplicates merged; under FSP's "@" operator only these names stay visible.
			for (GateP gate : composite.getPGates()){
				items.add(gate.getName());
			}
			for (GateR gate : composite.getRGates()){
				items.add(gate.getName());
			}
			
			// generate hiding list
			if (!items.isEmpty()){
				composition.append(OPERATOR_HIDING+ACTION_LIST_START+ExecutableRunner.PARAM_NEWLINE);
				first = true;
				for (String item : items){
					if (!first){
						composition.append(" "+ACTION_LIST_DELIMITER+ExecutableRunner.PARAM_NEWLINE);
					}
					first = false;
					composition.append(TAB+item);
				}
				composition.append(ExecutableRunner.PARAM_NEWLINE+ACTION_LIST_END+ExecutableRunner.PARAM_NEWLINE);
			}
			
			// The composite definition is closed with "." and no trailing newline.
			result.append(composition+PROCESS_END);
			
		}
		
		// handle behaviour definitions
		Collection<Behaviour> behaviours = ken.getBehaviours("fsp");
		// Leaf Kens reach only this loop; each evaluated behaviour is followed by a newline, and a
		// composite's behaviours come after its composition.
		for (Behaviour behaviour : behaviours){
			result.append(processBehaviour(ken, namespace, behaviour)+ExecutableRunner.PARAM_NEWLINE);
		}
		
		log.debug("end - ken["+ken.getName()+"]");
		return result.toString();
	}
	
	
	/**
	 * The behaviour text is evaluated as a Velocity template with $ken and $namespace. A template
	 * error is logged and rethrown as a RuntimeException.
	 */
	private String processBehaviour(Ken ken, String namespace, Behaviour behaviour){
		log.debug("start behaviour["+behaviour.getText()+"]");
		StringWriter out = new StringWriter();

		VelocityContext context = new VelocityContext();
		context.put("ken", ken);
		context.put("namespace", namespace);
		try{
			// "logtag" is the template name Velocity reports in its log and error messages.
			Velocity.evaluate(context, out, "logtag", behaviour.getText());
		}catch(Exception ex){
			log.error("evaluate behaviour for ken["+ken.getName()+"] failed with: ["+ex.getClass().getName()+"] "+ex.getMessage());
			// Wrapped unchecked, so processKen needs no throws clause; the failure still escapes
			// from buildModel.
			throw new RuntimeException("evaluate behaviour for ken["+ken.getName()+"] failed", ex);
		}
		log.debug("end - result["+out.toString()+"]");
		
		return out.toString();

	}
}
