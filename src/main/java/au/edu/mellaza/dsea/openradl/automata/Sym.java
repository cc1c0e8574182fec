package au.edu.mellaza.dsea.openradl.automata;

/**
 * Declares only baseSym; the reader shares one Sym per distinct text.
 */
public  interface Sym {
	
	/*
	 * Returns the basic symbol underlying this symbol.
	 */
	public abstract Sym baseSym();
	
}
