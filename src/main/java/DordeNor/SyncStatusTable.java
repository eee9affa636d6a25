/*
 * Keeps one status row per replicated query in the CDATA_SYNC_STATUS table, on the source's own
 * connection or on a separately configured or embedded database chosen by open. A row's _id is an
 * MD5 key built from a replicate id plus the source and destination key strings. The replicate id
 * comes from a ReplicateId equality in the query's criteria or, failing that, from a hash of the
 * query without its filter. loadStatus reads matching rows into a list that moveNext and the
 * getters walk, while upsert and delete write through parameterized statements. All three hold one
 * static lock, open and close a connection per call unless it is shared, and rely on ensureTable
 * for a cached schema.
 */
package DordeNor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

class SyncStatusTable {

	/**
	 * One loaded status row; a field stays null, or 0 for affectedRows, when its column is missing
	 * or its value is null.
	 */
	class SyncRecord {

		public String source;
		public String destination;
		public String query;
		public String other;
		public String replicateId;
		public TimeMark lastModTime;
		public TimeMark lastRunTime;
		public String status;
        public String info;
        public int affectedRows;
	}

	public static final String TABLE_NAME = "CDATA_SYNC_STATUS";
	/**
	 * Static, so status reads and writes are serialized across every instance in the process, not
	 * just this one.
	 */
	private static final Object LOCK = new Object();
	/**
	 * Matches the VARCHAR(4000) columns: info is cut to this length, longer query text is hashed
	 * and longer key strings are replaced by a hash code.
	 */
	private static final int MAX_VALUE_LENGTH = 4000;
	/**
	 * Marks a Query value that hashIfLong replaced with an MD5 digest.
	 */
	private static final String MD5_PREFIX = "MD5:";

	private static final String ID_COLUMN = "_id";
	private static final String REPLICATE_ID_COLUMN = "ReplicateId";
	private static final String SOURCE_COLUMN = "Source";
	private static final String DESTINATION_COLUMN = "Destination";
	private static final String QUERY_COLUMN = "Query";
	private static final String OTHER_COLUMN = "Other";
	private static final String LAST_MOD_TIME_COLUMN = "LastModTime";
	private static final String LAST_RUN_TIME_COLUMN = "LastRunTime";
	private static final String STATUS_COLUMN = "Status";
	private static final String INFO_COLUMN = "Info";
	private static final String AFFECTED_ROWS_COLUMN = "AffectedRows";

	private SqlSource tableName;
	/**
	 * Schema cache filled by ensureTable; once it holds columns, later calls skip the metadata
	 * lookup. The local of the same name in loadStatus does not touch it.
	 */
	private TableMeta cachedTable = null;
	/**
	 * When set, every operation uses this connection and closeConnection leaves it open; when
	 * null, providerName and connectionString open a fresh connection per operation.
	 */
	private DataConnection sharedConnection;
	private String providerName;
	private String connectionString;
	private Request2 context;
	/**
	 * Null until loadStatus runs; cursor stays at -1 until the first successful moveNext.
	 */
	private List<SyncRecord> records;
	private int cursor = -1;
	/**
	 * Key strings that computeKey mixes into each row id and that are stored in the Source and
	 * Destination columns.
	 */
	private String source;
	private String destination;

	private SyncStatusTable() {
		// force creation through static methods
	}

