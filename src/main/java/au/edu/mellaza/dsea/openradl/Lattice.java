package au.edu.mellaza.dsea.openradl;

import java.util.Set;

// TODO consider creating an interface that collects safe parameter values into
// a set or something that this interface just accepts. Enforcing homogeneity
// of types to Sets of parameter objects that extend the base interface would be
// an intersection of type pairs at least.

/**
 * Interface that provides mathematical properties for types that can provide
 * lattice structures. Intrinsically, a mathematical lattice will allow the
 * computation of a unique top and bottom value as well as the greatest lower
 * bound, least upper bound over any subset of given lattice values. However, in
 * pracitce many of these operations aren't feasible over infinitely sized
 * lattice/subsets, so the these values must be produced only for a moderate
 * subset of possible values.
 * <p>
 * Partial orders can be bounded by adding in least upper bound and greatest
 * lower bound elements.
 * 
 */
public interface Lattice<A> {

	/**
	 * Determines whether the first parameter is less than or equal to the
	 * second, second parameter, in this lattice.
	 * 
	 * @param a
	 *            the first object
	 * @param b
	 *            the second object
	 * @return if a <= b
	 */
	public boolean lessOrEqual(A a, A b);

	/**
	 * Determines whether the first parameter is greater than or equal to the
	 * second, second parameter, in this lattice.
	 * 
	 * @param a
	 *            the first object
	 * @param b
	 *            the second object
	 * @return if a >= b
	 */
	@Deprecated
	public boolean greaterOrEqual(A a, A b);

	/**
	 * Gets the least upper bound of a collection of element, respecting the
	 * lattice structure. Limited to operate on small subsets of the lattice to
	 * reduce computing time.
	 * 
	 * @param subset
	 *            the subset of the lattice to find the least upper bound for
	 * @return the least upper bound for the subset
	 */
	public A getLeastUpperBound(Set<A> subset);

	/**
	 * Gets the least upper bound of a two elements, respecting the lattice
	 * structure. <code>getLeastUpperBound({a,b}) = getLeastUpperBound(a, b)
	 * </code>.
	 * 
	 * @param a
	 *            the first lattice value to find a common upper bound
	 * @param b
	 *            the second lattice value to find a common upper bound
	 * @return the least elements greater than or equal to both a and b
	 */
	A getLeastUpperBound(A a, A b);

	/**
	 * Gets the bottom of this lattice (an artificially created minimum value).
	 * <p>
	 * If a lattice is considered to be a lower semi-lattice, then some computations
	 * may need to utilise a bottom lattice value distinct form other neighbours of
	 * that bottom lattice value. An example of this, is the guarantees of a
	 * component in GG Theory, not being comparable to its assumptions if they are
	 * drawn from different lattices and using the bottom element to differentiate.
	 * Whilst the guarantee itself may match, the assumptions of one entity may turn
	 * out to be comparable to the assumptions of the other using a mapping function.
	 * <p>
	 * The upshot of this restriction is that if a given lattice is used to store
	 * mappable elements, then the bottom of that lattice cannot be used elsewhere
	 * effectively since all lattices must be partially ordered if they are to be
	 * used, and the transitivity assumes no cycles exist. For example, if
	 * comparisons exist between elements <code>a</code> and <code>b</code> in some
	 * given lattice <code>L</code>, then so must <code>b</code> be a part of the
	 * least upper bound set for <code>a</code> (and <code>a</code> for
	 * <code>b</code>, since they cannot reach the top element <code>T</code> unless
	 * visiting every other element of <code>L</code>.
	 * <p>
	 * In such a case, the mapping function to bridge between lattices should be
	 * partial, that is the function should support partial functionality. For known
	 * abstract and concrete bottom elements <code>BA</code> and <code>BC</code>
	 * respectively, <code>ma2c(BA) = BC</code>
	 * 
	 * @return the bottom of this lattice
	 */
	public A getBot();

	/**
	 * Gets the greatest lower bound of a collection of element, respecting the
	 * lattice structure. Limited to operate on small subsets of the lattice to
	 * reduce computing time.
	 * 
	 * @param subset
	 *            the subset of the lattice to find the greatest lower bound for
	 * @return the greatest lower bound for the subset
	 */
	public A getGreatestLowerBound(Set<A> subset);

	/**
	 * <code>getGreatestLowerBound({a, b}) = getGreatestLowerBound(a, b)</code>
	 */
	public A getGreatestLowerBound(A a, A b);

	/**
	 * Gets the top of this lattice (an artificially created maximum value). For
	 * more details see {@link #getBot()}.
	 * 
	 * @return the top of this lattice
	 */
	public A getTop();

	/**
	 * Traces a lattice element for use in ordering comparisons and tracing. This
	 * allows comparisons to be done against the particular element when its
	 * ordering comparisons have not yet been given in the lattice, including when
	 * called by the <code>getLeastUpperBound(s)</code> or
	 * <code>getGreatestLowerBound(s)</code> methods. It aso enables the lattice to
	 * select whether or not it even cares about a given element.
	 * <p>
	 * For example, if the original lattice was created by considering some sample
	 * instances, then feeding the original instance of the same class to this
	 * method should generate shared service and component instances between a
	 * contract lattice and a domain lattice.
	 * 
	 * @param obj
	 *            the object to trace
	 * @param name
	 *            the name of the method that called this method
	 */
	public void traceElement(A obj, String name);
}
