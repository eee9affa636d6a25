/*
 * Compares the key columns, plus an optional timestamp column, of a table in a data source against
 * the same table in its cache, and can then re-query or delete cache rows. check finds the primary
 * key and timestamp columns and builds one query per side. fetchKeyedRows loads each result into a
 * hashtable keyed by the joined key values. compareRows then sorts the differences into the
 * missingFromCache, outOfDate and missingFromSource lists, which countCacheMatches and
 * deleteFromCache consume. The three lists live on the instance and are only appended to, so their
 * contents carry over between check calls on the same object.
 */
package DordeNor;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CacheChecker {

	private static final String MSG_DATE_RANGE_UNSUPPORTED = "This table does not support a date range for the CHECKCACHE statement.";
	private static final String MSG_NO_PRIMARY_KEY = "Table does not have a primary key which is required for CHECKCACHE to continue";
	private static final String MSG_CHECK_COMPLETE = "CheckCache complete.";
	private static final String MSG_EXECUTING_QUERY = "Executing query: ";
	private static final String MSG_IN_SYNC = "No inconsistencies found. Database is in-sync.";
	/**
	 * In these templates {0} receives the comma-joined key column names and {1} the matching
	 * values, both built by logRecord.
	 */
	private static final String MSG_MISSING_IN_CACHE = "Record from source with [{0}] = '{1}' could not be found in the cache.";
	private static final String MSG_OUT_OF_DATE = "Record from source with [{0}] = '{1}' is out of date in the cache.";
	private static final String MSG_MISSING_IN_SOURCE = "Record from cache with [{0}] = '{1}' could not be found in the data source.";
	private static final String MSG_DELETING = "Deleting record(s) from cache with [{0}] = '{1}'";

	/**
	 * deleteFromCache assigns this name to the inner table of any TempStatement it creates.
	 */
	private static final String TEMP_TABLE_NAME = "vendor_checkcache_temporary_table";
	private static final String PARAM_PREFIX = "p";

	private Request2 connection;
	/**
	 * The constructor assigns the same object as connection, so messages are logged through the
	 * connection.
	 */
	private EbayConnectionBase log;
	/**
	 * When true, date bounds are bound as the TimeMark's getValue() rather than the TimeMark
	 * itself.
	 */
	private boolean compatMode;

	/**
	 * Source rows whose key has no cache row; filled by compareRows.
	 */
	private ArrayList<Entry> missingFromCache = new ArrayList<Entry>();
	/**
	 * Cache rows whose key has no source row; deleteFromCache rechecks and deletes these.
	 */
	private ArrayList<Entry> missingFromSource = new ArrayList<Entry>();
	/**
	 * Rows present on both sides whose timestamps differ or are missing.
	 */
	private ArrayList<Entry> outOfDate = new ArrayList<Entry>();

	public CacheChecker(Request2 connection) {
		this.connection = connection;
		this.log = connection;
	}

	/**
	 * Runs one comparison and returns an EmptyResult that carries the number of differences found.
	 * When the request enables checking, it also re-queries the differing rows and deletes the
	 * rows that are missing from the source.
	 */
	public RecordSource check(DataProvider sessionSource, CheckRequest request) throws Exception {

		SqlSource sourceSource = request.getSource();
		ColumnDescriptor[] columns = connection.getTableColumns(sourceSource.getCatalog(), sourceSource.getSchema(),
				 sourceSource.getName());
		// The key must have at least one primary-key column, since rows are matched on these
		// values.
		CloneableList<Column> key = keyColumns(columns);
		if (key.size() == 0)
			throw ErrorFactory.create("", MSG_NO_PRIMARY_KEY, new Object[] {});

		String dateColumn = findDateColumn(columns, sourceSource);
		ColumnDescriptor parentKeyColumn = findParentKeyColumn(columns);

		CloneableList<Column> destinationKey;
		CloneableList<Column> sourceKey;

		// With the parent-id option on and a qualified primary-key column present, a single column
		// is compared. The cache side uses its plain name, and the source side uses the token at
		// index 1 of its qualified name split on '.'.
		if (connection.getNamedFlag(DriverOption.CheckCacheUseParentId, false) && (parentKeyColumn != null)) {
			destinationKey = new CloneableList<Column>();
			destinationKey.add(new NamedColumn(parentKeyColumn.getName()));

			String[] sourceColumnName = ConfigUtil.tokenize(parentKeyColumn.getQualifiedName(), true, ".");

			sourceKey = new CloneableList<Column>();
			sourceKey.add(new NamedColumn(sourceColumnName[1]));
		} else {
			destinationKey = key;
			sourceKey = key;
		}

		TableSource sourceTableSource = buildSourceQuery(request, sourceKey, dateColumn);
		TableSource destinationTableSource = buildCacheQuery(request, destinationKey, dateColumn);

		// Argument order, not variable name, sets the roles. sourceRows holds the cache-session
		// rows from the cache query, and destinationRows holds the data-source rows. compareRows
		// takes them as (cache, source).
		Hashtable sourceRows = fetchKeyedRows(connection.getSessionManager().getCacheSession(), destinationTableSource, dateColumn,
				request.getFromDate(), request.getToDate());
		Hashtable destinationRows = fetchKeyedRows(sessionSource, sourceTableSource, dateColumn, request.getFromDate(),
				request.getToDate());

		int count = compareRows(sourceRows, destinationRows, sourceKey, dateColumn);

		// Only the out-of-sync entries found above are re-queried, one statement per entry.
		if (request.isCheckEnabled() && !request.isSkipMissingInCache()) {
			countCacheMatches(request.getTable(), sourceSource, destinationKey, missingFromCache);
			countCacheMatches(request.getTable(), sourceSource, destinationKey, outOfDate);
		}

		if (request.isCheckEnabled() && !request.isSkipMissingInSource()) {
			deleteFromCache(request.getTable(), sourceSource, destinationKey, missingFromSource);
		}
		if ((missingFromCache.size() == 0) && (outOfDate.size() == 0) && (missingFromSource.size() == 0))
			log.logMessage(MSG_IN_SYNC, 1);

		log.logMessage(MSG_CHECK_COMPLETE, 1);

		return new EmptyResult(count);
	}

	/**
	 * Runs one side's query and maps each row's concatenated key string to an Entry. When a date
	 * column is configured, the query is also limited to the evaluated from/to bounds. A null
	 * bound adds no condition.
	 */
	private Hashtable<String, Entry> fetchKeyedRows(DataProvider sessionSource, TableSource source, String dateColumn, Expression from,
			Expression to) throws Exception {
		boolean hasDateRange = !ConfigUtil.isEmpty(dateColumn);
		ParameterList parms = new ParameterList();

		TimeMark fromTimeMark;
		TimeMark toTimeMark;

		AbstractRowSource criterion = null;
		ColumnFilter fromFilter;
		ColumnFilter toFilter;

		if (hasDateRange) {
			fromTimeMark = evaluateValue(from);
			toTimeMark = evaluateValue(to);

			if (fromTimeMark != null) {
				fromFilter = new ColumnFilter(new NamedColumn(dateColumn), Operator.BIGGER_EQUAL,
						new ExpressionWrapper("@1"));
				parms.add(new Parameter("1", 93, (compatMode) ? fromTimeMark.getValue() : fromTimeMark));

				// With both bounds, the filter is dateColumn >= @1 AND dateColumn <= @2. With only
				// an upper bound, that bound is bound to @1 instead.
				if (toTimeMark != null) {
					toFilter = new ColumnFilter(new NamedColumn(dateColumn), Operator.SMALLER_EQUAL,
							new ExpressionWrapper("@2"));
					parms.add(new Parameter("2", 93, (compatMode) ? toTimeMark.getValue() : toTimeMark));
					criterion = new BinaryFilter(fromFilter, LogicalOperator.And, toFilter);
				} else
					criterion = fromFilter;
			} else if (toTimeMark != null) {
				toFilter = new ColumnFilter(new NamedColumn(dateColumn), Operator.SMALLER_EQUAL,
						new ExpressionWrapper("@1"));
				parms.add(new Parameter("1", 93, (compatMode) ? toTimeMark.getValue() : toTimeMark));
				criterion = toFilter;
			}

			// The date criterion is ANDed onto any filter the TableSource already has, so the
			// passed object is modified.
			if (criterion != null) {
				if (source.getFilter() == null)
					source.setFilter(criterion);
				else
					source.setFilter(new BinaryFilter(source.getFilter(), LogicalOperator.And, criterion));
			}
		}

		CryptoProviderFactory QueryProviderSource = CryptoProviderFactory.createDefault();
		QueryProviderSource.setTableSource(source);
		// The query object is rendered to text by describe() and re-parsed as a statement before
		// execution.
		Statement2 Statement2SourceSource = Statement2.fromString(QueryProviderSource.describe());

		RecordSource rs = null;
		try {

			rs = sessionSource.execute(new ServiceRequest(Statement2SourceSource, 1), parms, 0);

			Hashtable<String, Entry> result = new Hashtable<String, Entry>();
			String compositeKeyString;
			Entry entry;
			int colCount = rs.getColumnCount();

			while (rs.next()) {
				compositeKeyString = "";
				entry = new Entry();
				// Both builders add the date column last, so it is excluded from the key values
				// here.
				entry.values = (hasDateRange) ? new String[colCount - 1] : new String[colCount];

				// With a date range the last column holds the timestamp; the others form the key
				for (int i = 0; i < colCount; i++)
					if (hasDateRange && (i == colCount - 1)) {
						Object date = rs.getValue(i, 93);
						// A TextPattern is converted through toTimestamp. Any other value is cast
						// to TimeMark, so a null date stays null and compareRows treats it as out
						// of date.
						entry.date = date instanceof TextPattern ? new TimeMark(((TextPattern) date).toTimestamp()) : (TimeMark) date;
					} else {
						entry.values[i] = (String) rs.getValue(i, 12);

						// Values are joined with no separator, so ("1","23") and ("12","3") both
						// give "123". Hashtable.put keeps only the last row for a repeated key.
						compositeKeyString += entry.values[i];
					}

				result.put(compositeKeyString, entry);
			}

			return result;
		} finally {
			if (rs != null)
				rs.close();
		}
	}

	/**
	 * Uses the request's own source query when it is defined, otherwise a plain query on the
	 * source table. Either way, its columns are replaced by the key followed by the date column.
	 */
	private TableSource buildSourceQuery(CheckRequest request, CloneableList<Column> key, String dateColumn) {
		TableSource tableSource;
		if ((request.getSourceQuery() != null) && request.getSourceQuery().isDefined())
			tableSource = request.getSourceQuery().getTableSource();
		else {
			tableSource = new Criteria(null);
			tableSource.setTable(request.getSource());
		}

		// The key is cloned because both sides may share one list. Adding the date column to the
		// shared list would also change the key used for logging and parameters.
		CloneableList<Column> columns = (CloneableList) key.clone();
		if (!ConfigUtil.isEmpty(dateColumn))
			columns.add(new NamedColumn(dateColumn));
		tableSource.setColumns(columns);

		return tableSource;
	}

	/**
	 * Same column layout as buildSourceQuery, read from the cache table named by
	 * request.getTable().
	 */
	private TableSource buildCacheQuery(CheckRequest request, CloneableList<Column> key, String dateColumn) {
		Criteria tableSource;
		tableSource = new Criteria(null);
		tableSource.setTable(request.getTable());

		CloneableList<Column> columns = (CloneableList) key.clone();
		if (!ConfigUtil.isEmpty(dateColumn))
			columns.add(new NamedColumn(dateColumn));
		tableSource.setColumns(columns);

		return tableSource;
	}

	/**
	 * Collects the primary-key columns in descriptor order. That order fixes the concatenated key,
	 * the log output and the positions of the p0…pn parameters.
	 */
	private CloneableList<Column> keyColumns(ColumnDescriptor[] columns) {
		CloneableList<Column> key = new CloneableList<Column>();
		String name;

		for (ColumnDescriptor column : columns) {
			name = column.getName();

			if (column.isPrimaryKey()) {
				key.add(new NamedColumn(name));
			}
		}

		return key;
	}

	/**
	 * Returns the first primary-key column with a non-empty qualified name, or null if none has
	 * one.
	 */
	private ColumnDescriptor findParentKeyColumn(ColumnDescriptor[] columns) {
		for (ColumnDescriptor column : columns) {
			if (column.isPrimaryKey() && !ConfigUtil.isEmpty(column.getQualifiedName())) {
				return column;
			}
		}

		return null;
	}

	/**
	 * Takes the configured names in their configured order and returns the first that matches any
	 * table column case-insensitively. It returns the configured spelling, so
	 * ["Modified","Updated"] with a column "UPDATED" gives "Updated". It returns null if the
	 * option is absent or nothing matches.
	 */
	private String findDateColumn(ColumnDescriptor[] columns, SqlSource sqlSource) throws ConfigException {
		String[] dateColumnNames = connection.getNamedValues(DriverOption.ReplicationTimeCheckColumns);
		String dateColumn = null;

		if (dateColumnNames != null) {
			for (String name : dateColumnNames) {
				for (ColumnDescriptor column : columns) {
					if (ConfigUtil.equalsIgnoreCase(name, column.getName())) {
						dateColumn = name;
						break;
					}
				}

				if (!ConfigUtil.isEmpty(dateColumn)) {
					break;
				}
			}
		}

		return dateColumn;
	}

	/**
	 * Each source key found in the cache is removed from cacheRows after any date check. Whatever
	 * is left in cacheRows is therefore missing from the source. For example, source {A,B} and
	 * cache {B,C} with equal dates give A missing in the cache, C missing in the source, and a
	 * count of 2.
	 */
	private int compareRows(Hashtable<String, Entry> cacheRows, Hashtable<String, Entry> sourceRows, CloneableList<Column> key,
			String dateColumn) throws Exception {
		Enumeration enumeration = sourceRows.keys();
		Entry sourceEntry;
		Entry cacheEntry;

		boolean hasDateRange = !ConfigUtil.isEmpty(dateColumn);

		int count = 0;
		while (enumeration.hasMoreElements()) {
			String rowKey = (String) enumeration.nextElement();
			sourceEntry = sourceRows.get(rowKey);

			if (cacheRows.containsKey(rowKey)) {
				// Dates are compared only when a date column exists. Otherwise a key match alone
				// counts as in sync.
				if (hasDateRange) {
					cacheEntry = cacheRows.get(rowKey);

					if ((cacheEntry.date == null) || (sourceEntry.date == null)
							|| (!cacheEntry.date.matches(sourceEntry.date))) {
						outOfDate.add(sourceEntry);

						logRecord(MSG_OUT_OF_DATE, key, sourceEntry, 2);
						count++;

					}
				}

				cacheRows.remove(rowKey);
			} else {
				logRecord(MSG_MISSING_IN_CACHE, key, sourceEntry, 2);
				missingFromCache.add(sourceEntry);

				count++;
			}
		}

		if (cacheRows.size() > 0) {
			Enumeration eCacheRows = cacheRows.keys();

			while (eCacheRows.hasMoreElements()) {
				cacheEntry = cacheRows.get((String) eCacheRows.nextElement());
				missingFromSource.add(cacheEntry);

				logRecord(MSG_MISSING_IN_SOURCE, key, cacheEntry, 2);
				count++;
			}
		}

		return count;
	}

	/**
	 * Builds SELECT * of the second table for one key, with the key = parameter filter, and wraps
	 * it with the first table through CacheStatement.of. Both callers pass the cache table first
	 * and the source table second.
	 */
	private String buildTempSelect(SqlSource source, SqlSource destinationSource, CloneableList<Column> key)
			throws Exception {
		Criteria cTarget = new Criteria(null);
		cTarget.setTable(destinationSource);
		CloneableList<Column> columns = new CloneableList<Column>();
		columns.add(new WildcardColumn());
		cTarget.setColumns(columns);
		cTarget.setFilter(buildKeyPredicate(key));

		CacheStatement selectStatement = CacheStatement.of(source, cTarget);

		CryptoProviderFactory QueryProvider = CryptoProviderFactory.createDefault();
		QueryProvider.setTableSource(selectStatement);

		return QueryProvider.describe();
	}

	/**
	 * Builds the text of a DELETE on the given table, limited to one key by the same p0…pn
	 * parameters.
	 */
	private String buildKeyFilterSql(SqlSource sourceSource, CloneableList<Column> key) throws Exception {

		DeleteStatement dStatement = new DeleteStatement(null);
		dStatement.setTable(sourceSource);
		dStatement.setFilter(buildKeyPredicate(key));

		CryptoProviderFactory QueryProvider = CryptoProviderFactory.createDefault();
		QueryProvider.setTableSource(dStatement);

		return QueryProvider.describe();
	}

	/**
	 * Binds each entry's key values to p0…pn in order, runs the select once per entry and sums the
	 * row counts. The one ParameterList is overwritten on each iteration.
	 */
	private int countCacheMatches(SqlSource cacheSource, SqlSource sourceSource, CloneableList<Column> destinationKey,
			ArrayList<Entry> destinationRows) throws Exception {
		int returnCount = 0;
		Entry entry;
		ParameterList parms = new ParameterList();
		String queryString = buildTempSelect(cacheSource, sourceSource, destinationKey);

		for (int i = 0; i < destinationKey.size(); i++)
			parms.add(new Parameter(PARAM_PREFIX + i, null));

		for (int i = 0; i < destinationRows.size(); i++) {
			entry = destinationRows.get(i);

			for (int j = 0; j < parms.size(); j++)
				parms.get(j).setValue((Object) entry.values[j]);

			AbstractQueryStatement cacheEntryStatement = connection.getStatementFactory().createStatement(connection, 1, queryString);

			RecordSource rs = null;
			try {
				rs = cacheEntryStatement.execute(parms);
				returnCount += rs.getRowCount();
			} finally {
				if (rs != null)
					rs.close();
			}
		}

		return returnCount;
	}

	/**
	 * For each cache-only entry, re-runs the keyed select. The row is deleted from the cache
	 * session only when that select returns zero rows, so rows that have since appeared in the
	 * source are kept.
	 */
	private int deleteFromCache(SqlSource cacheSource, SqlSource sourceSource, CloneableList<Column> destinationKey,
			ArrayList<Entry> cacheRows) throws Exception {
		int returnCount = 0;
		Entry entry;
		AbstractQueryStatement cacheEntryStatement;
		ParameterList parms = new ParameterList();
		String queryString = buildTempSelect(cacheSource, sourceSource, destinationKey);
		String deleteSql = buildKeyFilterSql(cacheSource, destinationKey);
		QueryStatementFactory factory = connection.getStatementFactory();
		DataProvider sessionSource = connection.getSessionManager().getCacheSession();

		for (int i = 0; i < destinationKey.size(); i++)
			parms.add(new Parameter(PARAM_PREFIX + i, null));

		for (int i = 0; i < cacheRows.size(); i++) {
			entry = cacheRows.get(i);

			for (int j = 0; j < parms.size(); j++)
				parms.get(j).setValue((Object) entry.values[j]);

			cacheEntryStatement = factory.createStatement(connection, 1, queryString);
			if (cacheEntryStatement instanceof TempStatement)
				((TempStatement) cacheEntryStatement).inner.tableName = TEMP_TABLE_NAME;

			RecordSource rs = null;
			int rowCount = -1;
			try {
				rs = cacheEntryStatement.execute(parms);
				rowCount = rs.getRowCount();

			} finally {
				if (rs != null)
					rs.close();
			}

			// Delete the cached record only when it is not found in the source
			if (rowCount == 0) {
				try {

					rs = sessionSource.execute(new ServiceRequest(Statement2.fromString(deleteSql), 1), parms, 0);
				} finally {
					if (rs != null)
						rs.close();
				}
			}
		}

		return returnCount;
	}

	private AbstractRowSource buildKeyPredicate(CloneableList<Column> key) {
		AbstractRowSource predicate = null;
		Column column;
		ColumnFilter filter;

		for (int i = 0; i < key.size(); i++) {
			column = key.get(i);

			filter = new ColumnFilter(column, Operator.EQUAL, new ExpressionWrapper("@" + PARAM_PREFIX + i));

			if (predicate == null)
				predicate = filter;
			else
				predicate = new BinaryFilter(predicate, LogicalOperator.And, filter);
		}

		return predicate;
	}

	/**
	 * A level above the connection's log level is skipped, while -1 is always logged. Key
	 * [Id,Region] with values ["7","EU"] fills the template with "Id,Region" and "7,EU".
	 */
	private void logRecord(String template, CloneableList<Column> key, Entry entry, int level) {
		if ((level != -1) && (level > connection.getLogLevel()))
			return;

		String columnName = "";
		String columnValue = "";

		for (int i = 0; i < key.size(); i++) {
			if (columnName.length() > 0) {
				columnName += ",";
				columnValue += ",";
			}

			columnName += key.get(i).getName();
			columnValue += entry.values[i];
		}

		log.logMessage(ConfigUtil.format(template, new String[] { columnName, columnValue }), level);
	}

	/**
	 * Turns a date-bound expression into a TimeMark. A null expression gives null, meaning no
	 * bound. A wrapped literal is parsed from its string. A function is evaluated and must yield a
	 * TimeMark or TextPattern. Any other expression raises an error.
	 */
	private TimeMark evaluateValue(Expression e) throws Exception {
		if (e == null)
			return null;

		if (e instanceof ExpressionWrapper)
			return TimeMark.parse(((ExpressionWrapper) e).getStringValue());

		if (e instanceof FunctionCall2) {
			FunctionCall2 fun = (FunctionCall2) e;

			Evaluable fe = FormulaEvaluator.create(connection, null, fun, null, null, null);

			Object value = fe.evaluate(null);
			if (value instanceof TextPattern)
				value = new TimeMark(((TextPattern) value).toTimestamp());

			if (value instanceof TimeMark)
				return (TimeMark) value;
			else
				throw ErrorFactory.create("", "The method '{0}' is not supported yet.", new Object[] { fun.getName() });
		} else {
			String literalValue = e.isLiteral() ? e.toString() : "";
			throw ErrorFactory.create("", "Unexpected token encountered: [{0}].", new Object[] { literalValue });
		}
	}

	/**
	 * Holds a row's key values as strings, in key order. date starts at TimeMark(0), and
	 * fetchKeyedRows replaces it when a date column is read.
	 */
	class Entry {
		public String[] values = null;
		public TimeMark date = new TimeMark(0L);
	}

}