	public static SyncStatusTable open(Request2 context, ReplicationSettings settings) throws Exception {
		SyncStatusTable returnValue = new SyncStatusTable();
		returnValue.context = context;

		DataProvider sourceProvider = context.getConnection();
		// No sync provider and no sync connection string: reuse the source connection when
		// isDmlCapable accepts it, otherwise fall back to embedded Derby at the CacheLocation
		// property.
		if (ConfigUtil.isNullOrEmpty(settings.syncProviderName) && ConfigUtil.isNullOrEmpty(settings.syncConnectionString)) {
			if (isDmlCapable(sourceProvider))
				returnValue.sharedConnection = (DataConnection) sourceProvider;
			else {
				// no sync provider configured and the source cannot store the status, use an embedded Derby database
				returnValue.providerName = "org.apache.derby.jdbc.EmbeddedDriver";
				returnValue.connectionString = buildDerbyUrl(context);
			}
		} else {
			if (ConfigUtil.areEqual(settings.syncProviderName, settings.providerName)
					&& ConfigUtil.areEqual(settings.syncConnectionString, settings.connectionString)) {
				// Same settings as the source: reuse its connection unless it is not a
				// DataConnection or its provider requires exclusive connections, in which case a
				// second connection is opened with those settings.
				boolean exclusive = !(sourceProvider instanceof DataConnection) || ((DataConnection) sourceProvider).getProviderInfo().exclusiveConnection;
				if (exclusive) {
					returnValue.providerName = settings.syncProviderName;
					returnValue.connectionString = settings.syncConnectionString;
				} else
					returnValue.sharedConnection = (DataConnection) sourceProvider;
			} else {
				// Different settings: each missing sync value falls back to the main one on its
				// own. For example, a sync provider with an empty sync connection string uses the
				// main connection string.
				if (ConfigUtil.isNullOrEmpty(settings.syncProviderName))
					returnValue.providerName = settings.providerName;
				else
					returnValue.providerName = settings.syncProviderName;

				if (ConfigUtil.isNullOrEmpty(settings.syncConnectionString))
					returnValue.connectionString = settings.connectionString;
				else
					returnValue.connectionString = settings.syncConnectionString;
			}
		}

		// destination stays null unless the source provider is a DatabaseSession.
		returnValue.source = buildKeyFromProperties(context);
		if (sourceProvider instanceof DatabaseSession) {
			returnValue.destination = buildSyncKey(context);
		}

		// reference to the Sync status table
		returnValue.tableName = new SqlSource(null, null, TABLE_NAME);

		return returnValue;
	}

	public void loadStatus(TableSource where) throws Exception {
		// The list is replaced before anything else, so after a load that finds no table or fails,
		// moveNext sees only rows read in this call, never rows from an earlier load.
		this.records = new ArrayList<SyncStatusTable.SyncRecord>();
		cursor = -1;

		RecordSource recordSource = null;
		synchronized (LOCK) {
			DataConnection connection = null;
			try {
				connection = getConnection();
				// create is false, so reading never creates the table; an absent table just leaves
				// the list empty.
				if (!ensureTable(connection, false))
					// no sync status table exists. No status has been recorded
					return;
				String replicateIdValue = null;
				// With a query, one row is looked up by key; without one, rows are matched on
				// source and destination, and an empty key adds no condition.
				if (where != null) {
					// A ReplicateId equality in the criteria wins; otherwise the query rendered
					// without its filter is hashed, so the same query with different criteria maps
					// to the same row.
					replicateIdValue = extractReplicateId(where.getFilter());
					if (replicateIdValue == null) {
						// missing ReplicateId criteria, try compute hash value
						TableSource clone = (TableSource) where.clone();
						// hash the query without its criteria
						clone.setFilter(null);
						replicateIdValue = computeQueryHash(clone);
					}
					String rowId = null;
					if (replicateIdValue != null)
						rowId = computeKey(replicateIdValue, source, destination);
					// With a null rowId, queryById adds no condition and returns every row.
					recordSource = queryById(connection, rowId);
				} else
					recordSource = queryBySourceDestination(connection, source, destination);

				// Columns are located by name in the result; an index of -1 means the column is
				// absent and its field is skipped.
				TableMeta cachedTable = new TableMeta(recordSource.getColumns());
				int replicateIdIndex = cachedTable.findColumn(REPLICATE_ID_COLUMN, null);
				int sourceIndex = cachedTable.findColumn(SOURCE_COLUMN, null);
				int destinationIndex = cachedTable.findColumn(DESTINATION_COLUMN, null);
				int queryIndex = cachedTable.findColumn(QUERY_COLUMN, null);
				int lastModTimeIndex = cachedTable.findColumn(LAST_MOD_TIME_COLUMN, null);
				int lastRunTimeIndex = cachedTable.findColumn(LAST_RUN_TIME_COLUMN, null);
				int infoIndex = cachedTable.findColumn(INFO_COLUMN, null);
				int statusIndex = cachedTable.findColumn(STATUS_COLUMN, null);
				int rowsIndex = cachedTable.findColumn(AFFECTED_ROWS_COLUMN, null);
				int otherIndex = cachedTable.findColumn(OTHER_COLUMN, null);

				while (recordSource.next()) {
					SyncRecord record = new SyncRecord();
					if (lastModTimeIndex > -1) {
						// 93, 4 and 12 are the type codes that ensureTable pairs with TIMESTAMP,
						// INTEGER and VARCHAR.
						Object v = recordSource.getValue(lastModTimeIndex, 93);
						if (v != null)
							record.lastModTime = (TimeMark) v;
					}

					if (lastRunTimeIndex > -1) {
						Object v = recordSource.getValue(lastRunTimeIndex, 93);
						if (v != null)
							record.lastRunTime = (TimeMark) v;
					}

					if (rowsIndex > -1) {
						Object v = recordSource.getValue(rowsIndex, 4);
						if (v != null)
							record.affectedRows = (Integer) v;
					}

					if (infoIndex > -1)
						record.info = (String) recordSource.getValue(infoIndex, 12);

					if (statusIndex > -1)
						record.status = (String) recordSource.getValue(statusIndex, 12);

					if (replicateIdIndex > -1)
						record.replicateId = (String) recordSource.getValue(replicateIdIndex, 12);

					if (queryIndex > -1)
						record.query = (String) recordSource.getValue(queryIndex, 12);

					if (sourceIndex > -1)
						record.source = (String) recordSource.getValue(sourceIndex, 12);

					if (destinationIndex > -1)
						record.destination = (String) recordSource.getValue(destinationIndex, 12);

					if (otherIndex > -1)
						record.other = (String) recordSource.getValue(otherIndex, 12);

					records.add(record);
				}
			} catch (Exception ex) {
				// Load failures are logged and swallowed, so callers see only the rows added
				// before the failure.
				if (context != null && context.getLogger() != null)
					context.getLogger().logWithArgs(2, "", "Loading Sync status DataContext for '{0}' query has failed. Error:{1}",
							new String[] { serializeQuery(where), ConfigUtil.getErrorMessage(ex) });
			} finally {
				if (recordSource != null)
					try {
						recordSource.close();
					} catch (Exception ex) {
						// ignore errors on cleanup
					}
				// Closes only a connection opened for this call; a shared connection stays open.
				closeConnection(connection);
			}
		}
	}

