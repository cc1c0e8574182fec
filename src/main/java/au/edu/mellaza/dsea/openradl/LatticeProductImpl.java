package au.edu.mellaza.dsea.openradl;

import java.util.ArrayList;
import java.util.Set;

/**
 * Basic Untyped array compoiste system to handling lattices that consist of two
 * or more smaller lattices laid on each other by using a parallel array of
 * lattices and elements from those factor lattices.
 * <p>
 * The semantics of a comparison in a Product Lattice are: <code>
 * a &le; b &rArr; &forall; i &isin; 1 .. degree (a[i] &le; b[i])
 * </code>
 * 
 */
public class LatticeProductImpl extends LatticeAbstract implements Lattice, LatticeProduct {

	private int degree;
	private Lattice[] factors;
	private Object[] bot;
	private Object[] top;

	/**
	 * Makes a shallow copy of the first <code>degree</code> entries of an element.
	 */
	public Object[] copyElement(Object[] elements) {
		// Elements shorter than degree throw ArrayIndexOutOfBoundsException; longer ones are
		// truncated.
		Object[] result = new Object[degree];
		for (int i = 0; i < degree; i++) {
			result[i] = elements[i];
		}
		return result;
	}

	@Override
	public int getDegree() {
		return degree;
	}

	@Override
	public Lattice[] getFactors() {
		return factors;
	}

	public LatticeProductImpl(ArrayList<Lattice> gateLattices) {
		// Degree 0 gives empty bot and top, and every comparison returns true.
		degree = gateLattices.size();
		factors = new Lattice[degree];
		int count = 0;
		for (Lattice l : gateLattices) {
			if (l == null) {
				// A null factor is rejected before any bound is computed from it.
				throw new IllegalStateException();
			}
			factors[count] = l;
			count++;
		}
		bot = new Object[degree];
		for (int i = 0; i < degree; i++) {
			bot[i] = factors[i].getBot();
		}
		top = new Object[degree];
		for (int i = 0; i < degree; i++) {
			top[i] = factors[i].getTop();
		}
	}

	/**
	 * Returns the stored array itself; the bound methods copy it before writing.
	 */
	public Object getBot() {
		return bot;
	}

	@Override
	public boolean greaterOrEqual(Object a, Object b) {
		// Throws ClassCastException unless both arguments are Object[].
		return greaterOrEqual((Object[]) a, (Object[]) b);
	}

	/**
	 * Compares two elements factor by factor; true only if every factor is
	 * greater or equal.
	 */
	public boolean greaterOrEqual(Object[] aElements, Object[] bElements) {
		for (int i = 0; i < degree; i++) {
			if (!factors[i].greaterOrEqual(aElements[i], bElements[i])) {
				return false;
			}
		}
		return true;
	}


	@Override
	public Object getGreatestLowerBound(Set arg0) {
		// Starts from top and folds each element in per factor, e.g. {[a1,b1],[a2,b2]} gives
		// [glb(a1,a2), glb(b1,b2)]; an empty set yields a copy of top.
		Object[] result = copyElement(top);
		for (Object o : arg0) {
			Object[] elements = (Object[]) o;
			for (int i = 0; i < degree; i++) {
				result[i] = factors[i].getGreatestLowerBound(CollectionsHelper.set(result[i], elements[i]));
			}
		}
		return result;
	}

	@Override
	public Object getLeastUpperBound(Set arg0) {
		// Starts from bot; an empty set yields a copy of bot.
		Object[] result = copyElement(bot);
		for (Object o : arg0) {
			Object[] elements = (Object[]) o;
			for (int j = 0; j < degree; j++) {
				result[j] = factors[j].getLeastUpperBound(result[j], elements[j]);
			}
		}
		return result;
	}

	@Override
	public Object getTop() {
		return top;
	}

	/**
	 * Each factor traces only its own component of the element.
	 */
	public void traceElement(Object obj, String n) {
		Object[] elements = (Object[]) obj;
		for (int i = 0; i < degree; i++) {
			factors[i].traceElement(elements[i], n);
		}
	}

}
