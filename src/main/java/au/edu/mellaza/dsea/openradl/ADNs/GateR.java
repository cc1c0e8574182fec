/*
 * Marker subtype of Gate; the DOT exporter draws these ports right of the name.
 */
package au.edu.mellaza.dsea.openradl.ADNs;

public interface GateR extends Gate {
}