	/**
	 * Returns false both when loadStatus has not run and when the list is exhausted.
	 */
	public boolean moveNext() {
		if (records == null)
			// status table unavailable
			return false;
		else {
			if (cursor + 1 < records.size()) {
				cursor = cursor + 1;
				return true;
			} else
			return false;
		}
	}


	/**
	 * This getter and the ones after it read the row at cursor, so they need a prior moveNext that
	 * returned true; at cursor -1 the get call throws.
	 */
	public TimeMark getLastModTime() throws Exception {
		return records.get(cursor).lastModTime;
	}

	public TimeMark getLastRunTime() throws Exception {
		return records.get(cursor).lastRunTime;
	}

	public String getStatus() throws Exception {
		return records.get(cursor).status;
	}

	public String getInfo() throws Exception {
		return records.get(cursor).info;
	}

	public int getAffectedRows() throws Exception {
		return records.get(cursor).affectedRows;
	}

	public String getQuery() throws Exception {
		return records.get(cursor).query;
	}


	public String getSourceValue() throws Exception {
		return records.get(cursor).source;
	}

	public String getDestinationValue() throws Exception {
		return records.get(cursor).destination;
	}

	public String getOther() throws Exception {
		return records.get(cursor).other;
	}

	public String getReplicateId() throws Exception {
		return records.get(cursor).replicateId;
	}

