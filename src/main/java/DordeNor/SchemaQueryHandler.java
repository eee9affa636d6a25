/*
 * Answers metadata queries by choosing a row builder from the statement's table name, such as
 * SCHEMATA, TABLES, COLUMNS or the privilege tables, and falls back to handlers registered by
 * name. execute gives the chosen handler the table and column filters taken from the statement,
 * its logger and its database name. It returns what the handler builds and logs the outcome with
 * the statement text and the elapsed time. Transaction, locking and catalog calls do nothing or
 * return empty results, and getNext returns null, so no handler follows this one.
 */
package DordeNor;

import java.util.Hashtable;

class SchemaQueryHandler implements QueryHandler, ConnectionAware
{
	private final TargetCatalog source;
	private final String databaseName;
	private final Hashtable<String, TableHandler> tableHandlers;
	private final PrivilegeStore settings;
	private Cache cache;
	private Connection3 context;
	/**
	 * Supplies the column layout of each INFORMATION_SCHEMA table; it must be set through
	 * setCatalogResolver before execute reaches any named branch.
	 */
	private InformationSchemaTables catalogResolver;
	private final Logger logger;

	public SchemaQueryHandler(Connection3 context, PrivilegeStore settings, TargetCatalog source, Hashtable<String, TableHandler> tableHandlers, String databaseName, Logger logger)
	{
		this.context = context;
		this.settings = settings;
		this.source = source;
		this.tableHandlers = tableHandlers;
		this.databaseName = databaseName;
		this.logger = logger;
		
		// Each instance gets its own empty cache.
		this.cache = new Cache(new CacheStore());
	}

	public void setCatalogResolver(InformationSchemaTables catalogResolver)
	{
		this.catalogResolver = catalogResolver;
	}

	@Override
	public Cache getCache()
	{
		return this.cache;
	}

	@Override
	public boolean isEndOfData() throws Exception { return false; }
	
	@Override
	public RequestContext2 prepareQuery(ServiceRequest request) throws Exception
	{
		// A new filter is created for each call, so nothing is kept between prepare and describe.
		InformationSchemaFilter filter = new InformationSchemaFilter();
		return filter.prepareQuery(request);
	}

	@Override
	public RequestContext2 describeQuery(ServiceRequest request) throws Exception
	{
		InformationSchemaFilter filter = new InformationSchemaFilter();
		return filter.describeQuery(request);
	}

	@Override
	public Connection3 getContext() { return this.context; }
	@Override
	public void setContext(Connection3 context) { this.context = context; }
	
	@Override
	public void setAutoCommit(boolean flag) throws Exception {}
	@Override
	public void beginTransaction() throws Exception {}
	@Override
	public void commit() throws Exception {}
	@Override
	public void rollback() throws Exception {}
	@Override
	public int getUpdateCount() throws Exception { return 0; }
	@Override
	public void setFetchSize(int size) throws Exception {}
	@Override
	public void clearWarnings() throws Exception {}
	@Override
	public Warning[] getWarningList() throws Exception { return new Warning[0]; }
	@Override
	public NameValueSet[] getIndexes(String name) throws Exception { return new NameValueSet[0]; }
	@Override
	public TableInfo[] getTables(String catalog, String schema, String table) throws Exception { return new TableInfo[0]; }
	@Override
	public TableInfo[] getTablePrivileges(String catalog, String schema, String table) throws Exception { return new TableInfo[0]; }
	@Override
	public ColumnDescriptor[] getColumnsOf(String catalog, String schema, String table) throws Exception { return new ColumnDescriptor[0]; }
	@Override
	public KeyInfo[] getKeys(String catalog, String schema, String table) throws Exception { return new KeyInfo[0]; }
	@Override
	public ProcedureInfo[] getProcedures(String catalog, String schema, String name) throws Exception { return new ProcedureInfo[0]; }
	@Override
	public FunctionInfo[] getFunctions(String catalog, String schema, String name) throws Exception { return new FunctionInfo[0]; }
	@Override
	public RecordSource executeSelect(ServiceRequest request) throws Exception { return null; }

