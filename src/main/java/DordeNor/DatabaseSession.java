package DordeNor;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A session with a database reached through JDBC: the cache database, the database of the sync status or
 * the meta tables. It runs the engine's statements, rendering them in the SQL of the database's dialect
 * (its parameters @name become JDBC parameters), lists the database's tables and columns, and writes rows
 * into its tables through the bulk writers.
 *
 * <p>Its settings are <tt>providername</tt> (the class of the JDBC driver), <tt>connectionstring</tt> (the
 * JDBC URL), <tt>connectionproperties</tt> (name=value pairs given to the driver, such as user and password)
 * and <tt>flags</tt> (8: the writers merge rows through a temp table; 16 or none: they upsert them by key).</p>
 */
public class DatabaseSession implements DataConnection, RowTransferAction {

	/** The locks of the tables being written, by database and table. */
	private static final Hashtable<String, ReentrantLock> WRITE_LOCKS = new Hashtable<String, ReentrantLock>();

	protected Connection3 context;
	protected Settings settings = new Settings();
	protected Connection jdbcConnection;
	protected CryptoProviderFactory dialect;
	protected Capabilities capabilities = new Capabilities();
	protected String[] keyProperties = new String[0];
	protected ProviderInfo providerInfo;
	private final Object lock = new Object();
	private String lastError;
	private int queryTimeout;
	private volatile Statement running;
	private RowTransferAction writer;

	public DatabaseSession(Connection3 context) {
		this.context = context;
	}

	public DatabaseSession(Connection3 context, Map<?, ?> settings) {
		this(context);
		configure(settings);
	}

	/**
	 * Sets the settings of the session (names without case).
	 */
	public void configure(Map<?, ?> values) {
		for (Map.Entry<?, ?> e : values.entrySet()) {
			if (e.getKey() != null && e.getValue() != null) {
				settings.put(e.getKey().toString(), e.getValue().toString());
			}
		}
	}

	/* Connecting. */

	@Override
	public void open() throws Exception {
		ensureOpen();
	}

	protected void ensureOpen() throws Exception {
		if (jdbcConnection == null || jdbcConnection.isClosed()) {
			jdbcConnection = null;
			initializeSession(false);
		}
	}

	/**
	 * Connects to the database of the settings; with reset, a connection already open is closed first.
	 */
	protected void initializeSession(boolean reset) throws Exception {
		if (reset) {
			disconnect();
		}
		HashMap<String, String> properties = settings.toMap();
		String driverName = getProviderName();
		String url = getConnectionUrl(properties);
		providerInfo = openSession(driverName, url, properties);
		if (jdbcConnection == null) {
			String target = url != null ? url : properties.get("connectionstring");
			if (ConfigUtil.isNullOrEmpty(target)) {
				throw new ConfigException(driverName, Messages.format("The connection string of the [{0}] driver is not set.", driverName));
			}
			Properties info = new Properties();
			info.putAll(getProperties("connectionproperties"));
			try {
				jdbcConnection = DriverManager.getConnection(target, info);
			} catch (SQLException e) {
				lastError = e.getMessage();
				throw new ConfigException(driverName, Messages.format("Unable to connect to [{0}]: {1}", target, e.getMessage()), e);
			}
		}
		if (providerInfo == null) {
			providerInfo = ProviderInfo.forDriver(driverName);
		}
		dialect = CryptoProviderFactory.createByName(providerInfo.dialect);
		capabilities.supportsTransactions = jdbcConnection.getMetaData().supportsTransactions();
		logMessage(Messages.format("Connected to the [{0}] database.", jdbcConnection.getMetaData().getDatabaseProductName()), 3);
	}

	/**
	 * The JDBC URL to connect with: the connection string of the settings.
	 */
	protected String getConnectionUrl(HashMap<String, String> properties) throws Exception {
		return properties.get("connectionstring");
	}

	/**
	 * Loads the driver of the session and describes it; a session may connect here itself.
	 */
	protected ProviderInfo openSession(String driverName, String connectionUrl, HashMap<String, String> properties)
			throws Exception {
		if (!ConfigUtil.isNullOrEmpty(driverName)) {
			try {
				Class.forName(driverName);
			} catch (ClassNotFoundException e) {
				throw new ConfigException(driverName, Messages.format("The JDBC driver [{0}] cannot be found.", driverName), e);
			}
		}
		return ProviderInfo.forDriver(driverName);
	}

	public void disconnect() {
		Connection c = jdbcConnection;
		jdbcConnection = null;
		if (c != null) {
			try {
				c.close();
			} catch (SQLException e) {
				logMessage(e.getMessage(), 2);
			}
		}
	}

	public Connection getConnection() throws Exception {
		ensureOpen();
		return jdbcConnection;
	}

	/**
	 * The class name of the session's JDBC driver.
	 */
	protected String getProviderName() {
		return settings.getValue("providername");
	}

	@Override
	public ProviderInfo getProviderInfo() {
		return providerInfo != null ? providerInfo : ProviderInfo.forDriver(getProviderName());
	}

	/**
	 * What the database's driver can do: whether it refuses over-long values.
	 */
	public ProviderInfo getDialect() {
		return getProviderInfo();
	}

	public Capabilities getCapabilities() {
		return capabilities;
	}

	/**
	 * Whether the database does all the operations of a mask (1 create, 2 alter, 4 drop a table).
	 */
	protected boolean supportsCapability(int operations) {
		return capabilities.supports(operations);
	}

	/**
	 * Whether the session may create (1), alter (2) or drop (4) tables.
	 */
	public boolean isOperationAllowed(int operation) {
		String[] statements = getProviderInfo().supportedStatements;
		if (statements != null) {
			if ((operation & 1) != 0 && !ConfigUtil.contains(statements, "CREATE")
					|| (operation & 2) != 0 && !ConfigUtil.contains(statements, "ALTER")
					|| (operation & 4) != 0 && !ConfigUtil.contains(statements, "DROP")) {
				return false;
			}
		}
		return supportsCapability(operation);
	}

