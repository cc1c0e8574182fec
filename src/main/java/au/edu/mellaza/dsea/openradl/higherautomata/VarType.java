/*
 * Empty class; SymbolicState stores one instance per known variable.
 */
package au.edu.mellaza.dsea.openradl.higherautomata;

public class VarType {
}