	@Override
	public RecordSource execute(ServiceRequest request, ParameterList actionClassId, int reserved) throws Exception
	{
		QueryPlan exec;
		
		Statement2 command = request.getConnection();
		// A missing statement or query yields an empty row set rather than an error.
		if (command == null || command.getQuery() == null)
		{
			GenericHandler gh = new GenericHandler(new Row[0]);
			return gh.build();
		}
		
		// A query with no source runs through a QueryPlan that is limited to one row, and no
		// handler is chosen.
		if (command.getQuery().getSource() == null)
		{
			exec = new QueryPlan();
			exec.setConnection((EbayConnectionBase)this.context);
			exec.setStatement(command);
			exec.setLimit(1);
			exec.prepare();
			return exec.execute(actionClassId);
		}
		QueryPlan queryExecutor = null;
		String sql;
		// The SQL text is used only in log messages. When the statement has none, it is rendered
		// from the table source with the MySQL formatter.
		if (command.getSql() != null)
		{
			sql = command.getSql();
		}
		else
		{
			sql = CryptoProviderFactory.createByName("MySQL").format(command.getTableSource());
		}
		long time = System.currentTimeMillis();
		String tableName = command.getQuery().getTableName();
		// NameParts works from the requested name and the query to produce the table and column
		// filters that some handlers below receive.
		NameParts parts = new NameParts(tableName);
		parts.resolve(command.getQuery());
		String table = parts.getTableFilter();
		String column = parts.getColumnFilter();
		TableHandler handler = null;
		// Names are tested in this order and the first match wins; each branch wraps the
		// INFORMATION_SCHEMA column list of the same name. Only some handlers receive the table
		// filter. COLUMNS, STATISTICS, PARAMETERS, KEY_COLUMN_USAGE and TABLE_CONSTRAINTS also
		// receive the column filter.
		if (ConfigUtil.matchesName("SCHEMATA", tableName))
		{
			handler = new SchemataHandler(command.getQuery(), this.source, ResultWrapper.wrap(catalogResolver.getColumns(null, "INFORMATION_SCHEMA", "SCHEMATA")));
		}
		else if (ConfigUtil.matchesName("TABLES", tableName))
		{
			handler = new TablesHandler(command.getQuery(), this.source, ResultWrapper.wrap(catalogResolver.getColumns(null, "INFORMATION_SCHEMA", "TABLES")));
			handler.setTableFilter(table);
		}
		else if (ConfigUtil.matchesName("VIEWS", tableName))
		{
			handler = new ViewsHandler(command.getQuery(), this.source, ResultWrapper.wrap(catalogResolver.getColumns(null, "INFORMATION_SCHEMA", "VIEWS")));
			handler.setTableFilter(table);
		}
		else if (ConfigUtil.matchesName("COLUMNS", tableName))
		{
			handler = new ColumnsHandler(command.getQuery(), this.source, ResultWrapper.wrap(catalogResolver.getColumns(null, "INFORMATION_SCHEMA", "COLUMNS")));
			handler.setTableFilter(table);
			handler.setColumnFilter(column);
		}
		else if (ConfigUtil.matchesName("TRIGGERS", tableName))
		{
			handler = new GenericHandler(ResultWrapper.wrap(catalogResolver.getColumns(null, "INFORMATION_SCHEMA", "TRIGGERS")));
		}
		else if (ConfigUtil.matchesName("STATISTICS", tableName))
		{
			handler = new StatisticsHandler(command.getQuery(), this.source, ResultWrapper.wrap(catalogResolver.getColumns(null, "INFORMATION_SCHEMA", "STATISTICS")));
			handler.setTableFilter(table);
			handler.setColumnFilter(column);
		}
		else if (ConfigUtil.matchesName("ROUTINES", tableName))
		{
			handler = new RoutinesHandler(command.getQuery(), this.source, ResultWrapper.wrap(catalogResolver.getColumns(null, "INFORMATION_SCHEMA", "ROUTINES")));
			handler.setTableFilter(table);
		}
		else if (ConfigUtil.matchesName("PARAMETERS", tableName))
		{
			handler = new ProcedureParameterRows(command.getQuery(), this.source, ResultWrapper.wrap(catalogResolver.getColumns(null, "INFORMATION_SCHEMA", "PARAMETERS")));
			handler.setTableFilter(table);
			handler.setColumnFilter(column);
		}
		else if (ConfigUtil.matchesName("REFERENTIAL_CONSTRAINTS", tableName))
		{
			handler = new GenericHandler(ResultWrapper.wrap(catalogResolver.getColumns(null, "INFORMATION_SCHEMA", "REFERENTIAL_CONSTRAINTS")));
		}
		else if (ConfigUtil.matchesName("KEY_COLUMN_USAGE", tableName))
		{
			handler = new KeyColumnUsageHandler(command.getQuery(), this.source, ResultWrapper.wrap(catalogResolver.getColumns(null, "INFORMATION_SCHEMA", "KEY_COLUMN_USAGE")));
			handler.setTableFilter(table);
			handler.setColumnFilter(column);
		}
		else if (ConfigUtil.matchesName("TABLE_CONSTRAINTS", tableName))
		{
			handler = new TableConstraintsHandler(command.getQuery(), this.source, ResultWrapper.wrap(catalogResolver.getColumns(null, "INFORMATION_SCHEMA", "TABLE_CONSTRAINTS")));
			handler.setTableFilter(table);
			handler.setColumnFilter(column);
		}
		else if (ConfigUtil.matchesName("User", tableName))
		{
			handler = new UserHandler(command.getQuery(), this.settings, ResultWrapper.wrap(catalogResolver.getColumns(null, "INFORMATION_SCHEMA", "User")));
		}
		else if (ConfigUtil.matchesName("db", tableName))
		{
			handler = new UserPrivilegesQuery(command.getQuery(), this.settings, ResultWrapper.wrap(catalogResolver.getColumns(null, "INFORMATION_SCHEMA", "db")));
		}
		else if (ConfigUtil.matchesName("tables_priv", tableName))
		{
			handler = new GenericHandler(ResultWrapper.wrap(catalogResolver.getColumns(null, "INFORMATION_SCHEMA", "tables_priv")));
		}
		else if (ConfigUtil.matchesName("columns_priv", tableName))
		{
			handler = new GenericHandler(ResultWrapper.wrap(catalogResolver.getColumns(null, "INFORMATION_SCHEMA", "columns_priv")));
		}
		else if (ConfigUtil.matchesName("procs_priv", tableName))
		{
			handler = new GenericHandler(ResultWrapper.wrap(catalogResolver.getColumns(null, "INFORMATION_SCHEMA", "procs_priv")));
		}
		else if (ConfigUtil.matchesName("proc", tableName))
		{
			handler = new ProcedureHandler(command.getQuery(), this.source, ResultWrapper.wrap(catalogResolver.getColumns(null, "INFORMATION_SCHEMA", "proc")));
			handler.setTableFilter(table);
		}
		else if (ConfigUtil.matchesName("CHARACTER_SETS", tableName))
		{
			handler = new CharacterSetsHandler(ResultWrapper.wrap(catalogResolver.getColumns(null, "INFORMATION_SCHEMA", "CHARACTER_SETS")));
		}
		else if (ConfigUtil.matchesName("COLLATIONS", tableName))
		{
			handler = new CollationsHandler(ResultWrapper.wrap(catalogResolver.getColumns(null, "INFORMATION_SCHEMA", "COLLATIONS")));
		}
		else if (this.tableHandlers.containsKey(ConfigUtil.normalizeKey(tableName)))
		{
			handler = this.tableHandlers.get(ConfigUtil.normalizeKey(tableName));
		}
		// An unmatched name fails with an INFORMATION_SCHEMA error that quotes the statement,
		// rendered as above when it has no SQL text.
		if (null == handler)
		{
			String statement = command.getSql();
			if (ConfigUtil.isBlank(statement)) statement = CryptoProviderFactory.createByName("MySQL").format(command.getTableSource());
			throw Messages.error("INFORMATION_SCHEMA", "The SQL statement '{0}' is not supported.", new Object[]
			{ statement });
		}
		handler.setLogger(this.logger);
		handler.setDatabaseName(this.databaseName);
		RecordSource rowSet;
		try
		{
			rowSet = handler.build();
			// Success is logged at level 2 with the affected row count and the milliseconds since
			// the timer started, before the name was parsed. Failure is logged at level 0 with the
			// error summary and detail, and the exception is then rethrown unchanged.
			if (this.logger != null) this.logger.log(2, this.databaseName, Text.format("The {0} was successful: {1} affected results ({2} ms).", new Object[]
				{ "system query [" + StringUtil.stripLineBreaks(sql) + "]", Integer.valueOf(rowSet.getAffectedRows()), Long.valueOf(System.currentTimeMillis() - time)}));
		}
		catch (Exception e)
		{
			if (this.logger != null) this.logger.log(0, this.databaseName, Text.format("The {0} failed: {1}. Error: {2}.", new Object[] 
				{ "system query [" + StringUtil.stripLineBreaks(sql) + "]", ConfigUtil.errorSummary(e) + " - " + ConfigUtil.errorDetail(e) }));

			throw e;
		}
		return rowSet;
	}

	@Override
	public void reset() throws Exception {}
	@Override
	public void lockTables() throws Exception {}
	@Override
	public void unlockTables() throws Exception {}
	@Override
	public QueryHandler getNext() throws Exception { return null; }
	@Override
	public void finish() throws Exception {}
}
