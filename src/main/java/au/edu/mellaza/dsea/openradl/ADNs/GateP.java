/*
 * Marker subtype of Gate; the DOT exporter draws these ports left of the name.
 */
package au.edu.mellaza.dsea.openradl.ADNs;

public interface GateP extends Gate {
}