	public void upsert(TableSource where, TimeMark lastModTime, TimeMark currenTime, String status, String info, int rows,
			String other) throws Exception {
		synchronized (LOCK) {
			DataConnection connection = null;
			try {
				connection = getConnection();
				// create is true, so the table is created if absent; a creation failure throws out
				// of upsert.
				ensureTable(connection, true);

				CloneableList arguments = new CloneableList();
				ParameterList parameters = new ParameterList();
				String rowId = null;

				AbstractRowSource idCondition = null;
				String replicateIdValue = null;
				// The clone, with its filter removed, feeds both the hash and the Query column;
				// the ReplicateId is still read from the original criteria.
				TableSource clone = where == null ? null : (TableSource) where.clone();
				if (where != null) {
					// hash the query without its criteria
					clone.setFilter(null);
					replicateIdValue = extractReplicateId(where.getFilter());
					if (replicateIdValue == null) 
						// missing ReplicateId criteria, try create hash value
						replicateIdValue = computeQueryHash(clone);
					if (replicateIdValue != null) 
						rowId = computeKey(replicateIdValue, source, destination);
				}

				TableSource statement = null;
				// Update only when a key exists and a row with it is found; a null or empty key
				// always inserts a new row with a null _id.
				if (!ConfigUtil.isNullOrEmpty(rowId) && recordExists(connection, rowId)) {
					// update statement
					// update Sync Status table
					statement = new UpdateStatement(null);
					statement.setTable(tableName);
					// Parameter names come from the list size. With lastModTime set, the ten
					// values become p_0 to p_9 and the _id condition below gets cp_10; without it,
					// they are p_0 to p_8 and cp_9.
					addParameter(arguments, parameters, REPLICATE_ID_COLUMN, 12, replicateIdValue);
					// A null lastModTime omits the column, so an update keeps the stored value.
					if (lastModTime != null)
						addParameter(arguments, parameters, LAST_MOD_TIME_COLUMN, 93, lastModTime);
					addParameter(arguments, parameters, LAST_RUN_TIME_COLUMN, 93, currenTime);
					addParameter(arguments, parameters, STATUS_COLUMN, 12, status);

					// Truncated to the column width before binding.
					if (info != null && info.length() > MAX_VALUE_LENGTH)
						info = info.substring(0, MAX_VALUE_LENGTH);
					addParameter(arguments, parameters, INFO_COLUMN, 12, info);
					addParameter(arguments, parameters, AFFECTED_ROWS_COLUMN, 4, rows);
					addParameter(arguments, parameters, OTHER_COLUMN, 12, other);
					addParameter(arguments, parameters, QUERY_COLUMN, 12, hashIfLong(serializeQuery(clone)));
					addParameter(arguments, parameters, SOURCE_COLUMN, 12, source);
					addParameter(arguments, parameters, DESTINATION_COLUMN, 12, destination);
					// Only the update gets a filter; for inserts idCondition stays null and
					// setFilter receives null.
					idCondition = addCondition(idCondition, parameters, ID_COLUMN, 12, rowId);
				} else {
					// insert statement
					// update Sync Status table
					statement = new InsertStatement(null);
					statement.setTable(tableName);
					addParameter(arguments, parameters, ID_COLUMN, 12, rowId);
					addParameter(arguments, parameters, REPLICATE_ID_COLUMN, 12, replicateIdValue);
					if (lastModTime != null)
						addParameter(arguments, parameters, LAST_MOD_TIME_COLUMN, 93, lastModTime);
					addParameter(arguments, parameters, LAST_RUN_TIME_COLUMN, 93, currenTime);
					addParameter(arguments, parameters, STATUS_COLUMN, 12, status);

					if (info != null && info.length() > MAX_VALUE_LENGTH)
						info = info.substring(0, MAX_VALUE_LENGTH);

					addParameter(arguments, parameters, INFO_COLUMN, 12, info);
					addParameter(arguments, parameters, SOURCE_COLUMN, 12, source);
					addParameter(arguments, parameters, DESTINATION_COLUMN, 12, destination);
					addParameter(arguments, parameters, QUERY_COLUMN, 12, hashIfLong(serializeQuery(clone)));
					addParameter(arguments, parameters, AFFECTED_ROWS_COLUMN, 4, rows);
					addParameter(arguments, parameters, OTHER_COLUMN, 12, other);
				}

				statement.setColumns(arguments);
				statement.setFilter(idCondition);

				// The statement is rendered to text with @ placeholders, parsed back into a
				// request and executed with the parameter list; the returned cursor is closed
				// whenever one is returned.
				CryptoProviderFactory factory = CryptoProviderFactory.create();
				factory.write(statement);

				RecordSource recordSource = null;
				try {
					ServiceRequest request = new ServiceRequest(Statement2.parse(factory.getText()), 1);
					recordSource = connection.execute(request, parameters, 0);
				} finally {
					if (recordSource != null)
						recordSource.close();
				}

			} catch (Exception ex) {
				if (context != null && context.getLogger() != null)
					context.getLogger().logWithArgs(2, "", "Upserting Sync status DataContext for '{0}' query has failed. Error:{1}",
							new String[] { serializeQuery(where), ConfigUtil.getErrorMessage(ex) });
				// Unlike loadStatus, write failures are logged and rethrown.
				throw ex;
			} finally {
				closeConnection(connection);
			}
		}
	}

