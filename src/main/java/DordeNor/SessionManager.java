package DordeNor;

import java.util.Hashtable;

/**
 * The sessions of a connection with its data: the live data source below it in the provider chain, the
 * cache database and the connection's memory tables. As a link of the chain it sends the statements on temp
 * tables (a name with #, such as Orders#TEMP) to the memory tables, queries to the cache when the connection
 * is Offline, and with AutoCache it copies the rows of the tables it queries into the cache, answering from
 * the cache while the rows copied are younger than CacheTolerance seconds.
 */
public class SessionManager implements DataProvider {

	/** When the rows of a table were last copied into a cache database, by database and table. */
	private static final Hashtable<String, Long> CACHED_AT = new Hashtable<String, Long>();

	private final EbayConnectionBase connection;
	private DataProvider source;
	private DatabaseSession cache;

	public SessionManager(EbayConnectionBase connection) {
		this.connection = connection;
	}

	public SessionManager(EbayConnectionBase connection, DataProvider source) {
		this(connection);
		this.source = source;
	}

	public void setSource(DataProvider source) {
		this.source = source;
	}

	/**
	 * Opens sessions with the cache database of the connection.
	 */
	public ProviderFactory getDefaultSession() {
		return new ProviderFactory(connection);
	}

	/**
	 * The session with the cache database that the connection keeps open.
	 */
	public synchronized DatabaseSession getCacheSession() throws Exception {
		if (cache == null) {
			cache = getDefaultSession().openSession();
		}
		return cache;
	}

	public boolean isOffline() {
		return connection.getOption("Offline", false);
	}

	public boolean isAutoCache() {
		return connection.getOption("AutoCache", false);
	}

	/**
	 * The table of the cache that holds the rows of a table of the source: the same name, without catalog and
	 * schema.
	 */
	public static SqlSource cacheTableOf(SqlSource table) {
		return new SqlSource(null, null, table.getName());
	}

	/**
	 * Records that the rows of a table were copied into the cache now.
	 */
	public void markCached(SqlSource cacheTable) throws Exception {
		CACHED_AT.put(cacheKey(cacheTable), Long.valueOf(System.currentTimeMillis()));
	}

	private String cacheKey(SqlSource cacheTable) throws Exception {
		return (getDefaultSession().getCacheSettings().get("connectionstring") + "\u0000" + cacheTable.getName()).toUpperCase();
	}

	/**
	 * Whether the rows of a table were copied into the cache less than CacheTolerance seconds ago.
	 */
	private boolean isFresh(SqlSource cacheTable) throws Exception {
		Long at = CACHED_AT.get(cacheKey(cacheTable));
		long tolerance = ConfigUtil.toLong(connection.getProperty("CacheTolerance"), 600);
		return at != null && System.currentTimeMillis() - at.longValue() < tolerance * 1000;
	}

	/**
	 * The table a query reads when it reads one table of the source, else null.
	 */
	private static SqlSource tableOf(Statement2 statement) {
		if (statement == null || !statement.isSelect() || !(statement.getSelect() instanceof Criteria)) {
			return null;
		}
		SqlSource table = statement.getSelect().getTable();
		if (table == null || ConfigUtil.isNullOrEmpty(table.getName()) || table.isSubQuery() || table.isNested()
				|| table.isTableFunction() || table.getJoin() != null || table.getName().toLowerCase().startsWith("sys_")) {
			return null;
		}
		return table;
	}

	/**
	 * The query with its table named as the cache names it.
	 */
	private static ServiceRequest forCache(ServiceRequest request) {
		Statement2 statement = request.getConnection();
		SqlSource table = tableOf(statement);
		if (table == null || table.getCatalog() == null && table.getSchema() == null) {
			return request;
		}
		TableSource query = (TableSource) statement.getQuery().clone();
		query.setTable(new SqlSource(null, null, table.getName(), table.getAlias()));
		return new ServiceRequest(new Statement2(query), request.getKind());
	}

	private DataProvider active() throws Exception {
		return isOffline() ? getCacheSession() : source;
	}

	/**
	 * Whether a table is a temp table of the memory tables: its name holds #.
	 */
	public static boolean isTempTable(SqlSource table) {
		return table != null && table.getName() != null && table.getName().indexOf('#') > 0;
	}

