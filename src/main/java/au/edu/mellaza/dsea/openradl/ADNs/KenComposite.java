/*
 * Extends a ken with child kens and connector bindings, which can be set as whole sets or added
 * one at a time.
 */
package au.edu.mellaza.dsea.openradl.ADNs;

import java.util.Set;

public interface KenComposite extends Ken {

	public void setSubKens(Set<Ken> subKens);

	public void setConnectors(Set<Binding> connectors);

	public Set<Ken> getSubKens();

	public Set<Binding> getConnectors();

	public void addSubKen(Ken subKen);

	public void addConnector(Binding connector);
}
