/*
 * Injective hash-map relation whose relate also refuses a second, different image for a domain
 * element, so each element maps to at most one value.
 */
package au.edu.mellaza.dsea.openradl;

public class RelationBijectiveHashMapImpl<D, C> extends RelationInjectiveHashMapImpl<D, C> implements RelationBijective<D, C> {

        @Override
        public void relate(D from, C to) {
            // Repeating a→1 is allowed and delegated, but a→2 after a→1 throws before the base map
            // is changed.
            if (domainContains(from) && !singleRelated(from).equals(to)) {
                C oldTo = singleRelated(from);
                throw new IllegalStateException("relation element to be added is not a (partial) function ("
                        + ASTHelper.abbr(from) + " " + from + "->  " + ASTHelper.abbr(oldTo) + " " + oldTo +"!=" + ASTHelper.abbr(to) + " " + to + ")");
            }
            super.relate(from, to);
        }
}
