package au.edu.mellaza.dsea.openradl.automata;

/**
 * Options for printToDot. None are defined yet: the output follows NFAHelper's printing flags.
 */
public enum PrintToDotArg {
}
