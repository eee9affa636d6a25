package DordeNor;

/**
 * Makes the executable statement of a SQL text: parses it and picks the statement class of its kind.
 */
public class QueryStatementFactory {

	public AbstractQueryStatement createStatement(Request2 connection, int resultType, String sql) throws Exception {
		Statement2 query = Statement2.parse(sql);
		if (query.getError() != null) {
			throw query.getError();
		}
		return createStatement(connection, resultType, query);
	}

	/**
	 * The statement that runs a parsed query; resultType 1 for a statement that returns rows or a count.
	 */
	public AbstractQueryStatement createStatement(Request2 connection, int resultType, Statement2 query) throws Exception {
		AbstractQueryStatement statement;
		switch (query.getStatementType()) {
			case SELECT:
				statement = query.getMetaType() != null ? new SystemTableCreator()
						: query.getSelect() != null && query.getSelect().isCached() ? new TableRowsCommand() : new SelectExecutor();
				break;
			case INSERT:
				statement = isMemoryTable(query) && query.getInsert().getSubquery() == null ? new StatementCommand()
						: new InsertStatementExecutor();
				break;
			case UPSERT:
				statement = new InsertStatementExecutor();
				break;
			case UPDATE:
				statement = new PrimaryKeyUpdate();
				break;
			case DELETE:
				statement = new DeleteExecutor();
				break;
			case EXEC:
				statement = new StoredProcedureStatement();
				break;
			case CREATE_TABLE:
			case DROP:
			case ALTER:
				statement = new DdlStatement();
				break;
			case OTHERS:
				statement = createCacheStatement(query.getQuery());
				break;
			case UNKNOWN:
				throw new ConfigException("ParseException", Messages.format("Invalid query [{0}].", query.getSql()));
			default:
				throw ErrorFactory.create("ExecuteException", "The query cannot be executed: {0} is not supported.",
						new Object[] { query.getStatementType() });
		}
		statement.init(connection, query, resultType);
		return statement;
	}

	/**
	 * Whether a statement writes rows into a memory table: a temp table (Orders#TEMP) or LastResultInfo.
	 */
	private static boolean isMemoryTable(Statement2 query) {
		SqlSource table = query.getQuery().getTable();
		return SessionManager.isTempTable(table)
				|| table != null && BulkRowsManager.resultInfoTable.equalsIgnoreCase(IdentifierUtil.normalize(table.getName()));
	}

	/**
	 * The statement of CACHE and CHECKCACHE, which work on the cache database.
	 */
	private AbstractQueryStatement createCacheStatement(TableSource tree) throws Exception {
		if (tree instanceof CacheStatement) {
			return new TempStatement();
		} else if (tree instanceof CheckRequest) {
			return new CheckCacheStatement();
		}
		throw ErrorFactory.create("ExecuteException", "The query cannot be executed: {0} is not supported.",
				new Object[] { StatementType.OTHERS });
	}
}
