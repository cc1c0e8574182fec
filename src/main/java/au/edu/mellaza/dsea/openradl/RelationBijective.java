/*
 * Relation that is both a function and injective, adding no methods of its own.
 */
package au.edu.mellaza.dsea.openradl;

public interface RelationBijective<T1,T2> extends RelationFunction<T1,T2>, RelationInjective<T1,T2> {

}