	/**
	 * A flag of the session's settings (8 merge rows through a temp table, 16 upsert them).
	 */
	protected boolean hasFlag(int flag) {
		return (ConfigUtil.toInt(settings.getValue("flags"), 0) & flag) != 0;
	}

	/**
	 * The name=value pairs of a setting, such as the driver's connection properties.
	 */
	protected Hashtable getProperties(String name) throws Exception {
		return loadProperties(name);
	}

	protected Hashtable loadProperties(String name) {
		String value = settings.getValue(name);
		return ConfigUtil.isNullOrEmpty(value) ? new Hashtable<String, String>() : ItemCollector.parse(value);
	}

	/**
	 * The session that answers metadata queries, such as those of sys_sqlinfo: the session itself.
	 */
	protected DataProvider getMetadataSource() {
		return this;
	}

	/* Logging. */

	protected LogSink2 getLogger() {
		return context == null ? null : context.getLogger();
	}

	protected void logMessage(String message, int level) {
		LogSink2 logger = getLogger();
		if (logger != null) {
			logger.log(level, "", message);
		}
	}

	protected void log(int level, String source, String message, String[] args) {
		LogSink2 logger = getLogger();
		if (logger != null) {
			logger.logWithArgs(level, source, message, args);
		}
	}

	protected void log(int level, String message, String[] args) {
		log(level, "", message, args);
	}

	public String getLastError() {
		return lastError;
	}

	/* Running statements. */

	public Object getLock() {
		return lock;
	}

	public void setQueryTimeout(int seconds) {
		queryTimeout = seconds;
	}

	public void applyQueryTimeout(Statement statement, int seconds) throws SQLException {
		int timeout = seconds > 0 ? seconds : queryTimeout;
		if (timeout > 0) {
			statement.setQueryTimeout(timeout);
		}
	}

	/**
	 * Keeps other sessions from writing to a table until {@link #endWrite(SqlSource)}.
	 */
	public void beginWrite(SqlSource table) throws Exception {
		writeLock(table).lock();
	}

	public void endWrite(SqlSource table) throws Exception {
		ReentrantLock l = writeLock(table);
		if (l.isHeldByCurrentThread()) {
			l.unlock();
		}
	}

	private ReentrantLock writeLock(SqlSource table) {
		String key = (settings.getValue("connectionstring") + "\u0000" + table.getFullName()).toUpperCase();
		synchronized (WRITE_LOCKS) {
			ReentrantLock l = WRITE_LOCKS.get(key);
			if (l == null) {
				l = new ReentrantLock();
				WRITE_LOCKS.put(key, l);
			}
			return l;
		}
	}

	/**
	 * Runs a statement of the engine on the database; a query gives its rows, another statement the count
	 * of rows it changed.
	 */
	@Override
	public RecordSource execute(ServiceRequest request, ParameterList params, int mode) throws Exception {
		ensureOpen();
		Statement2 statement = request.getConnection();
		TableSource tree = statement.getQuery();
		if (tree == null && statement.getSql() != null) {
			tree = Statement2.parse(statement.getSql()).getQuery();
		}
		List<String> names = new ArrayList<String>();
		String sql = tree == null ? bindNames(statement.getSql(), names) : render(tree, names);
		return run(sql, names, params, tree);
	}

	/**
	 * Runs SQL written for the database itself; its parameters are written @name.
	 */
	public RecordSource runQuery(String sql, ParameterList params) throws Exception {
		ensureOpen();
		List<String> names = new ArrayList<String>();
		return run(bindNames(sql, names), names, params, null);
	}

	public int executeUpdate(ServiceRequest request, ParameterList params, int mode) throws Exception {
		RecordSource rs = execute(request, params, mode);
		try {
			return rs.getUpdateCount();
		} finally {
			rs.close();
		}
	}

	private RecordSource run(String sql, List<String> names, ParameterList params, TableSource schema) throws Exception {
		LogSink2 logger = getLogger();
		if (logger != null) {
			logger.log(4, "", Messages.format("Executing cache query: [{0}]", sql));
		}
		synchronized (lock) {
			PreparedStatement ps = null;
			try {
				ps = jdbcConnection.prepareStatement(sql);
				running = ps;
				applyQueryTimeout(ps, 0);
				for (int i = 0; i < names.size(); i++) {
					Parameter p = params == null ? null : params.find(names.get(i));
					if (p == null && params != null && params.size() == names.size()) {
						p = params.get(i);
					}
					if (p == null) {
						throw new ConfigException(getProviderName(), Messages.format("The parameter [@{0}] has no value.", names.get(i)));
					}
					bind(ps, i + 1, p.getValue(), p.getType());
				}
				if (ps.execute()) {
					return new DbResultSet(ps, ps.getResultSet(), schema, 0, this);
				}
				int count = ps.getUpdateCount();
				ps.close();
				return new EmptyResult(count);
			} catch (SQLException e) {
				lastError = e.getMessage();
				if (ps != null) {
					ps.close();
				}
				throw new ConfigException(getProviderName(), Messages.format("{0} Query: [{1}]", e.getMessage(), sql), e);
			} finally {
				running = null;
			}
		}
	}

	private void bind(PreparedStatement ps, int index, Object value, int type) throws Exception {
		Object v = toJdbc(value);
		if (v == null) {
			ps.setNull(index, type == 0 || type == Types.OTHER ? Types.VARCHAR : type);
		} else {
			ps.setObject(index, v);
		}
	}

