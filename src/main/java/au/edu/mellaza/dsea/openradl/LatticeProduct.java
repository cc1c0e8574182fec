package au.edu.mellaza.dsea.openradl;

import java.util.Set;

/**
 * Interface for definition of product lattices - lattices that consist of the
 * elements of the cartesian product of other lattices.
 * 
 */
public interface LatticeProduct extends Lattice {

	/**
	 * Gets the degree of this object - and hence the expected length of arrays
	 * used by this object in all operations.
	 * 
	 * @return the degree
	 */
	public int getDegree();

	/**
	 * Array length equals getDegree; position i of every element belongs to factor i.
	 */
	public Lattice[] getFactors();

	public Object getBot();

	public Object getGreatestLowerBound(Set arg0);

	public Object getLeastUpperBound(Set arg0);

	public Object getTop();

}
