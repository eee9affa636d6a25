package DordeNor;

/**
 * Rows made of several results, one after the other.
 */
public interface MultiResultSource extends RecordSource {

	/**
	 * Moves to the next result; false when there is none.
	 */
	boolean hasMoreResults() throws Exception;
}
