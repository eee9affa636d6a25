package DordeNor;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the statements of a JDBC batch one after the other and keeps the update count or the error of each: the
 * batches on a table whose data source takes no bulk operation (for one that does, {@link BatchRunner} runs the
 * batch from memory tables).
 */
public class BatchExecutor implements BatchHandler, ParameterizedExecutor {

	private final Request2 connection;
	private final List<Statement2> queries = new ArrayList<Statement2>();
	private final List<ParameterList> parameters = new ArrayList<ParameterList>();
	private final List<Exception> errors = new ArrayList<Exception>();
	private int chunkSize;
	private int timeout;

	public BatchExecutor(Request2 connection) {
		this.connection = connection;
	}

	/**
	 * 1: the number of statements run before the results are collected (0: all); 2: the timeout in seconds.
	 */
	@Override
	public void setParameter(int index, Object value) {
		int n = value instanceof Number ? ((Number) value).intValue() : 0;
		if (index == 1) {
			chunkSize = n;
		} else if (index == 2) {
			timeout = n;
		}
	}

	@Override
	public void executeStatement(Statement2 query) {
		executeWithParameters(query, null);
	}

	@Override
	public void executeWithParameters(Statement2 query, ParameterList params) {
		queries.add(query);
		parameters.add(params == null ? new ParameterList() : params);
	}

	/**
	 * Runs the statements added; the update count of each, Statement.EXECUTE_FAILED for one that failed.
	 */
	@Override
	public int[] executeBatch() throws Exception {
		int[] counts = new int[queries.size()];
		errors.clear();
		long start = System.currentTimeMillis();
		for (int i = 0; i < queries.size(); i++) {
			Exception error = null;
			try {
				if (timeout > 0 && System.currentTimeMillis() - start > timeout * 1000L) {
					throw new ConfigException("BatchExecutor", Messages.format("The batch timed out after {0} seconds.", timeout));
				}
				AbstractQueryStatement statement = connection.getStatementFactory().createStatement(connection, 1, queries.get(i));
				RecordSource rs = null;
				try {
					rs = statement.execute(parameters.get(i));
					counts[i] = rs == null ? 0 : rs.getUpdateCount();
				} finally {
					try {
						if (rs != null) {
							rs.close();
						}
					} finally {
						statement.close();
					}
				}
			} catch (Exception e) {
				error = e;
				counts[i] = java.sql.Statement.EXECUTE_FAILED;
			}
			errors.add(error);
			if (chunkSize > 0 && (i + 1) % chunkSize == 0) {
				connection.releaseResources();
			}
		}
		return counts;
	}

	/**
	 * The error of the statement at index in the last run, or null.
	 */
	@Override
	public Exception getError(int index) {
		return index < errors.size() ? errors.get(index) : null;
	}

	@Override
	public void reset() {
		queries.clear();
		parameters.clear();
		errors.clear();
	}
}
