/*
 * Presents the intersection of several sets as a read-only Set view that copies nothing when
 * built, so later changes to the underlying sets show through. Membership tests ask every
 * underlying set on each call, while iteration, size and isEmpty build a fresh HashSet each time.
 * Every mutating method and both toArray methods throw IllegalStateException.
 */
package au.edu.mellaza.dsea.openradl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class LazySetIntersection<T> implements Set<T> {

	private Iterable<Set<T>> allSets;

	public LazySetIntersection(Iterable<Set<T>> allSets) {
		this.allSets = allSets;
	}

	public LazySetIntersection(Set<T> s1, Set<T> s2) {
		ArrayList<Set<T>> sets = new ArrayList<Set<T>>();
		sets.add(s1);
		sets.add(s2);
		this.allSets = sets;
	}

	@Override
	public boolean add(T arg0) {
		throw new IllegalStateException("not implemented");
	}

	@Override
	public boolean addAll(Collection<? extends T> c) {
		throw new IllegalStateException("not implemented");
	}

	@Override
	public void clear() {
		throw new IllegalStateException("not implemented");
	}

	@Override
	public boolean contains(Object o) {
		for (Set<T> s : this.allSets) {
			if (!s.contains(o)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		for (Object e : c) {
			if (!this.contains(e)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isEmpty() {
		// the intersection may be empty even when every single set is not
		return this.force().isEmpty();
	}

	List<T> elems = null;

	@Override
	public Iterator<T> iterator() {
		return this.force().iterator();
	}

	/**
	 * Copies the first set, then narrows it with retainAll for each later set, e.g. {1,2,3},
	 * {2,3,4}, {3,5} gives {2,3} and then {3}; with no sets the result is empty.
	 */
	private Set<T> force() {
		Set<T> result = new HashSet<T>();
		boolean first = true;
		for (Set<T> s : this.allSets) {
			if (first) {
				for (T e : s) {
					result.add(e);
				}
				first = false;
			} else {
				result.retainAll(s);
			}
		}
		return result;
	}

	@Override
	public boolean remove(Object o) {
		throw new IllegalStateException("not implemented");
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		throw new IllegalStateException("not implemented");
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		throw new IllegalStateException("not implemented");
	}

	@Override
	public int size() {
		return this.force().size();
	}

	@Override
	public Object[] toArray() {
		throw new IllegalStateException("not implemented");
	}

	@Override
	public <T> T[] toArray(T[] a) {
		throw new IllegalStateException("not implemented");
	}

}
