package au.edu.mellaza.dsea.openradl;

/**
 * Base Interface for Galois contracts. This interface specifies many of the
 * abstract members that the symbols defined in Assume-Guarantee Contract Theory
 * (AG theory) require.
 * 
 */
public interface GaloisContract {

	/**
	 * Conditions are untyped Object, so implementations must cast them to the element type of the
	 * matching lattice.
	 */
	public Object getSPost(Object postCondition);

	public Object getWPre(Object preCondition);

	/**
	 * Returned as a raw Lattice, so element types are not checked by the compiler.
	 */
	public Lattice getPDom();

	public Lattice getRDom();

	/**
	 * The element in the guarantee lattice P which is forced to be less than or
	 * equal to (weaker than) the restricted P-side of the contract in order to
	 * satisfy the Galois connection.  Also known as the 'savings formula', which allows
	 * us to consider 'saved' promises as well as the restricted P condition.  In practical
	 * terms this function allows the adjustment of adapted contracts in order to make 
	 * concessions, such as allowing components to respond 'busy' or with an error message, without violating
	 * the contract.
	 */
	public Object getPlimit();

	public Object getRlimit();

	public Object restrictRside(Object r);

	public Object restrictPside(Object p);

}