	public void delete(TableSource where) throws Exception {
		synchronized (LOCK) {
			DataConnection connection = null;

			RecordSource recordSource = null;
			try {
				String rowId = null;
				String replicateIdValue = null;

				if (where != null) {
					replicateIdValue = extractReplicateId(where.getFilter());
					if (replicateIdValue == null) {
						// missing ReplicateId criteria, try create hash value of the statement
						TableSource clone = (TableSource) where.clone();
						// hash the query without its criteria
						clone.setFilter(null);
						replicateIdValue = computeQueryHash(clone);
					}
					if (replicateIdValue != null) 
						rowId = computeKey(replicateIdValue, source, destination);
				}

				// No key means no target row, so it returns before opening a connection.
				if (ConfigUtil.isNullOrEmpty(rowId))
					return;

				connection = getConnection();
				// An absent table means there is nothing to delete; it is not created.
				if (!ensureTable(connection, false))
					// no sync status table exists. No status has been recorded 
					return;

				// build delete statement
				ParameterList parameters = new ParameterList();
				DeleteStatement deleteStatement = new DeleteStatement(null);
				AbstractRowSource idCondition = null;

				// delete from Sync Status table
				deleteStatement.setTable(tableName);
				// Deletes the single row whose _id equals the computed key, bound as cp_0 because
				// the list starts empty.
				idCondition = addCondition(idCondition, parameters, ID_COLUMN, 12, rowId);
				deleteStatement.setWhere(idCondition);

				CryptoProviderFactory factory = CryptoProviderFactory.create();
				factory.write(deleteStatement);

				ServiceRequest request = new ServiceRequest(Statement2.parse(factory.getText()), 1);
				recordSource = connection.execute(request, parameters, 0);
			} catch (Exception ex) {
				if (context != null && context.getLogger() != null)
					context.getLogger().logWithArgs(2, "", "Deleting Sync status DataContext for '{0}' query has failed. Error:{1}",
							new String[] { serializeQuery(where), ConfigUtil.getErrorMessage(ex) });
				throw ex;
			} finally {
				if (recordSource != null)
					// close cursor
					recordSource.close();
				closeConnection(connection);
			}
		}
	}

	public DataConnection getConnection() throws Exception {
		// Each call opens a new connection when none is shared; callers must hand it back to
		// closeConnection, which closes it.
		if (sharedConnection == null) {
			Hashtable table = new Hashtable();
			table.put("providername", providerName);
			table.put("connectionstring", this.connectionString);
			ProviderFactory factory = new ProviderFactory(context);
			DataConnection connection = factory.create(providerName, table);
			connection.open();
			return connection;
		} else
			return sharedConnection;
	}

	public void closeConnection(DataConnection connection) {
		// The shared connection and null are skipped; close errors are logged, not thrown.
		if (sharedConnection != connection && connection != null) {
			try {
				connection.close();
			} catch (Exception ex) {
				if (context != null && context.getLogger() != null)
					context.getLogger().logWithArgs(2, "", "Closing Sync status DataContext has failed. Error: {0}",
							new String[] { ConfigUtil.getErrorMessage(ex) });
			}
		}
	}

	public String getSource() {
		return this.source;
	}

	public String getDestination() {
		return this.destination;
	}