	/**
	 * A value as JDBC takes it: the engine's dates become timestamps.
	 */
	private static Object toJdbc(Object value) {
		if (value instanceof TextPattern) {
			return ((TextPattern) value).toTimestamp();
		}
		if (value instanceof TimeMark) {
			TimeMark t = (TimeMark) value;
			if (t.getKind() == TimeMark.KIND_DATE) {
				return new java.sql.Date(t.getMillis());
			}
			if (t.getKind() == TimeMark.KIND_TIME) {
				return new java.sql.Time(t.getMillis());
			}
			return new Timestamp(t.getMillis());
		}
		if (value instanceof Date && !(value instanceof Timestamp) && !(value instanceof java.sql.Date)
				&& !(value instanceof java.sql.Time)) {
			return new Timestamp(((Date) value).getTime());
		}
		return value;
	}

	/**
	 * The SQL of a statement of the engine in the database's dialect, with a JDBC parameter for each @name.
	 */
	public String toSql(TableSource statement) throws Exception {
		ensureOpen();
		return render(statement, new ArrayList<String>());
	}

	private String render(TableSource statement, List<String> names) throws Exception {
		String sql;
		if (statement instanceof DropTableStatement) {
			sql = "DROP TABLE " + qualifiedName(statement.getTable());
		} else if (statement instanceof CreateTableStatement) {
			CreateTableStatement create = (CreateTableStatement) statement.clone();
			CloneableList<ColumnDef> defs = new CloneableList<ColumnDef>();
			for (ColumnDef d : create.getColumns2()) {
				defs.add(toTargetType((ColumnDef) d.clone()));
			}
			create.setColumns2(defs);
			sql = dialect.toSql(create);
		} else if (statement instanceof AlterTableStatement && getProviderInfo().isDerby()) {
			sql = renderDerbyAlter((AlterTableStatement) statement);
		} else {
			sql = dialect.toSql(statement);
		}
		if (getProviderInfo().dialect.equals(CryptoProviderFactory.ORACLE_NAME)) {
			sql = quoteUnderscoreNames(sql);
		}
		return bindNames(sql, names);
	}

