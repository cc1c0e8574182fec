package au.edu.mellaza.dsea.openradl;

/**
 * An interface representing a marker that dictates the 'unbound-ness' of a gate
 * or other object, implying that it probably is expected to be bound to another
 * in order to make those objects actually do something.
 * 
 */
public interface PCBinding {

}
