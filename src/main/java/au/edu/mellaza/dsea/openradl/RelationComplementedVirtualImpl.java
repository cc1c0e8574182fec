/*
 * Live complement of another relation: related(from, to) holds exactly when source does not relate
 * the pair. Every answer is recomputed from source, and clear empties source itself. All other
 * operations throw, inherited from RelationAbstractImpl.
 */
package au.edu.mellaza.dsea.openradl;

import java.util.HashSet;
import java.util.Set;

public class RelationComplementedVirtualImpl<D, C> extends RelationAbstractImpl<D, C> {

    Relation<D,C> source;

    @Override
    public String toString() {
        return "Complement of: "+source.toString();
    }

    public RelationComplementedVirtualImpl(Relation<D,C> source) {
        this.source = source;
    }

    @Override
    public void clear() {
        source.clear();
    }

    @Override
    public boolean related(D from, C to) {
        return !source.related(from, to);
    }

    @Override
    public Set<C> related(D from) {
        Set<C> result = new HashSet<C>();
        // Candidates come only from source's codomain, so values outside it are never returned,
        // even though related(from, to) holds for them.
        for (C c : source.codomain()) {
            if (this.related(from, c)) {
                result.add(c);
            }
        }
        return result;
    }

}
