package DordeNor;

/**
 * The lines the connection's log gets about the pages of a result (at verbosity 3).
 */
public class FetchTrace {

	/**
	 * A page was read.
	 *
	 * @param pageToken the token of the page after it, or null for the last
	 * @param size the rows the page has
	 * @param since when the reading of the page began
	 */
	public static void logFetch(Request2 logger, String pageToken, int size, long since) {
		if (logger != null) {
			logger.log(LogMessages.format("Fetched {0} rows in {1} ms. Next page: [{2}].", Integer.valueOf(size),
					Long.valueOf(System.currentTimeMillis() - since), pageToken == null ? "" : pageToken), 3);
		}
	}

	/**
	 * The result of a table was closed.
	 *
	 * @param pending the rows of the result left unread
	 * @param rowCount the rows read
	 * @param since when the result was opened
	 */
	public static void logClose(Request2 logger, String tableName, int pending, int rowCount, long since) {
		if (logger != null) {
			logger.log(LogMessages.format("Closed the result of [{0}]: {1} rows read, {2} left, in {3} ms.", tableName,
					Integer.valueOf(rowCount), Integer.valueOf(pending), Long.valueOf(System.currentTimeMillis() - since)), 3);
		}
	}
}