	private boolean ensureTable(DataConnection connection, boolean create) throws Exception {
		// try read the schema
		boolean tableExists = false;
		// A cached schema with columns counts as existing without touching the connection.
		if (cachedTable != null && cachedTable.getColumnCount() != 0)
			// use cached schema
			tableExists = true;
		else
			try {
				// get schema information
				ColumnDescriptor[] descriptors = connection.getColumns(this.tableName.getCatalogName(),
						this.tableName.getSchemaName(), this.tableName.getTableName());
				cachedTable = new TableMeta(descriptors);
				// Zero columns and a metadata error both make the table count as absent.
				tableExists = cachedTable.getColumnCount() > 0;
			} catch (Exception ex) {
				if (context != null && context.getLogger() != null)
					context.getLogger().logWithArgs(2, "", "Reading from CDATA_SYNC_STATUS failed. Error:{0}",
							new String[] { ConfigUtil.getErrorMessage(ex) });
				tableExists = false;
			}

		if (create && !tableExists) {
			// create table
			CryptoProviderFactory statementBuilder = CryptoProviderFactory.forDialect("Sqlite");
			// The table name is quoted with the Sqlite dialect and the column names are bracketed.
			// _id and ReplicateId get 255 characters, Status 1, and the other text columns
			// MAX_VALUE_LENGTH.
			String statement = "CREATE TABLE " + statementBuilder.quote(tableName) + " (" + "[" + ID_COLUMN + "] " + "VARCHAR"
					+ "(255), " + "[" + REPLICATE_ID_COLUMN + "] " + "VARCHAR" + "(255), " + "[" + SOURCE_COLUMN + "] " + "VARCHAR"
					+ "(4000), " + "[" + DESTINATION_COLUMN + "] " + "VARCHAR" + "(4000), " + "[" + QUERY_COLUMN + "] " + "VARCHAR"
					+ "(4000), " + "[" + LAST_MOD_TIME_COLUMN + "] " + "TIMESTAMP" + "," + "[" + LAST_RUN_TIME_COLUMN + "] "
					+ "TIMESTAMP" + ", " + "[" + STATUS_COLUMN + "] " + "VARCHAR" + "(1), " + "[" + INFO_COLUMN + "] " + "VARCHAR"
					+ "(4000), " + "[" + AFFECTED_ROWS_COLUMN + "] " + "INTEGER" + "," + "[" + OTHER_COLUMN + "] " + "VARCHAR"
					+ "(4000))";
			try {
				ServiceRequest request = new ServiceRequest(Statement2.parse(statement), 1);
				connection.execute(request, null, 0);
				// initialize cache schema
				cachedTable = new TableMeta();
				// The cache is filled with the columns just created instead of reading metadata
				// again.
				cachedTable.addColumn(new ColumnDescriptor(ID_COLUMN, 12, 255));
				cachedTable.addColumn(new ColumnDescriptor(REPLICATE_ID_COLUMN, 12, 255));
				cachedTable.addColumn(new ColumnDescriptor(SOURCE_COLUMN, 12, 4000));
				cachedTable.addColumn(new ColumnDescriptor(DESTINATION_COLUMN, 12, 4000));
				cachedTable.addColumn(new ColumnDescriptor(QUERY_COLUMN, 12, 4000));
				cachedTable.addColumn(new ColumnDescriptor(LAST_MOD_TIME_COLUMN, 93, 19));
				cachedTable.addColumn(new ColumnDescriptor(LAST_RUN_TIME_COLUMN, 93, 19));
				cachedTable.addColumn(new ColumnDescriptor(STATUS_COLUMN, 12, 1));
				cachedTable.addColumn(new ColumnDescriptor(INFO_COLUMN, 12, 4000));
				cachedTable.addColumn(new ColumnDescriptor(AFFECTED_ROWS_COLUMN, 4, 10));
				cachedTable.addColumn(new ColumnDescriptor(OTHER_COLUMN, 12, 4000));
				tableExists = true;
			} catch (Exception ex) {
				if (context != null && context.getLogger() != null)
					context.getLogger().logWithArgs(2, "", "Creating CDATA_SYNC_STATUS is failed. Error:{0}",
							new String[] { ConfigUtil.getErrorMessage(ex) });
				throw ex;
			}
		}

		return tableExists;
	}

	private boolean recordExists(DataConnection connection, String id) throws Exception {
		RecordSource recordSource = null;
		try {
			// query the one that matches the criteria
			recordSource = queryById(connection, id);
			if (recordSource.next())
				// There is one!
				return true;
			else
				return false;
		} catch (Exception ex) {
			// Any lookup error counts as no row, which makes upsert insert.
			return false;
		} finally {
			if (recordSource != null)
				recordSource.close();
		}
	}

	private RecordSource queryById(DataConnection connection, String id) throws Exception {
		ParameterList parameters = new ParameterList();

		CloneableList columns = new CloneableList();
		columns.add(new WildcardColumn());

		Criteria select = new Criteria(null);
		select.setTable(tableName);
		select.setColumns(columns);

		// An empty id leaves the select unfiltered, returning every row.
		if (!ConfigUtil.isNullOrEmpty(id))
			select.setWhere(addCondition(null, parameters, ID_COLUMN, 12, id));

		CryptoProviderFactory factory = CryptoProviderFactory.create();
		factory.write(select);

		return connection.execute(new ServiceRequest(Statement2.parse(factory.getText()), 1), parameters, 0);
	}

