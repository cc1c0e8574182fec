/*
 * Presents the union of several sets as a read-only Set view that copies nothing when built, so
 * later changes to the underlying sets show through. contains and isEmpty ask the underlying sets
 * directly, while iteration and size merge everything into a fresh HashSet on each call. Every
 * mutating method and both toArray methods throw IllegalStateException.
 */
package au.edu.mellaza.dsea.openradl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class LazySetUnion<T> implements Set<T> {

	private Iterable<Set<T>> allSets;
	
	public LazySetUnion(Iterable<Set<T>> allSets) {
		this.allSets = allSets;
	}

	public LazySetUnion(Set<T> s1, Set<T> s2) {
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
			if (s.contains(o)) {
				return true;
			}
		}
		return false;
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
		for (Set<T> s : this.allSets) {
			if (!s.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	List<T> elems = null;
	
	@Override
	public Iterator<T> iterator() {
		Set<T> result = this.force();
		return result.iterator();
	}

	/**
	 * Adds every element of every set to one HashSet, so shared elements count once, e.g. {1,2}
	 * and {2,3} give size 3.
	 */
	private Set<T> force() {
		Set<T> result = new HashSet<T>();
		for (Set<T> s : this.allSets) {
			for (T e : s) {
				result.add(e);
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
