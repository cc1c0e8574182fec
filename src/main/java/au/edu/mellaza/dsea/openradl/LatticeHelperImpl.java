package au.edu.mellaza.dsea.openradl;

import java.util.Set;

/**
 * LatticeBounded is an inner class, so it needs an enclosing instance: new LatticeHelperImpl().new
 * LatticeBounded<>(...).
 */
public class LatticeHelperImpl {
	/**
	 * A decorator class that turns any lattice into a lattice with arbitrary
	 * artificially created final bot and top elements.
	 * <p>
	 * Note that this class only defines extensions to handle <code>getBot()</code>
	 * and <code>getTop()</code> directly with untouched functionality for other
	 * elements.
	 * 
	 * @param <A>
	 *            the type of elements of the decorated lattice
	 * 
	 * @see LatticeAbstract
	 */
	public class LatticeBounded<A> implements Lattice<A> {

		A bot, top;
		Lattice<A> oldLattice;

		/**
		 * Constructs a new bounded lattice decorator.
		 * 
		 * @param oldLattice
		 *            the lattice to decorate
		 * @param newBot
		 *            the bottom element to use
		 * @param newTop
		 *            the top element to use
		 */
		public LatticeBounded(Lattice<A> oldLattice, A newBot, A newTop) {
			this.bot = newBot;
			this.top = newTop;
			this.oldLattice = oldLattice;
		}

		/**
		 * Only bot and top are replaced; bounds over an empty set still come from the old lattice
		 * and may differ from these values.
		 */
		@Override
		public A getBot() {
			return bot;
		}

		@Override
		public A getGreatestLowerBound(Set<A> subset) {
			return oldLattice.getGreatestLowerBound(subset);
		}

		@Override
		public A getGreatestLowerBound(A a, A b) {
			return oldLattice.getGreatestLowerBound(a, b);
		}

		@Override
		public A getLeastUpperBound(Set<A> subset) {
			return oldLattice.getLeastUpperBound(subset);
		}

		@Override
		public A getLeastUpperBound(A a, A b) {
			return oldLattice.getLeastUpperBound(a, b);
		}

		@Override
		public A getTop() {
			return top;
		}

		/**
		 * Comparisons delegate unchanged, so the new bot and top are ordered against other
		 * elements only as the old lattice orders them.
		 */
		@Override
		public boolean greaterOrEqual(A a, A b) {
			return oldLattice.greaterOrEqual(a, b);
		}

		@Override
		public boolean lessOrEqual(A a, A b) {
			return oldLattice.lessOrEqual(a, b);
		}

		@Override
		public void traceElement(A obj, String name) {
			oldLattice.traceElement(obj, name);
		}

	}

	// TODO add product lattice decorator that turns arrays of opaque objects into
	// product lattice semantics

}
