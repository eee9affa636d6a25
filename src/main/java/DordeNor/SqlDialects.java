package DordeNor;

/**
 * The SQL dialects statements are parsed in.
 */
public final class SqlDialects {

	private SqlDialects() {
	}

	/**
	 * The dialect of the remoting server's clients: MySQL.
	 */
	public static ApiContext getDefault() {
		return MysqlStatementParser.getInstance();
	}

	/**
	 * The dialect of the engine's own statements.
	 */
	public static ApiContext getEngineDefault() {
		return ApiContext.getDefault();
	}
}
