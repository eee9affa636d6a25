package DordeNor;

/**
 * Runs the statements of a JDBC batch: the statements are added one by one, then run together; the update count
 * or the error of each is kept until the batch is reset.
 */
public interface BatchHandler {

	/**
	 * Adds a statement without parameters to the batch.
	 */
	void executeStatement(Statement2 statement) throws Exception;

	/**
	 * Adds a statement with the values of its parameters to the batch.
	 */
	void executeWithParameters(Statement2 statement, ParameterList parameters) throws Exception;

	/**
	 * Runs the statements added; the update count of each.
	 */
	int[] executeBatch() throws Exception;

	/**
	 * The error of the statement at index in the last run, or null.
	 */
	Exception getError(int index);

	/**
	 * Forgets the statements added and the results of the last run.
	 */
	void reset() throws Exception;
}
