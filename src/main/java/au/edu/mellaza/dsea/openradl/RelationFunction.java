/*
 * Relation subtype with no methods of its own, implemented by RelationFunctionalHashMapImpl, which
 * rejects a second image.
 */
package au.edu.mellaza.dsea.openradl;

public interface RelationFunction<D, C> extends Relation<D,C> {

}
