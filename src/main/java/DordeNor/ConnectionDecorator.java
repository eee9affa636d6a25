package DordeNor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * A link of a connection's provider chain that adds work around the link below it (its delegate),
 * under the names of the connection calls it decorates: each call goes to the delegate (or, at the
 * bottom, to the data provider it stands for) unless a subclass does more. It reads and sets the
 * connection's properties and writes its log through its {@link Context}, runs operations for the
 * connection ({@link #sendRequest}), and sees the rows of its queries ({@link #onRecord}).
 */
public class ConnectionDecorator implements DataProvider, RecordListener {

	/**
	 * The connection's properties and log as a decorator uses them; properties the connection cannot
	 * hold are kept here.
	 */
	public static class Context {
		private final Connection3 connection;
		private final Hashtable<String, String> own = new Hashtable<String, String>();

		Context(Connection3 connection) {
			this.connection = connection;
		}

		public String getProperty(String name) {
			String value = own.get(name.toLowerCase());
			return value != null || connection == null ? value : connection.getProperty(name);
		}

		public void setProperty(String name, Object value) {
			String text = value == null ? "" : value.toString();
			if (connection instanceof EbayConnectionBase) {
				((EbayConnectionBase) connection).setProperty(name, text);
			} else {
				own.put(name.toLowerCase(), text);
			}
		}

		public void setPropertyString(String name, String value) {
			setProperty(name, value);
		}

		/**
		 * The seconds a request of the connection may take (Timeout, 60 by default).
		 */
		public int getTimeout() {
			return ConfigUtil.toInt(getProperty("Timeout"), 60);
		}

		public void logMessage(String message, int level) {
			if (connection instanceof EbayConnectionBase) {
				((EbayConnectionBase) connection).logMessage(message, level);
			}
		}

		public void logException(Exception ex, int level) {
			logMessage(ConfigUtil.describe(ex), level);
		}
	}

	protected final Connection3 connection;
	protected final Context context;
	protected ConnectionDecorator delegate = null;
	private DataProvider provider = null;
	private final List<RecordListener> listeners = new ArrayList<RecordListener>();
	private int recordIndex = 0;

	/**
	 * A decorator of the connection; <code>settings</code>, if any, holds properties it sets on the connection
	 * (its name and value, then its other bindings).
	 */
	public ConnectionDecorator(Connection3 connection, NameValueSet settings) {
		this.connection = connection;
		this.context = new Context(connection);
		if (settings != null) {
			if (settings.name != null) {
				context.setProperty(settings.name, settings.value);
			}
			for (int i = 0; settings.values != null && i + 1 < settings.values.size(); i += 2) {
				context.setProperty(settings.values.get(i), settings.values.get(i + 1));
			}
		}
	}

	/**
	 * The bottom of a chain of decorators: it stands for the data provider given.
	 */
	public ConnectionDecorator(Connection3 connection, DataProvider provider) {
		this(connection, (NameValueSet) null);
		this.provider = provider;
	}

	/**
	 * Puts the link below this one: a decorator, or a data provider it then stands for.
	 */
	public void setDelegate(DataProvider below) {
		if (below == null || below instanceof ConnectionDecorator) {
			delegate = (ConnectionDecorator) below;
		} else {
			delegate = new ConnectionDecorator(connection, below);
		}
	}

	/**
	 * Sets the properties given (a map of names and values) on the connection, and passes them on.
	 */
	public void initialize(Object settings) throws Exception {
		if (settings instanceof Map) {
			for (Object e : ((Map) settings).entrySet()) {
				Map.Entry entry = (Map.Entry) e;
				context.setProperty(String.valueOf(entry.getKey()), entry.getValue());
			}
		}
		if (delegate != null) {
			delegate.initialize(settings);
		}
	}

	/**
	 * Runs an operation for the connection with the inputs given and returns the rows it pushes.
	 *
	 * @param command the statement the operation runs for, or null
	 * @param flags the flags of the run (those of {@link RequestContext#hasFlag})
	 * @param params the inputs of the operation by name
	 * @param action 0 to read (GET), 1 to create (POST), 2 to change (MERGE), 3 to delete (DELETE)
	 * @param callType what the run is for, handed to the operation as the object <code>calltype</code>
	 */
	public List<ConfigSource> sendRequest(ServiceRequest command, ExecutionContext executionContext, int flags, Command2 operation,
			Hashtable params, int action, CallType callType) throws Exception {
		ItemData input = new ItemData(RequestContext.INPUT);
		if (params != null) {
			for (Object k : params.keySet()) {
				input.set(String.valueOf(k), String.valueOf(params.get(k)));
			}
		}
		Request3 run = new Request3(input);
		run.setFlags(flags);
		run.setMethod(new String[] { "GET", "POST", "MERGE", "DELETE" }[action]);
		run.setObject("connection", connection);
		run.setObject("calltype", callType);
		if (command != null) {
			run.setObject("query", command.getStatement());
		}
		if (connection instanceof EbayConnectionBase) {
			run.setObject("connectionstring", ((EbayConnectionBase) connection).getConnectionString());
		}
		operation.execute(run);
		return run.getRows();
	}

	/* ============================================================================================= */
	/* The connection calls a decorator passes on.                                                   */
	/* ============================================================================================= */

	public boolean getAutoCommit() throws Exception {
		return provider != null ? provider.isAutoCommit() : delegate == null || delegate.getAutoCommit();
	}

	public void setAutoCommit(boolean autoCommit) throws Exception {
		if (provider != null) {
			provider.changeAutoCommit(autoCommit);
		} else if (delegate != null) {
			delegate.setAutoCommit(autoCommit);
		}
	}

	public void beginTransaction() throws Exception {
		if (provider != null) {
			provider.begin();
		} else if (delegate != null) {
			delegate.beginTransaction();
		}
	}

	@Override
	public void commit() throws Exception {
		if (provider != null) {
			provider.commit();
		} else if (delegate != null) {
			delegate.commit();
		}
	}

	@Override
	public void rollback() throws Exception {
		if (provider != null) {
			provider.rollback();
		} else if (delegate != null) {
			delegate.rollback();
		}
	}

	public int getTransactionIsolation() throws Exception {
		return provider != null ? provider.isolationLevel() : delegate == null ? -1 : delegate.getTransactionIsolation();
	}

	public void setTransactionIsolation(int level) throws Exception {
		if (provider != null) {
			provider.changeIsolationLevel(level);
		} else if (delegate != null) {
			delegate.setTransactionIsolation(level);
		}
	}

	/**
	 * Stops the work under way below (a data provider has nothing to stop).
	 */
	public void cancel() throws Exception {
		if (delegate != null) {
			delegate.cancel();
		}
	}

	public CatalogInfo[] getCatalogs() throws Exception {
		return provider != null ? provider.fetchCatalogs() : delegate == null ? new CatalogInfo[0] : delegate.getCatalogs();
	}

	public SchemaInfo[] getSchemas(String catalog) throws Exception {
		return provider != null ? provider.fetchSchemas(catalog) : delegate == null ? new SchemaInfo[0] : delegate.getSchemas(catalog);
	}

	public TableInfo[] getTables(String catalog, String schema, String table) throws Exception {
		return provider != null ? provider.fetchTables(catalog, schema, table) : delegate == null ? new TableInfo[0] : delegate.getTables(catalog, schema, table);
	}

	public TableInfo[] getViews(String catalog, String schema, String view) throws Exception {
		return provider != null ? provider.fetchViews(catalog, schema, view) : delegate == null ? new TableInfo[0] : delegate.getViews(catalog, schema, view);
	}

	public ColumnDescriptor[] getColumns(String catalog, String schema, String table) throws Exception {
		return provider != null ? provider.fetchColumns(catalog, schema, table)
				: delegate == null ? new ColumnDescriptor[0] : delegate.getColumns(catalog, schema, table);
	}

	public ProcedureInfo[] getProcedures(String catalog, String schema, String procedure) throws Exception {
		return provider != null ? provider.fetchProcedures(catalog, schema, procedure)
				: delegate == null ? new ProcedureInfo[0] : delegate.getProcedures(catalog, schema, procedure);
	}

	public ProcedureParamInfo[] getProcedureParameters(String catalog, String schema, String procedure) throws Exception {
		return provider != null ? provider.fetchProcedureParameters(catalog, schema, procedure)
				: delegate == null ? new ProcedureParamInfo[0] : delegate.getProcedureParameters(catalog, schema, procedure);
	}

	/**
	 * The primary key columns of a table, from its key columns.
	 */
	public KeyInfo[] getKeys(String catalog, String schema, String table) throws Exception {
		List<KeyInfo> keys = new ArrayList<KeyInfo>();
		for (ColumnDescriptor c : getColumns(catalog, schema, table)) {
			if (c.isKey()) {
				keys.add(new KeyInfo(c.getCatalog(), c.getSchema(), c.getTableName(), c.getName(), "PK_" + c.getTableName()));
			}
		}
		return keys.toArray(new KeyInfo[keys.size()]);
	}

	public RecordSource executeQuery(ServiceRequest request, ParameterList params, int flags) throws Exception {
		return provider != null ? provider.execute(request, params, flags) : delegate == null ? null : delegate.executeQuery(request, params, flags);
	}

	@Override
	public void flush() throws Exception {
		if (provider != null) {
			provider.flush();
		} else if (delegate != null) {
			delegate.flush();
		}
	}

	/**
	 * Opens the links below (a data provider needs no opening).
	 */
	public void open() throws Exception {
		if (delegate != null) {
			delegate.open();
		}
	}

	@Override
	public void close() throws Exception {
		if (provider != null) {
			provider.close();
		} else if (delegate != null) {
			delegate.close();
		}
	}

	/* ============================================================================================= */
	/* The provider calls of the chain, answered by the connection calls above.                      */
	/* ============================================================================================= */

	@Override
	public RecordSource execute(ServiceRequest request, ParameterList params, int mode) throws Exception {
		return executeQuery(request, params, mode);
	}

	@Override
	public RecordSource prepareQuery(ServiceRequest request) throws Exception {
		return provider != null ? provider.prepareQuery(request) : delegate == null ? null : delegate.prepareQuery(request);
	}

	@Override
	public DataProvider getDataAccess() throws Exception {
		return provider != null ? provider.getDataAccess() : delegate == null ? null : delegate.getDataAccess();
	}

	@Override
	public ExecOptions getDbOptionSet() {
		return provider != null ? provider.getDbOptionSet() : delegate == null ? null : delegate.getDbOptionSet();
	}

	@Override
	public CatalogInfo[] fetchCatalogs() throws Exception {
		return getCatalogs();
	}

	@Override
	public SchemaInfo[] fetchSchemas(String catalog) throws Exception {
		return getSchemas(catalog);
	}

	@Override
	public TableInfo[] fetchTables(String catalog, String schema, String table) throws Exception {
		return getTables(catalog, schema, table);
	}

	@Override
	public TableInfo[] fetchViews(String catalog, String schema, String view) throws Exception {
		return getViews(catalog, schema, view);
	}

	@Override
	public ColumnDescriptor[] fetchColumns(String catalog, String schema, String table) throws Exception {
		return getColumns(catalog, schema, table);
	}

	@Override
	public IndexInfo[] fetchIndexes(String catalog, String schema, String table) throws Exception {
		return provider != null ? provider.fetchIndexes(catalog, schema, table) : delegate == null ? new IndexInfo[0] : delegate.fetchIndexes(catalog, schema, table);
	}

	@Override
	public ProcedureInfo[] fetchProcedures(String catalog, String schema, String procedure) throws Exception {
		return getProcedures(catalog, schema, procedure);
	}

	@Override
	public ProcedureParamInfo[] fetchProcedureParameters(String catalog, String schema, String procedure) throws Exception {
		return getProcedureParameters(catalog, schema, procedure);
	}

	@Override
	public boolean isAutoCommit() throws Exception {
		return getAutoCommit();
	}

	@Override
	public void changeAutoCommit(boolean value) throws Exception {
		setAutoCommit(value);
	}

	@Override
	public void begin() throws Exception {
		beginTransaction();
	}

	@Override
	public int isolationLevel() throws Exception {
		return getTransactionIsolation();
	}

	@Override
	public void changeIsolationLevel(int level) throws Exception {
		setTransactionIsolation(level);
	}

	@Override
	public void reset() throws Exception {
		if (provider != null) {
			provider.reset();
		} else if (delegate != null) {
			delegate.reset();
		}
	}

	@Override
	public void clearContext() throws Exception {
		if (provider != null) {
			provider.clearContext();
		} else if (delegate != null) {
			delegate.clearContext();
		}
	}

	@Override
	public void release() throws Exception {
		if (provider != null) {
			provider.release();
		} else if (delegate != null) {
			delegate.release();
		}
	}

	/* ============================================================================================= */
	/* The rows of the queries.                                                                      */
	/* ============================================================================================= */

	/**
	 * Sees each row of a query run through the decorator.
	 */
	public void onRecord(RecordEvent event) throws Exception {
		for (RecordListener l : listeners) {
			l.notifyValue(event.getRecord());
		}
	}

	@Override
	public void addListener(RecordListener listener) throws Exception {
		listeners.add(listener);
	}

	@Override
	public void notifyValue(Object value) throws Exception {
		if (value instanceof ConfigSource) {
			onRecord(new RecordEvent((ConfigSource) value, recordIndex++));
		} else {
			for (RecordListener l : listeners) {
				l.notifyValue(value);
			}
		}
	}

	@Override
	public void notifyEvent(ValueListener event) throws Exception {
		for (RecordListener l : listeners) {
			l.notifyEvent(event);
		}
	}
}
