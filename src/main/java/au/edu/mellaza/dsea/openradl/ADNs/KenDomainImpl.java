/*
 * A composite ken that carries an assembly type plus an optional size, value set and label, all
 * held as plain stored fields.
 */
package au.edu.mellaza.dsea.openradl.ADNs;

import java.util.Set;

public class KenDomainImpl extends KenCompositeImpl implements KenDomain {
	
	private String type = null;

	private Integer size = null;

	private Set<String> values = null;

	private String label = null;

	public KenDomainImpl(String name, String type) {
		// The type is stored as given; size, values and label stay null until their setters are
		// called.
		super(name);
		this.type = type;
	}

	@Override
	public String getAssemblyType() {
		return this.type;
	}

	@Override
	public Set<String> getValues() {
		return this.values;
	}

	@Override
	public Integer getSize() {
		return this.size;
	}

	@Override
	public void setValues(Set<String> values) {
		this.values = values;
	}

	@Override
	public void setSize(Integer size) {
		this.size = size;
	}
	
	@Override
	public String getLabel() {
		return this.label;
	}

	@Override
	public void setLabel(String label) {
		this.label = label;
	}
}
