/*
 * Wraps a single Lattice as a product of degree one and passes bottom, top and bound queries
 * straight to it. getFactors returns a new one-element array that holds that lattice.
 */
package au.edu.mellaza.dsea.openradl;

import java.util.Set;

public abstract class AbstractLattice implements LatticeProduct {

    private Lattice l;

    public AbstractLattice(Lattice l) {
        this.l = l;
    }

    public Object getBot() {
        return l.getBot();
    }

    public int getDegree() {
        return 1;
    }

    public Lattice[] getFactors() {
        Lattice[] result = new Lattice[1];
        result[0] = l;
        return result;
    }

    public Object getGreatestLowerBound(Set elements) {
        return l.getGreatestLowerBound(elements);
    }

    public Object getLeastUpperBound(Set elements) {
        return l.getLeastUpperBound(elements);
    }

    public Object getTop() {
        return l.getTop();
    }
}
