package au.edu.mellaza.dsea.openradl;

/*
 * an injective relation is a relation that maps no two elements to the same image
 */
public class RelationInjectiveHashMapImpl<D,C> extends RelationHashMapImpl<D, C> implements RelationInjective<D, C> {
	@Override
	public void relate(D from, C to) {
		// A codomain element may have one preimage only. Re-adding the same pair is allowed, and a
		// different source is rejected.
		if (codomainContains(to) && !singleInverseRelated(to).equals(from)) {
			D oldFrom = singleInverseRelated(to);
			throw new IllegalStateException(
					"relation element to be added violates injection property (" + 
					ASTHelper.abbr(from) +" "+from+" != " + ASTHelper.abbr(oldFrom) + " " + oldFrom + " -> " +
					ASTHelper.abbr(to)+" "+to+")");
		}
		super.relate(from, to);
	}
}