	private RecordSource queryBySourceDestination(DataConnection connection, String s, String d) throws Exception {
		ParameterList parameters = new ParameterList();

		CloneableList columns = new CloneableList();
		columns.add(new WildcardColumn());

		Criteria select = new Criteria(null);
		select.setTable(tableName);
		select.setColumns(columns);

		// Each non-empty key adds an AND-ed equality; with both empty, all rows are returned.
		if (!ConfigUtil.isNullOrEmpty(s))
			select.andWhere(addCondition(null, parameters, SOURCE_COLUMN, 12, s));
		if (!ConfigUtil.isNullOrEmpty(d))
			select.andWhere(addCondition(null, parameters, DESTINATION_COLUMN, 12, d));

		CryptoProviderFactory factory = CryptoProviderFactory.create();
		factory.write(select);

		return connection.execute(new ServiceRequest(Statement2.parse(factory.getText()), 1), parameters, 0);
	}

	/**
	 * Renders the statement to SQL; null in gives null out.
	 */
	public static String serializeQuery(TableSource statement) throws Exception {
		if (statement != null) {
			CryptoProviderFactory factory = CryptoProviderFactory.create();
			String sql = factory.render(statement);
			return sql;
		} else
			return null;
	}

	/**
	 * Drops a table; with ifExists a table that does not exist is left alone.
	 */
	public static void dropTable(DataProvider connection, SqlSource table, boolean ifExists) throws Exception {
		if (ifExists && !TableChecker.exists(connection, table))
			return;
		ColumnLookup.dropTable(connection, table);
	}

	public static String computeKey(String replicateId, String source, String destination) throws Exception {
		// Null source or destination count as empty, and the parts are joined without a separator,
		// so ("r","ab","c") and ("r","a","bc") hash the same string "rabc".
		byte[] b = ConfigUtil.toBytes(replicateId + (source == null ? "" : source) + (destination == null ? "" : destination));
		b = ConfigUtil.md5(b);
		return ConfigUtil.encodeBytes(b);
	}

	public static String extractReplicateId(Expression criteria) {
		// Searches the left operand of a binary filter before the right and returns the first
		// match, whatever operator joins them; for example, X = 1 AND ReplicateId = 'r1' yields r1
		// from the right side.
		if (criteria instanceof BinaryFilter) {
			String id = extractReplicateId(((BinaryFilter) criteria).getLeft());
			return id != null ? id : extractReplicateId(((BinaryFilter) criteria).getRight());
		}
		if (criteria instanceof ColumnFilter) {
			ColumnFilter c = (ColumnFilter) criteria;
			// Only an EQUAL filter with the ReplicateId column on the left and a literal on the
			// right matches.
			if (c.getOperator() == Operator.EQUAL && c.getLeft() instanceof Column && c.getRight() instanceof ExpressionWrapper
					&& ConfigUtil.areEqual(((Column) c.getLeft()).getName(), REPLICATE_ID_COLUMN))
				return ((ExpressionWrapper) c.getRight()).getStringValue();
		}
		return null;
	}

	public static String computeQueryHash(TableSource statement) throws Exception {
		// Null in gives null out; otherwise it returns the MD5 of the rendered SQL, encoded by
		// ConfigUtil.encodeBytes.
		if (statement != null) {
			CryptoProviderFactory factory = CryptoProviderFactory.create();
			String sql = factory.render(statement);
			// compute id key from the query

			byte[] b = ConfigUtil.toBytes(sql);
			b = ConfigUtil.md5(b);
			return ConfigUtil.encodeBytes(b);
		} else
			return null;
	}

	public static String hashIfLong(String value) throws Exception {
		// Null, empty and values up to 4000 characters pass through; longer ones become MD5_PREFIX
		// plus the encoded digest.
		if (!ConfigUtil.isNullOrEmpty(value)) {
			if (value.length() > MAX_VALUE_LENGTH) {
				byte[] b = ConfigUtil.toBytes(value);
				b = ConfigUtil.md5(b);
				value = MD5_PREFIX + ConfigUtil.encodeBytes(b);
			}
		}

		return value;
	}

