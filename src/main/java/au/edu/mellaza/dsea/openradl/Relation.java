package au.edu.mellaza.dsea.openradl;

import java.util.Set;

/**
 * Binary relation from domain elements D to codomain elements C. One element may relate to many,
 * unless a subtype restricts this.
 */
public interface Relation<D, C> {

    // Mutators ----------------------------------------------------------------

    void clear();

    void remove(Object domElem, Object codElem);

    void removeDomainElem(Object domElem);

    void removeCodomainElem(Object codElem);

    Relation<D,C> clone();

    // Queries -----------------------------------------------------------------

    /** Whether elem is in the domain of the relation */
    boolean domainContains(D elem);

    /** Whether elem is in the codomain of the relation */
    boolean codomainContains(C elem);

    @Override
    String toString();

    /** Relates `from` to `to` */
    void relate(D from, C to);

    /** Tests whether `from` is related to `to` */
    boolean related(D from, C to);

    /** Yields a set of all elements related to `from` */
    Set<C> related(D from);

    /** Yields a set of all elements `from` related; {from|related(from, to)} */
    Set<D> inverseRelated(C to);

    /** The inverse of `this` */
    Relation<C,D> inverse();

    void relateAllCod(D from, Iterable<C> to);

    void relateAllDom(Iterable<D> from, C to);

    /**
     * ParameterisedContractComposite unboxes this result directly as an array index. A relation
     * used there must yield a non-null value for every gate it indexes.
     */
    C singleRelated(D from);

    D singleInverseRelated(C to);

    Set<D> domain();

    Set<C> codomain();

}
