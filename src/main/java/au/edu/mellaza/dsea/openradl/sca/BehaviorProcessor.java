package au.edu.mellaza.dsea.openradl.sca;

import au.edu.mellaza.dsea.openradl.ADNs.Ken;

import org.jdom.Element;

/**
 * Implementations are chosen by behavior type in BehaviorProcessorFactory, and a failure is
 * reported by throwing.
 */
public interface BehaviorProcessor {
	//reads the behaviour information for the passed Ken
	public void processBehavior(Ken ken, Element behaviorElement, String contribFolder) throws Exception;
}