	public static String buildKeyFromProperties(ExecutionContext props) throws Exception {
		String keyProperties[] = DriverSettings.GLOBAL.getNamedValues(DriverOption.KeyProperties);
		Hashtable propValues = new Hashtable();
		if (keyProperties != null) 
			for(String key : keyProperties) {
				// Keys are lowercased here to match the lowercased lookup in joinKeyValues.
				propValues.put(key.toLowerCase(), props.getProperty(key));
			}

		return joinKeyValues(keyProperties, propValues);
	}

	public static String buildSyncKey(ExecutionContext context) throws Exception {
		DataProvider connection = context.getConnection();
		// Null for non-session connections or for sessions without key properties.
		if (!(connection instanceof DatabaseSession))
			return null;

		String keyProperties[] = ((DatabaseSession) connection).keyProperties;
		if (keyProperties == null) 
			return null;
		else
			return joinKeyValues(keyProperties, new Hashtable(((DatabaseSession) connection).settings.toMap()));
	}

	private static String joinKeyValues(String[] keys, Hashtable settings) {
		if (keys == null || keys.length == 0)
			return null;
		// A sorted copy makes the result independent of the configured key order and leaves the
		// caller's array unchanged.
		keys = keys.clone();
		java.util.Arrays.sort(keys, String.CASE_INSENSITIVE_ORDER);
		KeyValueBuilder joinedValues = new KeyValueBuilder();
		String key;
		for(String k : keys) {
			key = k.toLowerCase();
			// Keys absent from the settings are skipped.
			if (settings.containsKey(key)) 
				joinedValues.add(key, (String) settings.get(key));
		}
		String returnValue = joinedValues.build();
		// Over 4000 characters, the joined string is replaced by its decimal String.hashCode,
		// which may be negative.
		if (returnValue.length() > MAX_VALUE_LENGTH)
			// use key hash value
			returnValue = returnValue.hashCode() + "";

		return returnValue;
	}

	private static String buildDerbyUrl(Request2 context) throws Exception {
		return ProviderFactory.derbyUrl(context.getProperty("CacheLocation"));
	}

	private static boolean isDmlCapable(DataProvider connection) {
		if (!(connection instanceof DataConnection))
			return false;
		ProviderInfo properties = ((DataConnection) connection).getProviderInfo();

		// A null statement list counts as supporting everything; otherwise INSERT, UPDATE, DELETE
		// and CREATE must all be listed.
		boolean hasDml =
				properties.supportedStatements == null
						|| ConfigUtil.indexOf(properties.supportedStatements, "INSERT") > -1
								&& ConfigUtil.indexOf(properties.supportedStatements, "UPDATE") > -1
								&& ConfigUtil.indexOf(properties.supportedStatements, "DELETE") > -1;

		boolean hasDdl = properties.supportedStatements == null
				|| ConfigUtil.indexOf(properties.supportedStatements, "CREATE") > -1;

		return hasDml && hasDdl;
	}

	private static boolean supportsDdl(DataConnection connection) {
		ProviderInfo properties = connection.getProviderInfo();

		// Null counts as supported; otherwise both CREATE and ALTER must be listed.
		boolean hasDdl = properties.supportedStatements == null
				|| ConfigUtil.indexOf(properties.supportedStatements, "CREATE") > -1
						&& ConfigUtil.indexOf(properties.supportedStatements, "ALTER") > -1;

		return hasDdl;
	}

	private static void addParameter(CloneableList<Column> fields, ParameterList parameters,
			String columnName, int argType, Object value) {
		// Names come from the list size, so calls sharing one list get unique names p_0, p_1 and
		// so on, and each column is set to its matching @ placeholder.
		String p = "p_" + parameters.size();
		NamedColumn column = new NamedColumn(columnName, new ExpressionWrapper("@" + p));
		fields.add(column);
		parameters.add(new QueryParameter(p, argType, value));
	}

	private static AbstractRowSource addCondition(AbstractRowSource condition, ParameterList parameters,
			String columnName, int argType, Object value) {
		// A first call returns a bare column = @cp_n filter; later calls AND the new equality onto
		// the existing condition.
		String p = "cp_" + parameters.size();
		parameters.add(new QueryParameter(p, argType, value));
		if (condition == null)
			return new ColumnFilter(new NamedColumn(columnName), Operator.EQUAL, new ExpressionWrapper("@" + p));
		else
			return new BinaryFilter(condition, LogicalOperator.And, new ColumnFilter(new NamedColumn(
					columnName), Operator.EQUAL, new ExpressionWrapper("@" + p)));
	}
}