	@Override
	public RecordSource execute(ServiceRequest request, ParameterList params, int mode) throws Exception {
		Statement2 statement = request.getConnection();
		if (statement != null && statement.getQuery() != null && isTempTable(statement.getQuery().getTable())) {
			return connection.getMemoryDatabase().execute(request, params, mode);
		}
		if (isOffline()) {
			return getCacheSession().execute(forCache(request), params, mode);
		}
		SqlSource table = isAutoCache() ? tableOf(request.getConnection()) : null;
		if (table == null) {
			return source.execute(request, params, mode);
		}
		SqlSource cacheTable = cacheTableOf(table);
		DatabaseSession session = getCacheSession();
		if (isFresh(cacheTable)) {
			return session.execute(forCache(request), params, mode);
		}
		RecordSource rows = source.execute(request, params, mode);
		RowBuffer buffer = new RowBuffer(rows.getColumns());
		try {
			while (rows.next()) {
				Object[] values = new Object[rows.getColumnCount()];
				for (int i = 0; i < values.length; i++) {
					values[i] = rows.getValue(i);
				}
				buffer.addRow(values);
			}
		} finally {
			rows.close();
		}
		WriteOptions options = new WriteOptions();
		options.options = 2 | 4 | 8 | 16 | 32;
		session.execute(buffer, cacheTable, options);
		if (((Criteria) request.getConnection().getSelect()).getWhere() == null) {
			markCached(cacheTable);
		}
		buffer.absolute(-1);
		return buffer;
	}

	@Override
	public RecordSource prepareQuery(ServiceRequest request) throws Exception {
		return active().prepareQuery(isOffline() ? forCache(request) : request);
	}

	@Override
	public DataProvider getDataAccess() throws Exception {
		return active();
	}

	@Override
	public ExecOptions getDbOptionSet() {
		try {
			return active().getDbOptionSet();
		} catch (Exception e) {
			return ExecOptions.DEFAULT;
		}
	}

	@Override
	public CatalogInfo[] fetchCatalogs() throws Exception {
		return active().fetchCatalogs();
	}

	@Override
	public SchemaInfo[] fetchSchemas(String catalog) throws Exception {
		return active().fetchSchemas(catalog);
	}

	@Override
	public TableInfo[] fetchTables(String catalog, String schema, String table) throws Exception {
		return isOffline() ? getCacheSession().fetchTables(null, null, table) : source.fetchTables(catalog, schema, table);
	}

	@Override
	public TableInfo[] fetchViews(String catalog, String schema, String view) throws Exception {
		return isOffline() ? getCacheSession().fetchViews(null, null, view) : source.fetchViews(catalog, schema, view);
	}

	@Override
	public ColumnDescriptor[] fetchColumns(String catalog, String schema, String table) throws Exception {
		if (isTempTable(new SqlSource(table))) {
			return connection.getMemoryDatabase().fetchColumns(catalog, schema, table);
		}
		return isOffline() ? getCacheSession().fetchColumns(null, null, table) : source.fetchColumns(catalog, schema, table);
	}

	@Override
	public IndexInfo[] fetchIndexes(String catalog, String schema, String table) throws Exception {
		return isOffline() ? getCacheSession().fetchIndexes(null, null, table) : source.fetchIndexes(catalog, schema, table);
	}

	@Override
	public ProcedureInfo[] fetchProcedures(String catalog, String schema, String procedure) throws Exception {
		return active().fetchProcedures(catalog, schema, procedure);
	}

	@Override
	public ProcedureParamInfo[] fetchProcedureParameters(String catalog, String schema, String procedure) throws Exception {
		return active().fetchProcedureParameters(catalog, schema, procedure);
	}

	@Override
	public boolean isAutoCommit() throws Exception {
		return active().isAutoCommit();
	}

	@Override
	public void changeAutoCommit(boolean value) throws Exception {
		active().changeAutoCommit(value);
	}

	@Override
	public void begin() throws Exception {
		active().begin();
	}

	@Override
	public void commit() throws Exception {
		active().commit();
	}

	@Override
	public void rollback() throws Exception {
		active().rollback();
	}

	@Override
	public int isolationLevel() throws Exception {
		return active().isolationLevel();
	}

	@Override
	public void changeIsolationLevel(int level) throws Exception {
		active().changeIsolationLevel(level);
	}

	@Override
	public void flush() throws Exception {
		active().flush();
	}

	@Override
	public void reset() throws Exception {
		active().reset();
	}

	@Override
	public void clearContext() throws Exception {
		active().clearContext();
	}

	@Override
	public void release() throws Exception {
		active().release();
	}

	/**
	 * Closes the session with the cache and the source.
	 */
	@Override
	public synchronized void close() throws Exception {
		if (cache != null) {
			cache.close();
			cache = null;
		}
		if (source != null) {
			source.close();
			source = null;
		}
	}

	/**
	 * Forgets when the rows of a table were copied into the cache, after a statement changed the table: with
	 * AutoCache the next query on it reads the source again.
	 */
	public void invalidate(SqlSource table) throws Exception {
		if (isAutoCache()) {
			CACHED_AT.remove(cacheKey(cacheTableOf(table)));
		}
	}
}
