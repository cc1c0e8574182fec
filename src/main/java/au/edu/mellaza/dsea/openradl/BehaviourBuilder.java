/*
 * Contract for building a model string from a Ken repository and input text.
 */
package au.edu.mellaza.dsea.openradl;

import au.edu.mellaza.dsea.openradl.ADNs.Ken;

public interface BehaviourBuilder {

    String buildModel(Ken repository, String inputForYmmsl) throws Exception;
}
