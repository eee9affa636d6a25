package DordeNor;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * The connection of the driver: its properties (those EbayDriverInfo.getConnectionProperties describes, with
 * their defaults, and the name=value pairs of the Other property), its log, its provider chain, the warnings
 * of its statements and the metadata it reads through the chain.
 */
public abstract class EbayConnectionBase implements ExecutionContext, DataAccessConnection, ConnectionConfig {

	/** Operations a data source may allow, tested with supports/isOperationAllowed. */
	public static final int OP_SELECT = 1;
	public static final int OP_INSERT = 2;
	public static final int OP_UPDATE = 4;
	public static final int OP_DELETE = 8;
	public static final int OP_DDL = 16;
	public static final int OP_EXECUTE = 32;

	/** The catalog and schema of the tables of a data source that has none of its own. */
	public static final String DEFAULT_CATALOG = "CData";
	public static final String DEFAULT_SCHEMA = "Ebay";

	private final LinkedHashMap<String, String> properties = new LinkedHashMap<String, String>();
	private final LinkedHashMap<String, String> names = new LinkedHashMap<String, String>();
	private final Hashtable<String, String> otherProperties = new Hashtable<String, String>();
	private final Hashtable<Class, Object> services = new Hashtable<Class, Object>();
	private final List<ExecutionExtension> extensions = new ArrayList<ExecutionExtension>();
	private final ContextState state = new ContextState();
	private final ConnectionSettings settings;
	private final ValueFormatter parser = ValueFormatter.DEFAULT.clone();
	private final ValueFormatter formatter = ValueFormatter.DEFAULT.clone();
	private LogSink2 logger;
	private DataProvider dataProvider;
	private QueryStatementFactory statementFactory;
	private WarningNode warnings;
	private LastBatch lastBatch;
	private BulkRowsManager bulkRows;
	private QueryResult result;

	/**
	 * A connection with the properties given; the properties the driver describes that are not given take their defaults.
	 */
	protected EbayConnectionBase(Map<?, ?> props) {
		PropertyTable table = EbayDriverInfo.getConnectionProperties();
		for (int i = 0; i < table.size(); i++) {
			Map<String, String> row = table.getRow(i);
			String name = row.get("PropertyName");
			String def = row.get("Default");
			if (name != null && def != null && def.length() > 0) {
				setProperty(name, def.replace("\\\\", "\\"));
			}
		}
		if (props != null) {
			for (Map.Entry<?, ?> e : props.entrySet()) {
				if (e.getKey() != null && e.getValue() != null) {
					setProperty(e.getKey().toString(), e.getValue().toString());
				}
			}
		}
		String other = properties.get("other");
		if (!ConfigUtil.isNullOrEmpty(other)) {
			Hashtable<String, String> pairs = ItemCollector.parse(other.replace('\n', ';').replace('\r', ';'));
			for (Map.Entry<String, String> e : pairs.entrySet()) {
				otherProperties.put(e.getKey().toLowerCase(), e.getValue());
			}
		}
		this.settings = new ConnectionSettings(this);
		this.logger = createLogger();
	}

	/**
	 * Makes the provider chain of the connection; called once, on first use.
	 */
	protected abstract DataProvider createDataProvider() throws Exception;

	public void setProperty(String name, String value) {
		String key = name.toLowerCase();
		if (!names.containsKey(key)) {
			names.put(key, name);
		}
		properties.put(key, value);
	}

	/**
	 * The value of a property, or of a name=value pair of the Other property; null if neither is set.
	 */
	@Override
	public String getProperty(String name) {
		if (name == null) {
			return null;
		}
		String key = name.toLowerCase();
		String value = properties.get(key);
		return value != null ? value : otherProperties.get(key);
	}

	public String getPropertyValue(String name) {
		return getProperty(name);
	}

	/**
	 * The names of the properties set, as they were written.
	 */
	public List getPropertyNames() {
		return new ArrayList<String>(names.values());
	}

