package DordeNor;

/**
 * Follows the execution of a query in slices: it holds the sets of parameter values the slices run with.
 */
interface ExecutionListener {

	PendingParameters getContext();
}
