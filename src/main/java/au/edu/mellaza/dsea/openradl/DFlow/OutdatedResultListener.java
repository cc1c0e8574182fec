package au.edu.mellaza.dsea.openradl.DFlow;

/**
 * updateResult is found by reflection as the method taking an EventObject subtype.
 */
public interface OutdatedResultListener {
	// called when a previously computed result is no longer valid
	void updateResult(OutdatedResultArg arg);
}
