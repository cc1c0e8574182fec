/*
 * Static utilities for building, copying and comparing collections and for picking elements from
 * them. It also holds comparators for lists and pairs, and a read-only set view of a universe
 * minus an excluded set. The comparators work position by position, using a wrapped comparator or
 * Comparable at each step. Helpers that need a non-empty or single-element argument throw
 * IllegalStateException or AssertionError instead of returning null.
 */
package au.edu.mellaza.dsea.openradl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class CollectionsHelper {

    /**
     * Orders lists lexicographically, using the wrapped comparator for the elements; a list that
     * is a prefix of the other sorts first.
     */
    public static class ListComparator implements Comparator<List> {

        private Comparator c;

        public ListComparator(Comparator c) {
            this.c = c;
        }

        public int compare(List arg0, List arg1) {
            int result = compareInternal(arg0, arg1, 0);
            return result;
        }

        /**
         * Recurses one position at a time from pos, so the depth grows with the length of the
         * equal common prefix. For example, [1,2] against [1,2,3] matches at 0 and 1, the first
         * list then ends at 2, and the result is -1.
         */
        public int compareInternal(List list1, List list2, int pos) {
            boolean p0end = list1.size() - 1 < pos;
            boolean p1end = list2.size() - 1 < pos;
            if (p0end && p1end) {
                return 0;
            } else if (p0end) {
                return -1;
            } else if (p1end) {
                return 1;
            } else {
                Object p0v = list1.get(pos);
                Object p1v = list2.get(pos);
                int vc = c.compare(p0v, p1v);
                if (vc == 0) {
                    return compareInternal(list1, list2, pos + 1);
                } else {
                    return vc;
                }
            }
        }
    }

    /**
     * Orders pairs lexicographically: by v1 and then v2 when order12 is true, and by v2 and then
     * v1 otherwise. With order12, (1,5) comes before (2,0) and (1,3) comes before (1,5).
     */
    private static class PairComparator implements Comparator<Pair<Comparable, Comparable>> {

        boolean order12 = false;

        public PairComparator(boolean order12) {
            super();
            this.order12 = order12;
        }

        public int compare(Pair<Comparable, Comparable> arg0, Pair<Comparable, Comparable> arg1) {
            int result = compareInternal(arg0, arg1);
            return result;
        }

        public int compareInternal(Pair<Comparable, Comparable> pair1, Pair<Comparable, Comparable> pair2) {
            // Zero comes when both values are identical references or compare equal.
            if ((pair1.v1 == pair2.v1 || pair1.v1.compareTo(pair2.v1) == 0)
                    && (pair1.v2 == pair2.v2 || pair1.v2.compareTo(pair2.v2) == 0))
                return 0;
            if (order12) {
                if (pair1.v1.compareTo(pair2.v1) >= 0) {
                    if (pair1.v1.compareTo(pair2.v1) == 0 && pair1.v2.compareTo(pair2.v2) < 0) {
                        return -1;
                    }
                    return 1;
                }
                return -1;
            } else {
                if (pair1.v2.compareTo(pair2.v2) >= 0) {
                    if (pair1.v2.compareTo(pair2.v2) == 0 && pair1.v1.compareTo(pair2.v1) < 0) {
                        return -1;
                    }
                    return 1;
                }
                return -1;
            }

        }

    }

    static Logger logger = Logger.getLogger(CollectionsHelper.class);

    public static <T> List<T> list(T... elems) {
        List<T> ts = new ArrayList<T>();
        for (T t : elems) {
            ts.add(t);
        }
        return ts;
    }

    public static <T> Set<T> set(T... elems) {
        Set<T> ts = new HashSet<T>();
        for (T t : elems) {
            ts.add(t);
        }
        return ts;
    }

    /**
     * Returns the only element. It throws IllegalStateException on a null argument, on an empty
     * one, or as soon as a second element appears, and the message names the first two elements.
     */
    public static <T> T sole(Iterable<T> s) {
        if (s == null) {
            throw new IllegalStateException();
        }
        T result = null;
        boolean empty = true;
        for (T o : s) {
            if (empty) {
                result = o;
                empty = false;
            } else {
                throw new IllegalStateException("too many elements in " + s + " including " + result
                        + " and " + o);
            }
        }
        if (empty)
            throw new IllegalStateException("no elements in " + s);
        else
            return result;
    }

    /**
     * Returns the first element the iterator yields, so the pick follows the iteration order and
     * is not random; an empty argument throws AssertionError.
     */
    public static <T> T arb(Iterable<T> s) {
        return getArbitraryElement(s);
    }

    static public <T> T getArbitraryElement(Iterable<T> s) {
        return getArbitraryElement_fast(s);
    }

    static public <T> T getArbitraryElement_fast(Iterable<T> s) {
        Iterator<T> iterator = s.iterator();
        if (iterator.hasNext()) {
            T o = iterator.next();
            return o;
        } else {
            throw new AssertionError("Argument is empty");
        }
    }

    /**
     * Counts the elements, then picks a uniformly random position and walks to it. With three
     * elements, ind falls in 0 to 2 and the element at that position is returned on the first
     * pass.
     */
    static public <T> T getArbitraryElement_debug(Iterable<T> s) {
        int size = 0;
        for (T o : s) {
            size++;
        }
        if (size == 0) {
            throw new AssertionError("Argument is empty");
        } else {
            int ind = (int) (Math.random() * size) % size;
            while (true) {
                for (T o : s) {
                    if (ind == 0) {
                        return o;
                    } else {
                        ind--;
                    }
                }
            }
        }
    }

    /**
     * Copies ground into a list and removes every element that is also in s. The result keeps
     * ground's iteration order, and s need not be a subset of ground.
     */
    public static <T> Iterable<T> complement(Collection<T> s, Set<T> ground) {
        List<T> result = new ArrayList<T>(ground);
        result.removeAll(s);
        return result;
    }

    /**
     * Read-only view of universe minus compl: contains checks both sets on every call, and every
     * mutator throws IllegalStateException.
     */
    static public class LazySetComplement<T> implements Set<T> {

        private Set<T> universe;

        private Set<T> compl;

        public LazySetComplement(Set<T> compl, Set<T> universe) {
            super();
            this.universe = universe;
            this.compl = compl;
        }

        public boolean add(T arg0) {
            throw new IllegalStateException("not implemented");
        }

        public boolean addAll(Collection<? extends T> arg0) {
            throw new IllegalStateException("not implemented");
        }

        public void clear() {
            throw new IllegalStateException("not implemented");
        }

        public boolean contains(Object arg0) {
            if (universe.contains(arg0) && !compl.contains(arg0)) {
                return true;
            } else {
                return false;
            }
        }

        public boolean containsAll(Collection<?> arg0) {
            for (Object e : arg0) {
                if (!contains(e)) {
                    return false;
                }
            }
            return true;
        }

        public boolean isEmpty() {
            return universe.equals(compl);
        }

        /**
         * Filled on the first iterator call and reused after that, so later changes to universe or
         * compl show up in contains but not in iteration.
         */
        List<T> elems = null;

        public Iterator<T> iterator() {
            if (elems == null) {
                elems = new ArrayList<T>();
                for (T e : universe) {
                    if (!compl.contains(e))
                        elems.add(e);
                }
            }
            return elems.iterator();
        }

        public boolean remove(Object arg0) {
            throw new IllegalStateException("not implemented");
        }

        public boolean removeAll(Collection<?> arg0) {
            throw new IllegalStateException("not implemented");
        }

        public boolean retainAll(Collection<?> arg0) {
            throw new IllegalStateException("not implemented");
        }

        public int size() {
            // The count is exact only when every element of compl is in universe; for example,
            // universe {a,b,c} with compl {c} gives 2.
            return universe.size() - compl.size();
        }

        public Object[] toArray() {
            throw new IllegalStateException("not implemented");
        }

        public <T> T[] toArray(T[] arg0) {
            throw new IllegalStateException("not implemented");
        }

    }

    /**
     * Makes a shallow copy into a new HashMap and throws IllegalStateException on the first null
     * key or null value it meets.
     */
    public static <A, B> HashMap<A, B> mapCopy(Map<A, B> m) {
        HashMap<A, B> result = new HashMap<A, B>();
        for (A o : m.keySet()) {
            if (o == null) {
                throw new IllegalStateException();
            } else {
                B v = m.get(o);
                if (v == null) {
                    throw new IllegalStateException();
                } else {
                    result.put(o, v);
                }
            }
        }
        return result;
    }

    public static <A> List<A> listCopy(List<A> list) {
        List<A> result = new ArrayList<A>();
        for (A o : list) {
            result.add(o);
        }
        return result;
    }

    /**
     * Equal sizes plus every element of s0 being in s1 is enough, because sets hold no duplicates;
     * {1,2} and {2,1} therefore compare equal.
     */
    public static <A> boolean setEquals(Set<A> s0, Set<A> s1) {
        if (s0.size() != s1.size()) {
            return false;
        } else {
            for (A a0 : s0) {
                if (!s1.contains(a0)) {
                    return false;
                }
            }
            return true;
        }
    }

}
