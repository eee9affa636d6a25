package DordeNor;

/**
 * Runs CACHE [table] [WITH options] query: the rows of the query are written into a table of the
 * connection's cache database, created or altered to fit them (the table of the query's name when none is
 * given). The options: TRUNCATE empties the table first, SCHEMAONLY creates the table without rows, DROP
 * drops and creates the table again, ALTER lets the table's columns change with the query's, AUTOCOMMIT
 * commits the rows as they are written instead of at the end. The result is the count of rows written; the
 * run into a cache table leaves its status row (sys_syncstatus) in the sync status table.
 */
class TempStatement extends AbstractQueryStatement {

	/**
	 * Where the rows go instead of the statement's table when tableName is set, such as a temp table.
	 */
	final Target inner = new Target();

	static class Target {
		String tableName;
	}

	@Override
	protected RecordSource createResult() throws Exception {
		CacheStatement statement = (CacheStatement) query.getQuery();
		SelectClause select = statement.getQuery();
		SqlSource table = inner.tableName != null ? new SqlSource(null, null, inner.tableName)
				: statement.getCacheTable() != null ? statement.getCacheTable()
				: SessionManager.cacheTableOf(select.getTable());
		WriteOptions options = optionsOf(statement);
		String taskId = CacheRegistry.register(this, TimeMark.now());
		options.taskId = taskId;
		try {
			AbstractQueryStatement reader = connection.getStatementFactory().createStatement((Request2) connection, 1,
					new Statement2(select));
			RecordSource rows = reader.execute(params);
			BatchResult result;
			try {
				SessionManager sessions = connection.getSessionManager();
				result = sessions.getCacheSession().execute(rows, table, options);
				if (inner.tableName == null && select instanceof Criteria && ((Criteria) select).getWhere() == null) {
					sessions.markCached(table);
				}
			} finally {
				reader.close();
			}
			if (inner.tableName == null) {
				SyncStatusTable.open((Request2) connection, connection.getDataSource()).upsert(select, null, TimeMark.now(),
						result.error == null ? "S" : "F", result.error == null ? null : ConfigUtil.getErrorMessage(result.error),
						result.affected, null);
			}
			if (result.error != null) {
				throw result.error;
			}
			return new EmptyResult(result.affected);
		} finally {
			CacheRegistry.remove(taskId);
		}
	}

	/**
	 * The write options of the statement's WITH options.
	 */
	static WriteOptions optionsOf(CacheStatement statement) {
		WriteOptions options = new WriteOptions();
		if (statement.hasOption("TRUNCATE")) {
			options.replaceFlags |= 1;
		}
		if (statement.hasOption("SCHEMAONLY")) {
			options.action = 1;
		}
		if (statement.hasOption("DROP")) {
			options.options |= 1;
		}
		if (statement.hasOption("ALTER")) {
			options.options |= 2 | 4 | 8 | 16 | 32;
		}
		if (statement.hasOption("AUTOCOMMIT")) {
			options.useTransaction = false;
		}
		return options;
	}
}
