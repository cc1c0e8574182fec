package au.edu.mellaza.dsea.openradl;

/**
 * Abstract helper class for lattice implementations offering basic lattice
 * interface functionality.
 * <p>
 * Implements up/down helpers for dual getters in the lattice, computation of
 * bot/top elements and the traceElement default method. Also implements
 * lessOrEqual as the inverse of the greaterOrEqual computation.
 * 
 * @param <A>
 *            the type of items in this lattice
 * @see Lattice
 */
public abstract class LatticeAbstract<A> implements Lattice<A> {

	@Override
	public A getLeastUpperBound(A a, A b) {
		// If a equals b the set holds one element, so the set form must accept singletons.
		return getLeastUpperBound(CollectionsHelper.set(a, b));
	}

	@Override
	public A getGreatestLowerBound(A a, A b) {
		return getGreatestLowerBound(CollectionsHelper.set(a, b));
	}

	@Override
	public A getBot() {
		// Every element bounds the empty set from above, so its least upper bound is bottom;
		// subclasses must handle an empty set.
		return getLeastUpperBound(CollectionsHelper.set());
	}

	@Override
	public A getTop() {
		// Dual of getBot: the greatest lower bound of the empty set is top.
		return getGreatestLowerBound(CollectionsHelper.set());
	}

	@Override
	public void traceElement(A obj, String name) {
		// NOP
	}

	@Override
	public boolean lessOrEqual(A a, A b) {
		// Subclasses must implement greaterOrEqual themselves, or the two comparisons call each
		// other without end.
		return greaterOrEqual(b, a);
	}

}