	/**
	 * Quotes the names that start with an underscore, which Derby and Oracle take only quoted.
	 */
	static String quoteUnderscoreNames(String sql) {
		StringBuilder sb = new StringBuilder(sql.length());
		int i = 0;
		while (i < sql.length()) {
			char c = sql.charAt(i);
			if (c == '\'' || c == '"') {
				int end = sql.indexOf(c, i + 1);
				end = end < 0 ? sql.length() - 1 : end;
				sb.append(sql, i, end + 1);
				i = end + 1;
			} else if (c == '_' && (i == 0 || !Character.isLetterOrDigit(sql.charAt(i - 1)) && sql.charAt(i - 1) != '_'
					&& sql.charAt(i - 1) != '@')) {
				int end = i + 1;
				while (end < sql.length() && (Character.isLetterOrDigit(sql.charAt(end)) || sql.charAt(end) == '_')) {
					end++;
				}
				sb.append('"').append(sql, i, end).append('"');
				i = end;
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	/**
	 * ALTER TABLE as Derby writes it: SET DATA TYPE to change a column and RENAME COLUMN table.column TO name.
	 */
	private String renderDerbyAlter(AlterTableStatement alter) throws Exception {
		String table = qualifiedName(alter.getTable());
		StringBuilder sb = new StringBuilder();
		for (ConstraintAction action : alter.getActions()) {
			if (sb.length() > 0) {
				sb.append("; ");
			}
			if (action instanceof RenameColumnAction) {
				RenameColumnAction r = (RenameColumnAction) action;
				sb.append("RENAME COLUMN ").append(table).append('.').append(quote(r.getOldName().getName())).append(" TO ")
						.append(quote(r.getNewName().getName()));
			} else if (action.getActionType() == ActionType.ALTER_COLUMN) {
				for (ColumnDef d : action.getColumns()) {
					ColumnDef t = toTargetType((ColumnDef) d.clone());
					if (sb.length() > 0 && !sb.toString().endsWith("; ")) {
						sb.append("; ");
					}
					sb.append("ALTER TABLE ").append(table).append(" ALTER COLUMN ").append(quote(t.name))
							.append(" SET DATA TYPE ").append(typeText(t));
				}
			} else {
				ConstraintAction copy = (ConstraintAction) action.clone();
				CloneableList<ColumnDef> defs = new CloneableList<ColumnDef>();
				for (ColumnDef d : action.getColumns()) {
					defs.add(toTargetType((ColumnDef) d.clone()));
				}
				copy.setArguments(defs);
				AlterTableStatement one = new AlterTableStatement(false, copy);
				one.setTable(alter.getTable());
				sb.append(dialect.toSql(one));
			}
		}
		return sb.toString();
	}

	private static String typeText(ColumnDef d) {
		StringBuilder sb = new StringBuilder(d.dataType);
		if (!ConfigUtil.isNullOrEmpty(d.size)) {
			sb.append('(').append(d.size);
			if (!ConfigUtil.isNullOrEmpty(d.scale)) {
				sb.append(", ").append(d.scale);
			}
			sb.append(')');
		}
		return sb.toString();
	}

	/**
	 * A column definition with the type the database has for it.
	 */
	protected ColumnDef toTargetType(ColumnDef d) {
		int type = d.getDataType();
		int size = ConfigUtil.toInt(d.size, 0);
		boolean derby = getProviderInfo().isDerby();
		switch (type) {
		case Types.CHAR:
		case Types.VARCHAR:
			if (size <= 0) {
				size = 2000;
			}
			if (derby && size > 32672 || ConfigUtil.equalsIgnoreCase(d.dataType, "TEXT") && derby) {
				set(d, "CLOB", null, null);
			} else {
				set(d, type == Types.CHAR ? "CHAR" : "VARCHAR", String.valueOf(size), null);
			}
			break;
		case Types.LONGVARCHAR:
			set(d, derby ? "CLOB" : "TEXT", null, null);
			break;
		case Types.TINYINT:
			set(d, derby ? "SMALLINT" : "TINYINT", null, null);
			break;
		case Types.SMALLINT:
		case Types.INTEGER:
		case Types.BIGINT:
		case Types.DATE:
		case Types.TIME:
			set(d, SqlTypes.nameOf(type), null, null);
			break;
		case Types.REAL:
		case Types.DOUBLE:
			set(d, derby ? "DOUBLE" : d.dataType.toUpperCase(), null, null);
			break;
		case Types.DECIMAL:
		case Types.NUMERIC:
			int precision = size <= 0 ? 18 : Math.min(size, derby ? 31 : 38);
			int scale = Math.min(ConfigUtil.toInt(d.scale, 0), precision);
			set(d, "DECIMAL", String.valueOf(precision), String.valueOf(scale));
			break;
		case Types.BOOLEAN:
			set(d, "BOOLEAN", null, null);
			break;
		case Types.TIMESTAMP:
			set(d, getProviderInfo().dialect.equals(CryptoProviderFactory.MYSQL_NAME) ? "DATETIME" : "TIMESTAMP", null, null);
			break;
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			set(d, "BLOB", null, null);
			break;
		default:
			if (derby) {
				set(d, "VARCHAR", String.valueOf(size > 0 && size <= 32672 ? size : 2000), null);
			}
			break;
		}
		return d;
	}

	private static void set(ColumnDef d, String type, String size, String scale) {
		d.dataType = type;
		d.size = size;
		d.scale = scale;
	}

	/**
	 * Replaces each @name outside quotes with a JDBC parameter and lists the names in order.
	 */
	static String bindNames(String sql, List<String> names) {
		StringBuilder sb = new StringBuilder(sql.length());
		int i = 0;
		while (i < sql.length()) {
			char c = sql.charAt(i);
			if (c == '\'' || c == '"' || c == '`' || c == '[') {
				char close = c == '[' ? ']' : c;
				int end = sql.indexOf(close, i + 1);
				while (end > 0 && close != ']' && end + 1 < sql.length() && sql.charAt(end + 1) == close) {
					end = sql.indexOf(close, end + 2);
				}
				end = end < 0 ? sql.length() - 1 : end;
				sb.append(sql, i, end + 1);
				i = end + 1;
			} else if (c == '@' && i + 1 < sql.length() && (Character.isLetterOrDigit(sql.charAt(i + 1)) || sql.charAt(i + 1) == '_')) {
				int end = i + 1;
				while (end < sql.length() && (Character.isLetterOrDigit(sql.charAt(end)) || sql.charAt(end) == '_')) {
					end++;
				}
				names.add(sql.substring(i + 1, end));
				sb.append('?');
				i = end;
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	public String quote(String name) {
		String quoted = dialect.quote(name);
		if (getProviderInfo().dialect.equals(CryptoProviderFactory.ORACLE_NAME) && quoted.startsWith("_")) {
			return quoteUnderscoreNames(quoted);
		}
		return quoted;
	}

	public String qualifiedName(SqlSource table) {
		String name = dialect.quote(new SqlSource(table.getCatalog(), table.getSchema(), table.getName()));
		return getProviderInfo().dialect.equals(CryptoProviderFactory.ORACLE_NAME) ? quoteUnderscoreNames(name) : name;
	}

	/**
	 * A value to write into a column of a type; flag 1 trims texts.
	 */
	public Object convert(Object value, int sqlType, int flags) throws Exception {
		Object v = value;
		if ((flags & 1) != 0 && v instanceof String) {
			v = ((String) v).trim();
		}
		if (v instanceof Date || v instanceof TimeMark) {
			return toJdbc(v);
		}
		return toJdbc(ValueFormatter.DEFAULT.convert(v, sqlType, 0));
	}

	/* Reading results. */

	/**
	 * The descriptions of the columns of a result.
	 */
	public List<ColumnDescriptor> describeColumns(ResultSet results, TableSource schema) throws Exception {
		ResultSetMetaData md = results.getMetaData();
		int count = md.getColumnCount();
		List<ColumnDescriptor> columns = new ArrayList<ColumnDescriptor>();
		Hashtable<String, List<String>> keys = new Hashtable<String, List<String>>();
		for (int i = 0; i < count; i++) {
			int index = i + 1;
			String tableName = null;
			if (schema != null && schema.getColumns() != null && schema.getColumns().size() == count) {
				SqlSource t = findSource(schema, i);
				if (t != null) {
					tableName = t.getTableName();
				}
			}
			if (tableName == null) {
				tableName = md.getTableName(index) == null ? "" : md.getTableName(index);
			}
			int type = convertDataType(md.getColumnType(index));
			List<String> properties = new ArrayList<String>();
			properties.add("SystemDataType");
			properties.add(md.getColumnTypeName(index));
			String label = md.getColumnLabel(index);
			boolean key = keysOf(keys, md.getSchemaName(index), md.getTableName(index)).contains(md.getColumnName(index));
			columns.add(new ColumnDescriptor(i, null, md.getSchemaName(index), tableName, tableName, label, label, type, 0,
					type == Types.VARCHAR ? md.getColumnDisplaySize(index) : md.getPrecision(index), md.getPrecision(index),
					md.getScale(index), false, false, false, md.isNullable(index) != ResultSetMetaData.columnNoNulls,
					md.isReadOnly(index), key, md.isAutoIncrement(index), null, null, properties));
		}
		return columns;
	}

	/**
	 * The primary key columns of a table of the database (none for a column that is not of a table).
	 */
	private List<String> keysOf(Hashtable<String, List<String>> keys, String schema, String table) throws SQLException {
		if (ConfigUtil.isNullOrEmpty(table)) {
			return new ArrayList<String>();
		}
		String name = schema + "." + table;
		List<String> list = keys.get(name);
		if (list == null) {
			list = new ArrayList<String>();
			ResultSet pk = jdbcConnection.getMetaData().getPrimaryKeys(null, ConfigUtil.isNullOrEmpty(schema) ? null : schema, table);
			try {
				while (pk.next()) {
					list.add(pk.getString("COLUMN_NAME"));
				}
			} finally {
				pk.close();
			}
			keys.put(name, list);
		}
		return list;
	}

	/**
	 * The table a column of a query's result comes from.
	 */
	public static SqlSource findSource(TableSource schema, int index) {
		if (schema == null) {
			return null;
		}
		CloneableList<Column> columns = schema.getColumns();
		if (columns != null && index < columns.size() && columns.get(index).getTable() != null) {
			return columns.get(index).getTable();
		}
		return schema.getTable();
	}

	/**
	 * The value of a column of the current row as the engine holds it.
	 */
	public Object readValue(ResultSet results, int index, int type) throws Exception {
		int column = index + 1;
		int actual = type == -99 ? results.getMetaData().getColumnType(column) : type;
		Object value;
		switch (actual) {
		case Types.CLOB:
		case Types.NCLOB:
		case Types.LONGVARCHAR:
		case Types.LONGNVARCHAR:
			value = results.getString(column);
			break;
		case Types.BLOB:
		case Types.LONGVARBINARY:
		case Types.VARBINARY:
		case Types.BINARY:
			value = results.getBytes(column);
			break;
		case Types.DATE:
			value = results.getDate(column);
			break;
		case Types.TIME:
			value = results.getTime(column);
			break;
		case Types.TIMESTAMP:
			value = results.getTimestamp(column);
			break;
		default:
			value = results.getObject(column);
			break;
		}
		if (results.wasNull()) {
			return null;
		}
		return convertValue(value, actual, results.getMetaData().getScale(column));
	}

	/**
	 * A value read from the database as the engine holds it.
	 */
	protected Object convertValue(Object o, int type, int scale) throws Exception {
		if (o instanceof java.sql.Clob) {
			java.sql.Clob c = (java.sql.Clob) o;
			return c.getSubString(1, (int) c.length());
		}
		return o;
	}

	/**
	 * The engine's type of a JDBC type.
	 */
	protected int convertDataType(int sqlType) {
		switch (sqlType) {
		case Types.NVARCHAR:
		case Types.NCHAR:
		case Types.LONGVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.CLOB:
		case Types.NCLOB:
			return Types.VARCHAR;
		case Types.BIT:
			return Types.BOOLEAN;
		case Types.NUMERIC:
			return Types.DECIMAL;
		case Types.FLOAT:
		case Types.REAL:
			return Types.DOUBLE;
		case Types.BLOB:
			return Types.LONGVARBINARY;
		default:
			return sqlType;
		}
	}

	protected String getTypeName(int sqlType, String defaultName) {
		String name = SqlTypes.nameOf(sqlType);
		return "OTHER".equals(name) ? defaultName : name;
	}

	protected String getTypeNameOf(int sqlType) {
		return SqlTypes.toSystemTypeName(sqlType);
	}

	/* Metadata. */

	/**
	 * A name as the database stores it when it was written without quotes.
	 */
	private String storedName(DatabaseMetaData md, String name) throws SQLException {
		if (name == null) {
			return null;
		}
		if (md.storesUpperCaseIdentifiers()) {
			return name.toUpperCase();
		}
		return md.storesLowerCaseIdentifiers() ? name.toLowerCase() : name;
	}

	public ColumnDescriptor[] getColumns(String catalog, String schema, String table) throws Exception {
		return getColumns3(catalog, schema, table);
	}

	/**
	 * The columns of a table from the driver's metadata, the key columns marked.
	 */
	public ColumnDescriptor[] getColumns3(String catalog, String schema, String table) throws Exception {
		ensureOpen();
		DatabaseMetaData md = jdbcConnection.getMetaData();
		ColumnDescriptor[] columns = readColumns(new ResultSetReader(md.getColumns(catalog, schema, table, null)),
				new ArrayList<String>(), catalog, schema, table);
		if (columns.length == 0 && table != null && !table.equals(storedName(md, table))) {
			columns = readColumns(new ResultSetReader(md.getColumns(catalog, storedName(md, schema), storedName(md, table), null)),
					new ArrayList<String>(), catalog, schema, table);
		}
		return columns;
	}

	protected ColumnDescriptor[] readColumns(ResultSetReader rs, List existingColumns, String catalog, String schema,
			String table) throws Exception {
		List<ColumnDescriptor> columns = new ArrayList<ColumnDescriptor>();
		try {
			while (rs.next()) {
				columns.add(createColumnMetadata(rs, existingColumns, catalog, schema, table));
			}
		} finally {
			rs.close();
		}
		if (columns.isEmpty() || jdbcConnection == null) {
			return columns.toArray(new ColumnDescriptor[0]);
		}
		List<String> keys = new ArrayList<String>();
		ColumnDescriptor first = columns.get(0);
		ResultSet pk = jdbcConnection.getMetaData().getPrimaryKeys(catalog, first.getSchemaName(), first.getTableName());
		try {
			while (pk.next()) {
				keys.add(pk.getString("COLUMN_NAME"));
			}
		} finally {
			pk.close();
		}
		for (int i = 0; i < columns.size(); i++) {
			ColumnDescriptor c = columns.get(i);
			if (!c.isKey() && keys.contains(c.getName())) {
				columns.set(i, ColumnDescriptor.derive(c, c.getCatalog(), c.getSchema(), c.getTableName(), c.getBaseTableName(),
						c.getBaseName(), c.getName(), c.getAlias(), c.getDataType(), c.getTypeName(), c.getSize(), c.getPrecision(),
						c.getScale(), false, c.isAutoIncrement(), c.isReadOnly(), true, c.isHidden(), true, c.getDefaultValue(),
						c.getDescription(), c.getFlags()));
			}
		}
		return columns.toArray(new ColumnDescriptor[0]);
	}

	/**
	 * A column from a row of DatabaseMetaData.getColumns.
	 */
	protected ColumnDescriptor createColumnMetadata(ResultSetReader rs, List<String> existingColumns, String catalog,
			String schema, String table) throws Exception {
		String name = rs.getString("COLUMN_NAME");
		existingColumns.add(name);
		int type = convertDataType(rs.getIntOrDefault("DATA_TYPE", Types.VARCHAR));
		int size = rs.getIntOrDefault("COLUMN_SIZE", 0);
		List<String> properties = new ArrayList<String>();
		properties.add("SystemDataType");
		properties.add(rs.getString("TYPE_NAME"));
		String tableName = rs.getStringOrDefault("TABLE_NAME", table);
		return new ColumnDescriptor(rs.getIntOrDefault("ORDINAL_POSITION", existingColumns.size()) - 1,
				ConfigUtil.orDefault(getCatalogName(rs), catalog), rs.getStringOrDefault("TABLE_SCHEM", schema), tableName,
				name, type, size, size, Math.max(rs.getIntOrDefault("DECIMAL_DIGITS", 0), 0), false, false, false,
				!"NO".equalsIgnoreCase(rs.getString("IS_NULLABLE")), false, false,
				"YES".equalsIgnoreCase(rs.getString("IS_AUTOINCREMENT")), rs.getString("REMARKS"), null, properties);
	}

	protected String getCatalogName(ResultSetReader rs) throws Exception {
		return rs.getString("TABLE_CAT");
	}

	public CatalogInfo[] getCatalogs() throws Exception {
		ensureOpen();
		List<CatalogInfo> catalogs = new ArrayList<CatalogInfo>();
		ResultSet rs = jdbcConnection.getMetaData().getCatalogs();
		try {
			while (rs.next()) {
				catalogs.add(new CatalogInfo(rs.getString(1), null));
			}
		} finally {
			rs.close();
		}
		return catalogs.toArray(new CatalogInfo[0]);
	}

	/**
	 * The schemas of a catalog (all when null): the catalog as the name, the schema as the value.
	 */
	public NameValueSet[] getSchemas(String catalog) throws Exception {
		ensureOpen();
		List<NameValueSet> schemas = new ArrayList<NameValueSet>();
		ResultSet rs = jdbcConnection.getMetaData().getSchemas();
		try {
			while (rs.next()) {
				String cat = rs.getMetaData().getColumnCount() > 1 ? rs.getString(2) : null;
				if (catalog == null || ConfigUtil.equalsIgnoreCase(catalog, cat)) {
					schemas.add(new NameValueSet(cat, rs.getString(1), null));
				}
			}
		} finally {
			rs.close();
		}
		return schemas.toArray(new NameValueSet[0]);
	}

	/**
	 * The tables (or the views) of a catalog and schema.
	 */
	protected TableInfo[] getTables2(String catalog, String schema, boolean tablesOnly) throws Exception {
		ensureOpen();
		List<TableInfo> tables = new ArrayList<TableInfo>();
		ResultSet rs = jdbcConnection.getMetaData().getTables(catalog, schema, "%",
				new String[] { tablesOnly ? "TABLE" : "VIEW" });
		try {
			while (rs.next()) {
				tables.add(new TableInfo(rs.getString("TABLE_CAT"), rs.getString("TABLE_SCHEM"), rs.getString("TABLE_NAME"),
						tablesOnly ? "TABLE" : "VIEW", null, rs.getString("REMARKS"), false, null));
			}
		} finally {
			rs.close();
		}
		return tables.toArray(new TableInfo[0]);
	}

	protected CatalogInfo[] toCatalogs(RecordSource rs) throws Exception {
		List<CatalogInfo> catalogs = new ArrayList<CatalogInfo>();
		try {
			while (rs.next()) {
				catalogs.add(new CatalogInfo((String) rs.getValue(0, Types.VARCHAR), null));
			}
		} finally {
			rs.close();
		}
		return catalogs.toArray(new CatalogInfo[0]);
	}

	/**
	 * Schemas from a result of schema and catalog columns, those of a catalog when given.
	 */
	protected NameValueSet[] toNameValueSets(RecordSource rs, String catalog) throws Exception {
		List<NameValueSet> schemas = new ArrayList<NameValueSet>();
		try {
			while (rs.next()) {
				String cat = rs.getColumnCount() > 1 ? (String) rs.getValue(1, Types.VARCHAR) : null;
				if (catalog == null || ConfigUtil.equalsIgnoreCase(catalog, cat)) {
					schemas.add(new NameValueSet(cat, (String) rs.getValue(0, Types.VARCHAR), null));
				}
			}
		} finally {
			rs.close();
		}
		return schemas.toArray(new NameValueSet[0]);
	}

	/* Writing rows. */

	/**
	 * Writes the rows of a source into a table of the database as the options ask.
	 */
	@Override
	public BatchResult execute(RecordSource reader, SqlSource table, WriteOptions options) throws Exception {
		ensureOpen();
		return adjustCapabilities(reader, table, options);
	}

	/**
	 * Fits the options to what the database can do, then writes the rows.
	 */
	public BatchResult adjustCapabilities(RecordSource reader, SqlSource table, WriteOptions options) throws Exception {
		WriteOptions adjusted = options;
		if (options.useTransaction && !capabilities.supportsTransactions) {
			adjusted = options.clone();
			adjusted.useTransaction = false;
		}
		if (writer == null) {
			writer = createLogger();
		}
		return writer.execute(reader, table, adjusted);
	}

	/**
	 * The writer of rows of the session: it creates and alters tables and writes rows in the mode of the
	 * session's flags.
	 */
	protected RowTransferAction createLogger() {
		int mode = hasFlag(8) ? 2 : 1;
		return new CacheTableWriter(this, getLogger(), context instanceof EbayConnectionBase
				? ((EbayConnectionBase) context).getLogLevel() : 1, mode);
	}

	/**
	 * Creates a table like src under the name of dst, first dropping one of that name when asked.
	 */
	public SqlSource createTempTable(SqlSource src, SqlSource dst, boolean dropFirst) throws Exception {
		if (dropFirst && getColumns(dst.getCatalog(), dst.getSchema(), dst.getName()).length > 0) {
			ColumnLookup.dropTable(this, dst);
		}
		ColumnDescriptor[] columns = getColumns(src.getCatalog(), src.getSchema(), src.getName());
		if (columns.length == 0) {
			throw Messages.createException(getProviderName(), "Failed to create the temp table '{0}'. Error message: [{1}].",
					new Object[] { dst.getFullName(), "Lack of the column information." });
		}
		ColumnLookup.createTable(this, dst, columns);
		return dst;
	}

	/**
	 * Merges the rows of the temp table dst into the table src by the key columns of src.
	 */
	public void mergeTempTable(SqlSource src, SqlSource dst) throws Exception {
		ColumnDescriptor[] columns = getColumns(src.getCatalog(), src.getSchema(), src.getName());
		if (columns.length == 0) {
			throw Messages.createException(getProviderName(), "Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].",
					new Object[] { dst.getFullName(), src.getFullName(), "Failed to retrieve the source table schema" });
		}
		ColumnLookup.mergeInto(this, src, columns, dst);
	}

	/**
	 * A statement that inserts a row or, when a row of the same key is there, updates it. Its parameters are
	 * set by {@link #setUpsertParameters}.
	 */
	public PreparedStatement prepareUpsert(SqlSource src, ColumnDescriptor[] columns) throws Exception {
		String sql = upsertSql(src, columns);
		logMessage(Messages.format("Preparing statement: [{0}].", sql), 4);
		return jdbcConnection.prepareStatement(sql);
	}

	/**
	 * The text of the statement of {@link #prepareUpsert}: MERGE, INSERT ... ON DUPLICATE KEY UPDATE or INSERT OR
	 * REPLACE as the dialect writes it, INSERT for a table without key.
	 */
	public String upsertSql(SqlSource src, ColumnDescriptor[] columns) throws Exception {
		ensureOpen();
		String table = qualifiedName(src);
		StringBuilder names = new StringBuilder();
		StringBuilder values = new StringBuilder();
		StringBuilder sets = new StringBuilder();
		StringBuilder keys = new StringBuilder();
		for (ColumnDescriptor c : columns) {
			String n = quote(c.getName());
			names.append(names.length() > 0 ? ", " : "").append(n);
			values.append(values.length() > 0 ? ", " : "").append('?');
			if (c.isKey()) {
				keys.append(keys.length() > 0 ? " AND " : "").append(table).append('.').append(n).append(" = ?");
			} else {
				sets.append(sets.length() > 0 ? ", " : "").append(n).append(" = ?");
			}
		}
		String dialectName = getProviderInfo().dialect;
		String sql;
		if (keys.length() == 0) {
			sql = "INSERT INTO " + table + " (" + names + ") VALUES (" + values + ")";
		} else if (dialectName.equals(CryptoProviderFactory.MYSQL_NAME)) {
			sql = "INSERT INTO " + table + " (" + names + ") VALUES (" + values + ")"
					+ (sets.length() > 0 ? " ON DUPLICATE KEY UPDATE " + sets : "");
		} else if (dialectName.equals(CryptoProviderFactory.SQLITE_NAME)) {
			sql = "INSERT OR REPLACE INTO " + table + " (" + names + ") VALUES (" + values + ")";
		} else {
			String dual = getProviderInfo().isDerby() ? "SYSIBM.SYSDUMMY1" : "DUAL";
			sql = "MERGE INTO " + table + " USING " + dual + " ON (" + keys + ")"
					+ (sets.length() > 0 ? " WHEN MATCHED THEN UPDATE SET " + sets : "")
					+ " WHEN NOT MATCHED THEN INSERT (" + names + ") VALUES (" + values + ")";
		}
		return sql;
	}

	/**
	 * Sets the values of a row on a statement of {@link #prepareUpsert}, in the order of its parameters.
	 */
	public void setUpsertParameters(PreparedStatement statement, ColumnDescriptor[] columns, Object[] values)
			throws Exception {
		boolean hasKey = false;
		for (ColumnDescriptor c : columns) {
			hasKey |= c.isKey();
		}
		String dialectName = getProviderInfo().dialect;
		int index = 1;
		if (!hasKey || dialectName.equals(CryptoProviderFactory.SQLITE_NAME)) {
			for (int i = 0; i < columns.length; i++) {
				bind(statement, index++, values[i], columns[i].getSqlType());
			}
			return;
		}
		if (dialectName.equals(CryptoProviderFactory.MYSQL_NAME)) {
			for (int i = 0; i < columns.length; i++) {
				bind(statement, index++, values[i], columns[i].getSqlType());
			}
			for (int i = 0; i < columns.length; i++) {
				if (!columns[i].isKey()) {
					bind(statement, index++, values[i], columns[i].getSqlType());
				}
			}
			return;
		}
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].isKey()) {
				bind(statement, index++, values[i], columns[i].getSqlType());
			}
		}
		for (int i = 0; i < columns.length; i++) {
			if (!columns[i].isKey()) {
				bind(statement, index++, values[i], columns[i].getSqlType());
			}
		}
		for (int i = 0; i < columns.length; i++) {
			bind(statement, index++, values[i], columns[i].getSqlType());
		}
	}

	/* The session as a link of a provider chain (the bottom one). */

	@Override
	public RecordSource prepareQuery(ServiceRequest request) throws Exception {
		return null;
	}

	@Override
	public DataProvider getDataAccess() throws Exception {
		return null;
	}

	/**
	 * The database evaluates whole queries, except the engine's own functions.
	 */
	@Override
	public ExecOptions getDbOptionSet() {
		return new ExecOptions("where", "joins", "joinsfull", "groupby", "aggs", "count", "orderby", "distinct", "limit",
				"union", "subqueries", "subqueriesfull");
	}

	@Override
	public CatalogInfo[] fetchCatalogs() throws Exception {
		return getCatalogs();
	}

	@Override
	public SchemaInfo[] fetchSchemas(String catalog) throws Exception {
		NameValueSet[] values = getSchemas(catalog);
		SchemaInfo[] schemas = new SchemaInfo[values.length];
		for (int i = 0; i < values.length; i++) {
			schemas[i] = new SchemaInfo(values[i].getName(), values[i].getValue());
		}
		return schemas;
	}

	@Override
	public TableInfo[] fetchTables(String catalog, String schema, String table) throws Exception {
		return filter(getTables2(catalog, schema, true), table);
	}

	@Override
	public TableInfo[] fetchViews(String catalog, String schema, String view) throws Exception {
		return filter(getTables2(catalog, schema, false), view);
	}

	private static TableInfo[] filter(TableInfo[] tables, String pattern) {
		if (pattern == null) {
			return tables;
		}
		List<TableInfo> list = new ArrayList<TableInfo>();
		for (TableInfo t : tables) {
			if (ConfigUtil.matchesLike(t.getName(), pattern)) {
				list.add(t);
			}
		}
		return list.toArray(new TableInfo[0]);
	}

	@Override
	public ColumnDescriptor[] fetchColumns(String catalog, String schema, String table) throws Exception {
		return getColumns(catalog, schema, table);
	}

	@Override
	public IndexInfo[] fetchIndexes(String catalog, String schema, String table) throws Exception {
		ensureOpen();
		DatabaseMetaData md = jdbcConnection.getMetaData();
		List<IndexInfo> indexes = new ArrayList<IndexInfo>();
		ResultSet rs = md.getIndexInfo(catalog, storedName(md, schema), storedName(md, table), false, false);
		try {
			while (rs.next()) {
				if (rs.getString("INDEX_NAME") != null) {
					indexes.add(new IndexInfo(rs.getString("TABLE_CAT"), rs.getString("TABLE_SCHEM"), rs.getString("TABLE_NAME"),
							rs.getString("INDEX_NAME"), rs.getString("COLUMN_NAME"), !rs.getBoolean("NON_UNIQUE"), false,
							rs.getShort("TYPE"), rs.getString("ASC_OR_DESC"), rs.getShort("ORDINAL_POSITION"), null));
				}
			}
		} finally {
			rs.close();
		}
		return indexes.toArray(new IndexInfo[0]);
	}

	/**
	 * A database has no stored procedures the engine calls.
	 */
	@Override
	public ProcedureInfo[] fetchProcedures(String catalog, String schema, String procedure) throws Exception {
		return new ProcedureInfo[0];
	}

	@Override
	public ProcedureParamInfo[] fetchProcedureParameters(String catalog, String schema, String procedure) throws Exception {
		return new ProcedureParamInfo[0];
	}

	@Override
	public boolean isAutoCommit() throws Exception {
		return getConnection().getAutoCommit();
	}

	@Override
	public void changeAutoCommit(boolean value) throws Exception {
		getConnection().setAutoCommit(value);
	}

	@Override
	public void begin() throws Exception {
		getConnection().setAutoCommit(false);
	}

	@Override
	public void commit() throws Exception {
		Connection c = getConnection();
		if (!c.getAutoCommit()) {
			c.commit();
			c.setAutoCommit(true);
		}
	}

	@Override
	public void rollback() throws Exception {
		Connection c = getConnection();
		if (!c.getAutoCommit()) {
			c.rollback();
			c.setAutoCommit(true);
		}
	}

	@Override
	public int isolationLevel() throws Exception {
		return getConnection().getTransactionIsolation();
	}

	@Override
	public void changeIsolationLevel(int level) throws Exception {
		getConnection().setTransactionIsolation(level);
	}

	/**
	 * Commits what is written when no transaction was begun on purpose.
	 */
	@Override
	public void flush() throws Exception {
		if (jdbcConnection != null && !jdbcConnection.getAutoCommit()) {
			jdbcConnection.commit();
		}
	}

	/**
	 * Stops the statement running on the session.
	 */
	@Override
	public void reset() throws Exception {
		Statement s = running;
		if (s != null) {
			s.cancel();
		}
	}

	@Override
	public void clearContext() throws Exception {
		writer = null;
		lastError = null;
	}

	@Override
	public void release() throws Exception {
		clearContext();
	}

	@Override
	public void close() throws Exception {
		disconnect();
	}

	/**
	 * The settings of a session, by name without case.
	 */
	public static class Settings {
		private final Hashtable<String, String> values = new Hashtable<String, String>();

		public String getValue(String name) {
			return name == null ? null : values.get(name.toLowerCase());
		}

		public void put(String name, String value) {
			values.put(name.toLowerCase(), value);
		}

		HashMap<String, String> toMap() {
			return new HashMap<String, String>(values);
		}
	}
}
