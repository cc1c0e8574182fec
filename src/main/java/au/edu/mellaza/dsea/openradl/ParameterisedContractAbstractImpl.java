/*
 * Abstract base for a Galois contract between an R-side lattice (dom) and a P-side lattice (cod).
 * getSPost and getWPre first raise their argument to at least the configured limit, using the
 * least upper bound in the matching lattice. They then hand the result to the subclass's getP_real
 * or getR_real. Each limit is optional, and a null limit passes the value through unchanged.
 */
package au.edu.mellaza.dsea.openradl;

public abstract class ParameterisedContractAbstractImpl implements GaloisContract {

    private Lattice dom;
    private Lattice cod;
    private Object pLimit = null;
    private Object rLimit = null;

    /**
     * Both lattices are required and a null one raises IllegalStateException at once, while either
     * limit may be null, which turns off restriction on that side.
     */
    public ParameterisedContractAbstractImpl(Lattice dom, Lattice cod,  Object pLimit, Object rLimit) {
        if (dom == null) {
            throw new IllegalStateException("dom==null");
        }
        if (cod == null) {
            throw new IllegalStateException("cod==null");
        }
        this.dom = dom;
        this.cod = cod;
        this.pLimit = pLimit;
        this.rLimit = rLimit;
    }

    public ParameterisedContractAbstractImpl(Lattice dom, Lattice cod) {
        this(dom, cod, null, null);
    }

    @Override
    public Object getSPost(Object pre) {
        return getP_limited(pre);
    }

    @Override
    public Object getWPre(Object post) {
        return getR_limited(post);
    }

    public abstract Object getP_real(Object rValue);

    public abstract Object getR_real(Object pValue);

    // The limits are applied here before the ..._real methods are called,
    // hence subclasses of this class do not have to enforce them.
    @Override
    public Object restrictRside(Object pre) {
        System.out.println("restrictRside "+cod);
        Object result = null;
        if (rLimit == null) {
            result = pre;
        } else {
            // Joining with rLimit makes the value passed on at least rLimit in dom, e.g. with
            // limit L the R value v becomes v ⊔ L.
            result = dom.getLeastUpperBound(pre, rLimit);
        }
        System.out.println("restrictRside "+cod+" done");
        return result;
    }

    @Override
    public Object restrictPside(Object post) {
        System.out.println("restrictPside "+cod);
        Object result = null;
        if (pLimit == null) {
            result = post;
        } else {
            // Same rule on the P side, joining in cod with pLimit.
            result = cod.getLeastUpperBound(post, pLimit);
        }
        System.out.println("restrictPside "+cod+" done");
        return result;
    }

    /**
     * Strongest-postcondition path: restrict on the R side, then compute the P value from the
     * restricted one.
     */
    public Object getP_limited(Object pre) {
        Object limited = restrictRside(pre);
        return getP_real(limited);
    }

    public Object getR_limited(Object post) {
        Object limited = restrictPside(post);
        return getR_real(limited);
    }

    @Override
    public Object getPlimit() {
        return pLimit;
    }

    @Override
    public Object getRlimit() {
        return rLimit;
    }

    @Override
    public Lattice getRDom() { return dom; }

    @Override
    public Lattice getPDom() { return cod; }

}
