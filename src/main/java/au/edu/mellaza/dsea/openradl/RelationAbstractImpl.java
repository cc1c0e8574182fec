/*
 * Base for partial Relation implementations in which every method listed here throws
 * IllegalStateException("not implemented"). A subclass overrides just the operations it supports,
 * and any other call fails at run time instead of returning a default. clear has no body here, so
 * every concrete subclass must supply it, and toString comes from Object unless overridden.
 */
package au.edu.mellaza.dsea.openradl;

import java.util.Set;

public abstract class RelationAbstractImpl<D,R> implements Relation<D,R> {

    /**
     * Copying a subclass that does not override clone fails instead of sharing state.
     */
    @Override
    public Relation<D, R> clone() {
        throw new IllegalStateException("not implemented");
    }

    @Override
    public Set<D> domain() {
        throw new IllegalStateException("not implemented");
    }

    @Override
    public boolean domainContains(Object elem) {
        throw new IllegalStateException("not implemented");
    }

    @Override
    public boolean codomainContains(Object elem) {
        throw new IllegalStateException("not implemented");
    }

    @Override
    public Relation<R, D> inverse() {
        throw new IllegalStateException("not implemented");
    }

    @Override
    public Set<D> inverseRelated(R to) {
        throw new IllegalStateException("not implemented");
    }

    @Override
    public Set<R> codomain() {
        throw new IllegalStateException("not implemented");
    }

    @Override
    public void relate(D from, R to) {
        throw new IllegalStateException("not implemented");
    }

    @Override
    public void relateAllCod(D from, Iterable<R> to) {
        throw new IllegalStateException("not implemented");
    }

    @Override
    public void relateAllDom(Iterable<D> from, R to) {
        throw new IllegalStateException("not implemented");
    }

    @Override
    public Set<R> related(D from) {
        throw new IllegalStateException("not implemented");
    }

    @Override
    public boolean related(D from, R to) {
        throw new IllegalStateException("not implemented");
    }

    @Override
    public void remove(Object domElem, Object codElem) {
        throw new IllegalStateException("not implemented");
    }

    @Override
    public void removeCodomainElem(Object codElem) {
        throw new IllegalStateException("not implemented");
    }

    @Override
    public void removeDomainElem(Object domElem) {
        throw new IllegalStateException("not implemented");
    }

    @Override
    public D singleInverseRelated(R to) {
        throw new IllegalStateException("not implemented");
    }

    /**
     * Subclasses that need singleRelated or singleInverseRelated must override them, since both
     * throw here.
     */
    @Override
    public R singleRelated(D from) {
        throw new IllegalStateException("not implemented");
    }

}
