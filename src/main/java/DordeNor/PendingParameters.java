package DordeNor;

/**
 * The sets of parameter values a query is run with, one after the other; the rows of all runs make its result.
 */
public interface PendingParameters {

	/**
	 * Moves to the next set; false when there is none left.
	 */
	boolean next() throws Exception;

	ParameterList current();
}