	public String getConnectionString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : properties.entrySet()) {
			if (sb.length() > 0) {
				sb.append(';');
			}
			sb.append(names.get(e.getKey())).append('=').append(e.getValue());
		}
		return sb.toString();
	}

	@Override
	public boolean getOption(String name, boolean defaultValue) {
		return ConfigUtil.toBoolean(getProperty(name), defaultValue);
	}

	public boolean getBoolean(String name, boolean defaultValue) {
		return getOption(name, defaultValue);
	}

	public boolean getBooleanProperty(String name, boolean defaultValue) {
		return getOption(name, defaultValue);
	}

	public int getIntOption(String name, int defaultValue) {
		String value = getProperty(name);
		try {
			return ConfigUtil.isBlank(value) ? defaultValue : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * An option of the driver: a connection property of the option's name when set, else the driver's setting.
	 */
	@Override
	public String getNamedValue(DriverOption option, String defaultValue) {
		String value = getProperty(option.name());
		return value != null ? value : DriverSettings.GLOBAL.getNamedValue(option, defaultValue);
	}

	public String getNamedString(DriverOption option) {
		return getNamedValue(option, null);
	}

	public String[] getNamedValues(DriverOption option) {
		String value = getProperty(option.name());
		return value != null ? ConfigUtil.split(value, ",") : DriverSettings.GLOBAL.getNamedValue(option, new String[0]);
	}

	@Override
	public boolean getNamedFlag(DriverOption option, boolean defaultValue) {
		String value = getProperty(option.name());
		return value != null ? ConfigUtil.toBoolean(value, defaultValue) : DriverSettings.GLOBAL.getNamedFlag(option, defaultValue);
	}

	public boolean getBooleanOption(DriverOption option, boolean defaultValue) {
		return getNamedFlag(option, defaultValue);
	}

	public Object getNamedObject(DriverOption option) {
		String value = getProperty(option.name());
		return value != null ? value : DriverSettings.GLOBAL.getNamedObject(option);
	}

	public Object getNamedRaw(DriverOption option) {
		return getNamedObject(option);
	}

	public ConnectionSettings getSettings() {
		return settings;
	}

	@Override
	public boolean isQueryPassthrough() {
		return getOption("QueryPassthrough", false);
	}

	public boolean isPassthrough() {
		return isQueryPassthrough();
	}

	public boolean isReadOnly() {
		return getOption("Readonly", false);
	}

	public boolean isWriteAllowed() {
		return !isReadOnly();
	}

	/**
	 * Whether the data source allows an operation (OP_ constants); a read-only connection allows only SELECT and EXECUTE.
	 */
	public boolean supports(int operation) {
		if (isReadOnly()) {
			return (operation & ~(OP_SELECT | OP_EXECUTE)) == 0;
		}
		return true;
	}

	public boolean isOperationAllowed(int operation) {
		return supports(operation);
	}

	/**
	 * Whether the provider chain evaluates a part of SQL itself (aggs, count, groupby, joins, subqueries ...):
	 * the SQL capabilities the driver's settings list, or everything the in-memory evaluation does when enabled.
	 */
	public boolean hasCapability(String capability) {
		String[] caps = DriverSettings.GLOBAL.getNamedValue(DriverOption.SQLCapabilityCriteria, (String[]) null);
		if (caps != null) {
			for (String cap : caps) {
				if (cap.equalsIgnoreCase(capability)) {
					return true;
				}
			}
			return false;
		}
		if (!getOption("SupportEnhancedSQL", true)) {
			return false;
		}
		for (String cap : ExecutionPlan.CAPABILITIES) {
			if (cap.equalsIgnoreCase(capability)) {
				return true;
			}
		}
		return false;
	}

	/* Log. */

	public String getLogFile() {
		String file = getProperty("Logfile");
		return file == null ? "" : file;
	}

	public int getLogLevel() {
		return getIntOption("Verbosity", 1);
	}

	@Override
	public LogSink2 getLogger() {
		return logger;
	}

	public void setLogger(LogSink2 logger) {
		this.logger = logger;
	}

	public void logMessage(String message, int level) {
		if (logger != null) {
			logger.log(level, "", message);
		}
	}

	public void log(String message, int level) {
		logMessage(message, level);
	}

	public void logError(String message, int level) {
		logMessage(message, level);
	}

	public void reportError(String message, int level) {
		logMessage(message, level);
	}

	public void reportError(Exception e, int level) {
		if (logger != null) {
			logger.logError(level, "", e);
		}
	}

	private LogSink2 createLogger() {
		String file = getLogFile();
		if (file.length() == 0) {
			return null;
		}
		int count = getIntOption("MaxLogFileCount", 0);
		return new FileLog(new RollingFileLog(file, parseSize(getProperty("MaxLogFileSize")), count, null), getLogLevel());
	}

	/**
	 * A size written as a number of bytes with an optional KB, MB or GB; 100 MB when it cannot be read.
	 */
	static long parseSize(String text) {
		long def = 100L * 1024 * 1024;
		if (ConfigUtil.isBlank(text)) {
			return def;
		}
		String s = text.trim().toUpperCase().replace(" ", "");
		long unit = 1;
		if (s.endsWith("KB")) {
			unit = 1024;
		} else if (s.endsWith("MB")) {
			unit = 1024 * 1024;
		} else if (s.endsWith("GB")) {
			unit = 1024L * 1024 * 1024;
		}
		s = s.replaceAll("[A-Z]+$", "");
		try {
			return Long.parseLong(s) * unit;
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/* Provider chain and statements. */

	/**
	 * The top of the provider chain.
	 */
	public synchronized DataProvider getDataProvider() throws Exception {
		if (dataProvider == null) {
			dataProvider = createDataProvider();
		}
		return dataProvider;
	}

	@Override
	public DataProvider getTopDataAccess() {
		return getConnection();
	}

	@Override
	public DataProvider getConnection() {
		try {
			return getDataProvider();
		} catch (Exception e) {
			reportError(e, 0);
			return null;
		}
	}

	@Override
	public DataProvider openConnection(boolean reuse) throws Exception {
		if (!reuse) {
			close();
			state.open = true;
		}
		return getDataProvider();
	}

	/**
	 * Where replication of this connection reads and keeps its status.
	 */
	public ReplicationSettings getDataSource() {
		return new ReplicationSettings(this);
	}

	public synchronized QueryStatementFactory getStatementFactory() {
		if (statementFactory == null) {
			statementFactory = new QueryStatementFactory();
		}
		return statementFactory;
	}

	/**
	 * The executor of the JDBC batches of statements on a table: the batch runs from memory tables when the data
	 * source of the table takes the statement as a bulk operation, else statement by statement.
	 */
	public BatchHandler createExecutor(TableSource source) {
		String bulk = getBatchSupport(source);
		if (bulk != null && !"General".equalsIgnoreCase(getNamedValue(DriverOption.BatchOperationMode, null))) {
			return new BatchRunner((Request2) this);
		}
		return new BatchExecutor((Request2) this);
	}

	@Override
	public void addExtension(ExecutionExtension extension) {
		for (ExecutionExtension e : extensions) {
			if (e.getClass() == extension.getClass()) {
				return;
			}
		}
		extensions.add(extension);
	}

	public List<ExecutionExtension> getExtensions() {
		return extensions;
	}

	private FunctionRegistry functions;

	/**
	 * The functions a query can call: the built-in ones, those the data source (the FunctionLookup service)
	 * answers and the user functions of the connection.
	 */
	@Override
	public synchronized FunctionLookup lookup(TableSource call) {
		if (functions == null) {
			functions = new FunctionRegistry(this);
		}
		return functions.withContext(call);
	}

	public void addService(Class type, Object service) {
		services.put(type, service);
	}

	@Override
	public Object getService(Class type) {
		return services.get(type);
	}

	@Override
	public ValueFormatter getHeader() {
		return parser;
	}

	@Override
	public ValueFormatter getFooter() {
		return formatter;
	}

	public ValueFormatter getValueFormatter() {
		return formatter;
	}

	public ValueFormatter getFormatter() {
		return formatter;
	}

	public ValueFormatter getDateFormatter() {
		return formatter;
	}

	@Override
	public QueryResult getResult() throws Exception {
		return result;
	}

	public void setResult(QueryResult result) {
		this.result = result;
	}

	@Override
	public ContextState getState() {
		return state;
	}

	public boolean isOpen() {
		return state.open;
	}

	public boolean isClosed() {
		return !state.open;
	}

	/**
	 * Runs a statement on the connection, in a catalog and schema when given.
	 */
	@Override
	public void execute(String sql, String catalog, String schema) throws Exception {
		AbstractQueryStatement statement = getStatementFactory().createStatement((Request2) this, 1, sql);
		RecordSource rs = statement.execute(statement.getParameters());
		if (rs != null) {
			rs.close();
		}
		statement.close();
	}

	/**
	 * Frees what the provider chain holds after a result is read.
	 */
	public void releaseResources() {
		if (dataProvider != null) {
			try {
				dataProvider.release();
			} catch (Exception e) {
				reportError(e, 1);
			}
		}
	}

	@Override
	public synchronized void close() throws Exception {
		state.open = false;
		DataProvider p = dataProvider;
		dataProvider = null;
		if (p != null) {
			p.close();
		}
		if (sessionManager != null) {
			sessionManager.close();
		}
		if (logger instanceof FileLog) {
			((FileLog) logger).close();
		}
	}

	public boolean isDirectMode() {
		return isQueryPassthrough();
	}

	public boolean isRecordMode() {
		return false;
	}

	/* Warnings and the last batch. */

	public WarningNode getWarningNode() {
		return warnings;
	}

	public void addWarning(String message) {
		WarningLink link = new WarningLink(message);
		if (warnings == null) {
			warnings = link;
		} else {
			WarningNode n = warnings;
			while (n.getNextNode() != null) {
				n = n.getNextNode();
			}
			n.setNext(link);
		}
	}

	/**
	 * The tables of rows the connection keeps in memory: the results of its last batch and the rows of bulk changes.
	 */
	public synchronized BulkRowsManager getBulkRowsManager() {
		if (bulkRows == null) {
			bulkRows = new BulkRowsManager((Request2) this);
		}
		return bulkRows;
	}

	public LastBatch getLastBatch() {
		return lastBatch;
	}

	/**
	 * Records the last batch of changes. After an INSERT whose rows the data source reports, the identity of the last
	 * row inserted (its value of the table's key column, else of Id, as sys_identity lists it) becomes the variable
	 * {@code @@IDENTITY} of the connection, which SCOPE_IDENTITY() reads.
	 */
	public void setLastBatch(LastBatch lastBatch) {
		this.lastBatch = lastBatch;
		List rows = lastBatch == null ? null : lastBatch.getRows();
		if (rows != null && !rows.isEmpty() && lastBatch.getStatement() != null
				&& lastBatch.getStatement().getStatementType() == StatementType.INSERT) {
			String key = SysMetadataProvider.getPrimaryKeyColumn(lastBatch.getTarget(), (Request2) this);
			String id = ((ConfigSource) rows.get(rows.size() - 1)).get(ConfigUtil.isEmpty(key) ? "Id" : key);
			if (id != null) {
				otherProperties.put("@@identity", id);
			}
		}
	}

	/* Metadata through the provider chain. */

	public String getDefaultCatalog() {
		return getNamedValue(DriverOption.DefaultCatalog, DEFAULT_CATALOG);
	}

	public String getDefaultSchema() {
		return DEFAULT_SCHEMA;
	}

	/**
	 * The columns of the tables of a statement, by the lower-case name and alias of each table.
	 */
	public Hashtable<String, TableMeta> getTableMetas(TableSource query) throws Exception {
		Hashtable<String, TableMeta> metas = new Hashtable<String, TableMeta>();
		if (query == null) {
			return metas;
		}
		List<SqlSource> tables = new ArrayList<SqlSource>();
		if (query.getTable() != null) {
			tables.add(query.getTable());
		}
		if (query.getJoinedTables() != null) {
			tables.addAll(query.getJoinedTables());
		}
		for (SqlSource t : tables) {
			if (ConfigUtil.isNullOrEmpty(t.getName())) {
				continue;
			}
			TableMeta meta = new TableMeta(getTableColumns(t.getCatalog(), t.getSchema(), t.getName()));
			metas.put(t.getName().toLowerCase(), meta);
			if (!ConfigUtil.isNullOrEmpty(t.getAlias())) {
				metas.put(t.getAlias().toLowerCase(), meta);
			}
		}
		return metas;
	}

	@Override
	public ColumnDescriptor[] getTableColumns(String catalog, String schema, String table) throws Exception {
		ColumnDescriptor[] columns = getDataProvider().fetchColumns(catalog, schema, table);
		return columns == null ? new ColumnDescriptor[0] : columns;
	}

	public KeyTableMeta getColumnMetas(String catalog, String schema, String table) throws ConfigException {
		try {
			return new KeyTableMeta(getTableColumns(catalog, schema, table));
		} catch (ConfigException e) {
			throw e;
		} catch (Exception e) {
			throw new ConfigException("GetColumns", ApplicationException.messageOf(e), e);
		}
	}

	/**
	 * The columns of a table; the hidden ones only with the details.
	 */
	public ColumnDescriptor[] getColumns(String catalog, String schema, String table, ColumnOptions options)
			throws Exception {
		ColumnDescriptor[] all = getTableColumns(catalog, schema, table);
		if (options != null && options.withDetails) {
			return all;
		}
		List<ColumnDescriptor> list = new ArrayList<ColumnDescriptor>();
		for (ColumnDescriptor c : all) {
			if (!c.isHidden()) {
				list.add(c);
			}
		}
		return list.toArray(new ColumnDescriptor[list.size()]);
	}

	public NameValueSet[] getCatalogs() throws Exception {
		CatalogInfo[] catalogs = getDataProvider().fetchCatalogs();
		if (catalogs == null || catalogs.length == 0) {
			return new NameValueSet[] { new NameValueSet(getDefaultCatalog(), null, null) };
		}
		NameValueSet[] sets = new NameValueSet[catalogs.length];
		for (int i = 0; i < catalogs.length; i++) {
			sets[i] = new NameValueSet(catalogs[i].getName(), null, MetadataEntry.toTable(catalogs[i].getProperties()));
		}
		return sets;
	}

	public SchemaInfo[] getSchemas(String catalog) throws Exception {
		SchemaInfo[] schemas = getDataProvider().fetchSchemas(catalog);
		if (schemas == null || schemas.length == 0) {
			return new SchemaInfo[] { new SchemaInfo(getDefaultCatalog(), getDefaultSchema()) };
		}
		return schemas;
	}

	/**
	 * The tables (and views when types allow) matching the LIKE patterns given; types null or empty means all.
	 */
	public TableInfoList getTables(String catalog, String schema, String table, String[] types, TableQueryOptions options)
			throws Exception {
		List<TableInfo> list = new ArrayList<TableInfo>();
		boolean tables = types == null || types.length == 0 || contains(types, "TABLE");
		boolean views = types == null || types.length == 0 || contains(types, "VIEW");
		DataProvider p = getDataProvider();
		if (tables) {
			addTables(list, p.fetchTables(catalog, schema, table), catalog, schema, table);
		}
		if (views) {
			addTables(list, p.fetchViews(catalog, schema, table), catalog, schema, table);
		}
		TableInfoList result = new TableInfoList(list.toArray(new TableInfo[list.size()]));
		if (options == null || options.sortTables) {
			result.sort();
		}
		return result;
	}

	public TableInfoList getTablesExt(String catalog, String schema, String table, String[] types,
			TableQueryOptions options) throws Exception {
		return getTables(catalog, schema, table, types, options);
	}

	public TableInfoList getViews(String catalog, String schema, String table) throws ConfigException {
		try {
			return getTables(catalog, schema, table, new String[] { "VIEW" }, null);
		} catch (ConfigException e) {
			throw e;
		} catch (Exception e) {
			throw new ConfigException("GetViews", ApplicationException.messageOf(e), e);
		}
	}

	public TableInfoList getTablesViews(String catalog, String schema, String table, boolean skipCache)
			throws ConfigException {
		try {
			return getTables(catalog, schema, table, null, null);
		} catch (ConfigException e) {
			throw e;
		} catch (Exception e) {
			throw new ConfigException("GetTables", ApplicationException.messageOf(e), e);
		}
	}

	public IndexInfoList getIndexes(String catalog, String schema, String table) throws ConfigException {
		try {
			IndexInfo[] indexes = getDataProvider().fetchIndexes(catalog, schema, table);
			return new IndexInfoList(indexes == null ? new IndexInfo[0] : indexes);
		} catch (ConfigException e) {
			throw e;
		} catch (Exception e) {
			throw new ConfigException("GetIndexes", ApplicationException.messageOf(e), e);
		}
	}

	public ProcedureInfoList getProcedures(String catalog, String schema, String procedure, boolean skipCache)
			throws ConfigException {
		try {
			ProcedureInfo[] procedures = getDataProvider().fetchProcedures(catalog, schema, procedure);
			ProcedureInfoList list = new ProcedureInfoList(procedures == null ? new ProcedureInfo[0] : procedures);
			if (getNamedFlag(DriverOption.SortProcedures, true)) {
				list.sort();
			}
			return list;
		} catch (ConfigException e) {
			throw e;
		} catch (Exception e) {
			throw new ConfigException("GetProcedures", ApplicationException.messageOf(e), e);
		}
	}

	public ProcedureParamList getProcedureParams(String catalog, String schema, String procedure)
			throws ConfigException {
		try {
			ProcedureParamInfo[] params = getDataProvider().fetchProcedureParameters(catalog, schema, procedure);
			return new ProcedureParamList(params == null ? new ProcedureParamInfo[0] : params);
		} catch (ConfigException e) {
			throw e;
		} catch (Exception e) {
			throw new ConfigException("GetProcedureParameters", ApplicationException.messageOf(e), e);
		}
	}

	/**
	 * The parameters of a stored procedure.
	 */
	public ParameterMetadata getProcedureParameters(String catalog, String schema, String procedure) throws ConfigException {
		ProcedureParamList list = getProcedureParams(catalog, schema, procedure);
		ProcedureParamInfo[] params = new ProcedureParamInfo[list.size()];
		for (int i = 0; i < params.length; i++) {
			params[i] = list.getEntry(i);
		}
		return new ParameterMetadata(params);
	}

	/**
	 * The foreign keys of a table: 1 those it has (imported), 2 those that refer to it (exported). The data
	 * source describes a foreign key by a column's References property (table.column).
	 */
	public ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table, int kind) throws Exception {
		List<ForeignKeyInfo> keys = new ArrayList<ForeignKeyInfo>();
		if (kind == 1) {
			for (ColumnDescriptor c : getTableColumns(catalog, schema, table)) {
				addForeignKey(keys, c);
			}
		} else {
			TableInfo[] tables = getDataProvider().fetchTables(catalog, schema, null);
			for (int i = 0; tables != null && i < tables.length; i++) {
				for (ColumnDescriptor c : getTableColumns(tables[i].getCatalog(), tables[i].getSchema(), tables[i].getName())) {
					String ref = c.getReferences();
					if (ref != null && ref.toLowerCase().startsWith(table.toLowerCase() + ".")) {
						addForeignKey(keys, c);
					}
				}
			}
		}
		return keys.toArray(new ForeignKeyInfo[keys.size()]);
	}

	private void addForeignKey(List<ForeignKeyInfo> keys, ColumnDescriptor c) {
		String ref = c.getReferences();
		int dot = ref == null ? -1 : ref.lastIndexOf('.');
		if (dot > 0) {
			String refTable = ref.substring(0, dot);
			String refColumn = ref.substring(dot + 1);
			keys.add(new ForeignKeyInfo(c.getCatalogName(), c.getSchemaName(), c.getTableName(), c.getColumnName(),
					c.getProperty("PrimaryKeyName"), "FK_" + c.getTableName() + "_" + c.getColumnName(), c.getCatalogName(),
					c.getSchemaName(), refTable, refColumn));
		}
	}

	private static void addTables(List<TableInfo> list, TableInfo[] found, String catalog, String schema, String table) {
		if (found == null) {
			return;
		}
		for (TableInfo t : found) {
			if ((catalog == null || ConfigUtil.matchesLike(t.getCatalog(), catalog))
					&& (schema == null || ConfigUtil.matchesLike(t.getSchema(), schema))
					&& (table == null || ConfigUtil.matchesLike(t.getName(), table))) {
				list.add(t);
			}
		}
	}

	private static boolean contains(String[] values, String value) {
		for (String v : values) {
			if (value.equalsIgnoreCase(v == null ? null : v.trim())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The log of a connection: lines with a time, a level and a source, written to the Logfile.
	 */
	static class FileLog implements LogSink2 {
		private final RollingFileLog file;
		private final int verbosity;

		FileLog(RollingFileLog file, int verbosity) {
			this.file = file;
			this.verbosity = verbosity;
		}

		/**
		 * Writes a line when its level is not above the verbosity of the connection.
		 */
		@Override
		public void log(int level, String source, String message) {
			if (level > verbosity) {
				return;
			}
			try {
				file.write(new java.sql.Timestamp(System.currentTimeMillis()) + "\t" + level + "\t"
						+ (ConfigUtil.isNullOrEmpty(source) ? "" : "[" + source + "] ") + message, false);
			} catch (Exception e) {
				// the log itself cannot report a failure to write
			}
		}

		@Override
		public void logWithArgs(int level, String source, String message, Object[] args) {
			log(level, source, Messages.format(message, args));
		}

		@Override
		public void logError(int level, String source, Exception e) {
			log(level, source, ApplicationException.messageOf(e));
		}

		void close() throws Exception {
			file.close();
		}
	}

	private SessionManager sessionManager;

	/**
	 * The sessions of the connection with the cache database (CacheLocation, CacheDriver, CacheConnection);
	 * as a link of the provider chain over the data source it answers from the cache when Offline and keeps
	 * the cache with AutoCache.
	 */
	public synchronized SessionManager getSessionManager() {
		if (sessionManager == null) {
			sessionManager = new SessionManager(this);
		}
		return sessionManager;
	}

	private BatchStatement memoryDatabase;

	/**
	 * The tables the connection holds in memory: temp tables, the rows of batches and the results of bulk changes.
	 */
	public synchronized BatchStatement getMemoryDatabase() {
		if (memoryDatabase == null) {
			memoryDatabase = new BatchStatement(this, null);
		}
		return memoryDatabase;
	}

	/**
	 * The bulk operation in which the data source runs a statement on its table from a memory table of rows
	 * (BULK_INSERT, BULK_UPDATE, BULK_DELETE or BULK_UPSERT), or null when the statement runs row by row: the
	 * memory tables take bulk inserts, another source the bulk operations its SQL capabilities list (bulkinsert,
	 * bulkupdate, bulkdelete, bulkupsert).
	 */
	public String getBatchSupport(TableSource statement) {
		String operation = statement instanceof InsertStatement ? "INSERT" : statement instanceof UpdateStatement ? "UPDATE"
				: statement instanceof DeleteStatement ? "DELETE" : statement instanceof UpsertStatement ? "UPSERT" : null;
		if (operation == null) {
			return null;
		}
		if (SessionManager.isTempTable(statement.getTable())) {
			return operation.equals("INSERT") ? "BULK_INSERT" : null;
		}
		return hasCapability("bulk" + operation.toLowerCase()) ? "BULK_" + operation : null;
	}

	/**
	 * The first link of the provider chain that tells how much of a statement it runs itself (the system tables,
	 * which pass the statements on other tables to the data source below them).
	 */
	public MetadataProvider getAnalyzer() throws Exception {
		for (DataProvider p = getDataProvider(); p != null; p = p.getDataAccess()) {
			if (p instanceof MetadataProvider) {
				return (MetadataProvider) p;
			}
		}
		throw new ConfigException("GetAnalyzer", Messages.format("The provider chain of the connection has no analyzer."));
	}

	/**
	 * Commits the changes of the open transaction of the data source.
	 */
	public void commit() throws Exception {
		getDataProvider().commit();
	}

	/**
	 * Rolls back the changes of the open transaction of the data source.
	 */
	public void rollback() throws Exception {
		getDataProvider().rollback();
	}

	private TableRowCache rowCache;

	/**
	 * The rows of tables the connection keeps for the SELECTs flagged as cached.
	 */
	public synchronized TableRowCache getCatalog() {
		if (rowCache == null) {
			rowCache = new TableRowCache();
		}
		return rowCache;
	}
}
