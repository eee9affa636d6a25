/*
 * Keeps in-memory tables of string-valued rows and runs simple SQL against them. execute sends
 * SELECT to executeSelect, INSERT ... SELECT to executeInsertSelect, plain INSERT to
 * executeStatement, and DELETE, DROP and CREATE to the table methods. All of these find tables
 * through findTable and the inner ResultCache. Transaction, isolation and most metadata calls go
 * to the optional delegate DataProvider, with fixed defaults when it is null. Table lookups and
 * changes on the statement paths hold the class-wide LOCK, which every instance shares even though
 * each has its own cache.
 */
package DordeNor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class BatchStatement implements DataProvider, TableStore {

    /**
     * Names of the report columns. Only SUCCESS is written here: executeInsertSelect sets it to
     * true on each row it reports.
     */
    final static public String LAST_RESULT_INFO = "LastResultInfo";
    final static public String SUCCESS = "Success";
    final static public String ERROR_STATUS_CODE = "ErrorStatusCode";
    final static public String ERROR_MESSAGE = "ErrorMessage";
    final static public String ERROR_DESCRIPTION = "ErrorDescription";

    /**
     * Suffixes that stripBatchSuffix removes from the end of a table name, at most one per call;
     * for example, Orders@UPDATE becomes Orders.
     */
    final static public String INSERT_SUFFIX = "@INSERT";
	final static public String UPDATE_SUFFIX = "@UPDATE";
	final static public String DELETE_SUFFIX = "@DELETE";
	final static public String UPSERT_SUFFIX = "@UPSERT";

    /**
     * Values for defaultBatchOption. executeBatchRows reacts only to ZERO_VALUE, which makes it
     * add the statement's columns again to a table that already has an index map.
     */
    final static public int NONE_VALUE = -100;
    final static public int ZERO_VALUE = 0;
    final static public int ONE_VALUE = 1;

    /**
     * Static, so it serializes table access across all instances, even though each instance keeps
     * its own cache.
     */
    private static Object LOCK = new Object();

    private Request2 connection;
    private DataProvider delegate;

    /**
     * The memory tables of this instance, created once in the constructor; clearCache empties it
     * in place.
     */
    private ResultCache cache;
	/**
	 * When set, the vector insert path stores SpecialValues.NULL_VALUE wherever a NULL constant
	 * gives no value.
	 */
	private boolean nullValueEnabled = false;
	private static String dateTimeFormat = null;

	public BatchStatement(Connection3 connection, DataProvider delegate)
	{
		if (dateTimeFormat == null)
		{
			dateTimeFormat = DriverSettings.GLOBAL.getNamedValue(DriverOption.SourceDatetimeStringFormat, "yyyy-MM-dd'T'HH:mm:ss.fffzzz");
		}
        // The cast requires the connection to be a Request2, otherwise a ClassCastException
        // follows. Its UseNewBatch values turn on nullValueEnabled when any of them equals
        // NULL_VALUE, ignoring case.
        this.connection = (Request2)connection;
		String[] nullSetting = this.connection.getNamedValues(DriverOption.UseNewBatch);
		for (String setting : nullSetting)
		{
			if (ConfigUtil.equalsIgnoreCase("NULL_VALUE", setting))
			{
				nullValueEnabled = true;
				break;
			}
		}

        this.delegate = delegate;
        cache = new ResultCache();
	}

	public void setConnection(Connection3 connection)
    {
        // Same cast as in the constructor; nullValueEnabled is not recomputed for the new
        // connection.
        this.connection = (Request2) connection;
    }

    @Override
    public boolean isAutoCommit() throws Exception {
        if (this.delegate != null)
            return this.delegate.isAutoCommit();
        // Without a delegate the memory tables act as auto-commit, and the transaction calls below
        // do nothing.
        return true;
    }

    @Override
    public void changeAutoCommit(boolean autoCommit) throws Exception {
        if (this.delegate != null)
            this.delegate.changeAutoCommit(autoCommit);
    }

    @Override
    public void begin() throws Exception {
        if (this.delegate != null)
            this.delegate.begin();
    }

    @Override
    public void commit() throws Exception {
        if (this.delegate != null)
            this.delegate.commit();
    }

    @Override
    public void rollback() throws Exception {
        if (this.delegate != null)
            this.delegate.rollback();
    }

    @Override
    public void close() throws Exception {
        if (delegate != null)
            this.delegate.close();
    }

    @Override
    public void reset() throws Exception {
        //Not required in this case.
    }

    @Override
    public CatalogInfo[] fetchCatalogs() throws Exception {
        if (this.delegate != null)
            return this.delegate.fetchCatalogs();
        return new CatalogInfo[0];
    }

    @Override
    public ProcedureInfo[] fetchProcedures(String namePattern, String schemaPattern, String qualifier) throws Exception {
        if (this.delegate != null)
            return this.delegate.fetchProcedures(namePattern, schemaPattern, qualifier);
        return new ProcedureInfo[0];
    }

    @Override
    public ProcedureParamInfo[] fetchProcedureParameters(String namePattern, String schemaPattern, String qualifier) throws Exception {
        if (this.delegate != null)
            return this.delegate.fetchProcedureParameters(namePattern, schemaPattern, qualifier);
        return new ProcedureParamInfo[0];
    }

    @Override
    public ColumnDescriptor[] fetchColumns(String namePattern, String schemaPattern, String qualifier) throws Exception {
		// The name pattern is looked up as a plain table name, the way findTable matches, with no
		// wildcard matching. The delegate is never asked for columns.
		ColumnNameIndex st = findTable(new SqlSource(namePattern, schemaPattern, qualifier), false);
		if (st != null)
		{
			return st.getColumns();
		}

		return new ColumnDescriptor[0];
    }

    @Override
    public RecordSource execute(ServiceRequest reqSvc, ParameterList parameters, int defaultBatchOption) throws Exception {
        // defaultBatchOption is not used. The first statement kind present wins, checked in the
        // order below.
        Statement2 stm = reqSvc.getConnection();

        int rowCountOfEmptyResult = 0;
        if (stm.getSelect() != null)
        {
            return executeSelect(stm, parameters);
        }

        if (stm.getInsert() != null && stm.getInsert().getSubquery() != null)
        {
            List<ConfigSource> inserted = executeInsertSelect(stm.getInsert(), parameters);
            // The update count is the number of rows the query added.
            return new EmptyResult(inserted, inserted.size());
        }

        if (stm.getInsert() != null)
        {
            // A plain INSERT adds one row and reports a count of 1. DELETE, DROP, CREATE and any
            // statement of none of these kinds report 0.
            rowCountOfEmptyResult = executeStatement(stm.getInsert(), parameters);
        }
        else if (stm.getDelete() != null)
        {
            // Removes every row of the named table; an unknown table is ignored.
            commitTable(stm.getDelete());
        }
        else if (stm.getDrop() != null)
        {
            dropTable(stm.getDrop());
        }
        else if (stm.getCreate() != null)
        {
            createTable(stm.getCreate());
        }

        return newEmptyResult(rowCountOfEmptyResult);

    }

    /**
     * Memory tables need no preparing: their columns are known once rows are in them.
     */
    @Override
    public RecordSource prepareQuery(ServiceRequest request) throws Exception {
        return null;
    }

    @Override
    public void release() throws Exception {
        if (this.delegate != null)
            this.delegate.release();
    }

    @Override
    public DataProvider getDataAccess() throws Exception {
        return this.delegate;
    }

    /**
     * The memory tables evaluate nothing of a query themselves.
     */
    @Override
    public ExecOptions getDbOptionSet() {
        return ExecOptions.DEFAULT;
    }

    @Override
    public SchemaInfo[] fetchSchemas(String catalog) throws Exception {
        if (this.delegate != null)
            return this.delegate.fetchSchemas(catalog);
        return new SchemaInfo[0];
    }

    /**
     * The memory tables matching the name, then the tables of the delegate.
     */
    @Override
    public TableInfo[] fetchTables(String catalog, String schema, String table) throws Exception {
        List<TableInfo> tables = new ArrayList<TableInfo>();
        synchronized(LOCK)
        {
            for (ColumnNameIndex t : cache.tables)
            {
                // Only the table name is matched, as a LIKE pattern. Catalog and schema filter
                // only the delegate's tables, and a null name lists every memory table.
                if (table == null || ConfigUtil.matchesLike(t.getContext().getTableName(), table))
                {
                    tables.add(new TableInfo(t.getContext().getCatalog(), t.getContext().getSchema(), t.getContext().getTableName(), "TABLE", null, null, false, null));
                }
            }
        }
        if (this.delegate != null)
        {
            for (TableInfo t : this.delegate.fetchTables(catalog, schema, table))
                tables.add(t);
        }
        return tables.toArray(new TableInfo[tables.size()]);
    }

    @Override
    public TableInfo[] fetchViews(String catalog, String schema, String view) throws Exception {
        if (this.delegate != null)
            return this.delegate.fetchViews(catalog, schema, view);
        return new TableInfo[0];
    }

    @Override
    public IndexInfo[] fetchIndexes(String catalog, String schema, String table) throws Exception {
        if (this.delegate != null)
            return this.delegate.fetchIndexes(catalog, schema, table);
        return new IndexInfo[0];
    }

    @Override
    public int isolationLevel() throws Exception {
        // Reports TRANSACTION_NONE when there is no delegate.
        return this.delegate == null ? java.sql.Connection.TRANSACTION_NONE : this.delegate.isolationLevel();
    }

    @Override
    public void changeIsolationLevel(int level) throws Exception {
        if (this.delegate != null)
            this.delegate.changeIsolationLevel(level);
    }

    /**
     * Memory tables have nowhere to write their rows back to.
     */
    @Override
    public void flush() throws Exception {
        // Only the delegate's pending work is flushed.
        if (this.delegate != null)
            this.delegate.flush();
    }

    /**
     * Forgets the memory tables.
     */
    @Override
    public void clearContext() throws Exception {
        clearCache();
    }

	// Cache operations
    public void clearCache()
    {
    	// Drops every memory table, columns and rows together.
    	cache.clearTables();
    }



    public ConfigSource[] getRowsForTable(SqlSource table) throws Exception
    {
    	// An unknown table gives an empty array; the table is never created here.
    	ColumnNameIndex cachedTable = findTable(table, false);
    	if (cachedTable != null)
    	{
    		List rows = cachedTable.getRows();
    		// The array is new, but it holds the table's own row objects.
    		return (ConfigSource[]) rows.toArray(new ConfigSource[rows.size()]);
    	}
    	else
    	{
    		return new ConfigSource[0];
    	}
    }

	public int executeBatchRows(ColumnNameIndex cachedTable, CloneableList<Column> allcolumns, Vector row, int defaultBatchOption) throws Exception
	{
		// A null index map marks a table whose columns were never set up from a statement, and
		// populateMap adds them. When a map is present, only ZERO_VALUE adds the columns again;
		// any other option leaves them alone.
		HashMap indexMap = cachedTable.getIndexMap();

        if (indexMap == null) {
        	indexMap = populateMap(cachedTable, allcolumns);
        } else if (defaultBatchOption == ZERO_VALUE)
        {
			int size = allcolumns.size();
			for (int i=0; i < size; i++)
			{
				Column col = allcolumns.get(i);
				cachedTable.addColumnFromField(col);
			}
        }

        // row holds one value per column at the column's index, as executeStatement builds it. The
        // count returned is always 1.
        cachedTable.loadRows(row);

        return 1;
	}

	@Override
	public ColumnNameIndex findTable(SqlSource identifier) throws Exception
	{
		// Never creates a table; getOrCreateTable does when asked.
		return this.findTable(identifier, false);
	}

	public ColumnNameIndex getOrCreateTable(SqlSource identifier, boolean addIfNotExists) throws Exception
	{
		return this.findTable(identifier, addIfNotExists);
	}

	public boolean removeTable(ColumnNameIndex cachedTable)
	{
		// Returns false when the table is not in the cache.
		return cache.removeTable(cachedTable);
	}

	public void dropTable(DropTableStatement dropTableStm) throws Exception
	{
		SqlSource identifier = dropTableStm.getTable();
		synchronized(LOCK)
		{
		  // An unknown table is ignored, with no error.
		  if (cache.hasTable(identifier)) {
			  cache.dropTableByName( identifier );
		  }
        }
	}

	public void commitTable(DeleteStatement deleteStm) throws Exception
	{
		SqlSource identifier = deleteStm.getTable();
		synchronized(LOCK)
		{
	        // Clears the rows but keeps the table and its columns.
	        if ( cache.hasTable( identifier ) ) {
	        	ColumnNameIndex cachedTable = cache.findTable( identifier );
				if (cachedTable != null)
				{
					cachedTable.clearRows();
				}
	        }
        }
	}

	public void createTable(CreateTableStatement createTableStm) throws Exception
	{
		SqlSource identifier = createTableStm.getTable();
		// An existing table is an error unless IF NOT EXISTS was given. In that case the statement
		// does nothing and the existing columns stay.
		if ( (cache.hasTable( identifier )) && (createTableStm.isIfNotExists() == false) ) {
        	throw Messages.createException("ExecuteException", "The table [{0}] already exists.", new Object[] {identifier.getTableName()});
        }
		if (cache.hasTable( identifier )) {
			return;
		}

		List cols = new ArrayList();
		// Ordinals follow the declaration order; for example, CREATE TABLE t (a, b) gives a
		// ordinal 0 and b ordinal 1.
		int ordinal = 0;
	    for (ColumnDef column: createTableStm.getColumns2())
	    {
	        cols.add(ColumnFactory.createColumn(null, null, identifier.getTableName(), column.name, column.size,
	        		ordinal++, column.dataType, column.isKey, false, null, column.size, column.scale, column.defaultValue, column.autoIncrement, null, false));
	    }

	    storeTable(new ColumnNameIndex(identifier, cols));
	}

	private void storeTable(ColumnNameIndex table) throws Exception
	{
		// No duplicate check here; createTable does it before calling.
		synchronized(LOCK)
		{
		    cache.addTable(table);
		}
	}

	private RecordSource executeSelect(Statement2 topStm, ParameterList parameters) throws Exception
    {
    	SelectClause selectStm = topStm.getSelect();
    	// Column references may use the alias or the table name, so both are registered below in
    	// lower case.
    	String tableAlias = selectStm.getTable().hasAlias() ? selectStm.getTable().getAlias() : selectStm.getTableName();
    	List tableRows = new ArrayList();
    	ColumnDescriptor[] columnsInInsert = null;
    	synchronized(LOCK)
        {
	    	// Only the row list and the columns are taken under the lock; filtering runs outside
	    	// it.
	    	ColumnNameIndex cachedTable = findTable(selectStm.getTable(), false);
	    	if(cachedTable != null)
	    	{
	    		tableRows = cachedTable.getRows();
	    		columnsInInsert = cachedTable.getColumns();
	    	}
	    }

	    // A missing table gives no rows and no columns, and the query still runs.
	    if (columnsInInsert == null)
		{
	    	columnsInInsert = new ColumnDescriptor[0];
		}

	    List result = filterRows(tableRows, selectStm.getFilter(), parameters);

	    Hashtable colohash = new Hashtable();
	    colohash.put(tableAlias.toLowerCase(), new TableMeta(columnsInInsert));
	    colohash.put(selectStm.getTableName().toLowerCase(), new TableMeta(columnsInInsert));

        // Both resolvers must run on the statement before QueryResultSet reads it.
        SelectResolver resolver = new SelectResolver(connection);
        resolver.resolveQuery(topStm, colohash);

        QueryColumnResolver colResolver = new QueryColumnResolver(connection, resolver, null, null, tableAlias, colohash);
        selectStm.accept(colResolver);

	    return new QueryResultSet(result, selectStm, connection, null);

    }

    private int executeStatement(InsertStatement insertStm, ParameterList parameters) throws Exception
    {
    	// The global UseVectorItemsInBatch flag, off by default, chooses between the vector path
    	// below and the rowset path after it.
    	boolean useVector = DriverSettings.GLOBAL.getNamedFlag(DriverOption.UseVectorItemsInBatch, false);
    	String rowValue = null;
    	List colNames = new ArrayList(insertStm.getColumns().size()); // Columns names

    	if(useVector)
    	{
    	  synchronized(LOCK)
    	  {
	    	// The whole vector path runs under the lock. The table is created if missing and gets
	    	// the statement's columns before their indexes are read.
	    	ColumnNameIndex cachedTable = findTable(insertStm.getTable(), true);

			CloneableList<Column> allcolumns = insertStm.getColumns();

			int size = allcolumns.size();
			for (int i=0; i < size; i++)
			{
				Column col = allcolumns.get(i);
				cachedTable.addColumnFromField(col);
			}

			int paramIndex = 0;

			// setSize fills with nulls so values can be set by column index; columns this
			// statement does not name stay null.
			Vector values = new Vector(cachedTable.size());
			values.setSize(cachedTable.size());
			// Update the column and add the value in that index
			for (int i=0; i < size; i++)
			{
				Column col = allcolumns.get(i);
				int index = cachedTable.getColumnIndex(col.getName());
				ExpressionWrapper expr = (ExpressionWrapper) col.getExpression();
				// Named parameters are taken in order, one per named column. Example: with table
				// (id, name, age) and INSERT (name, id) VALUES (?, 5), the first parameter goes at
				// name's index, "5" at id's index, and age stays null.
				if( expr.hasName())
				{
					// Fewer parameters than named columns, or a null entry, ends the insert with
					// an error before any row is added; the columns were already added above.
					if (paramIndex >= parameters.size())
					{
						throw new ConfigException("CDataStatement", Messages.format("Unable to bind the parameter: {0}.", new Object[] {((ExpressionWrapper) col.getExpression()).getName()}));
					}
					Parameter namedValue = parameters.get(paramIndex++);
					if (namedValue == null)
					{
						throw new ConfigException("CDataStatement", Messages.format("Unable to bind the parameter: {0}.", new Object[] {((ExpressionWrapper) col.getExpression()).getName()}));
					}
					rowValue = ValueFormatter.DEFAULT.format(namedValue.getValue());
				}
				else
				{
					SqlConstants constantValue = col.getValue();
					if (DataType.NULL == constantValue.getType())
	            	{
	            		rowValue = null;
	            	}
	                else
	                {
	                	rowValue = constantValue.asString((String)null);
	                }
				}
				// A NULL constant gives null here, and with nullValueEnabled it is stored as
				// SpecialValues.NULL_VALUE instead.
				if (nullValueEnabled && rowValue == null)
				{
					rowValue = SpecialValues.NULL_VALUE;
				}
				values.set(index, rowValue);
			}
			// The columns were already added above; ZERO_VALUE makes executeBatchRows add them
			// again when the table has an index map.
			executeBatchRows(cachedTable, insertStm.getColumns(), values, ZERO_VALUE);
			return 1;
    	  }
    	}

        // Rowset path: the row is built outside the lock, keyed by column name.
        ConfigSource rowset = RowSetFactory.createRowSet();

    	boolean nullValue = false;
    	int paramIndex = 0;
		for(Column col : insertStm.getColumns())
		{
			nullValue = false;
			ExpressionWrapper expr = (ExpressionWrapper) col.getExpression();
			if( expr.hasName())
			{
				// Named columns take parameters in order; a null parameter value is flagged rather
				// than stored.
				Parameter namedValue = parameters.get(paramIndex++);
				rowValue = ValueFormatter.DEFAULT.format(namedValue.getValue());
				if (namedValue.getValue() == null)
				{
					nullValue = true;
				}
			}
			else
			{
				SqlConstants constantValue = col.getValue();
				rowValue = constantValue.asString((String)null);
				if (DataType.NULL == constantValue.getType())
				{
					nullValue = true;
				}
			}
			String name = col.getName();
			// A null is stored as a marker key instead of a value. For example, a null age sets
			// "null:age" to "true" and leaves age unset. Every column name still goes to colNames.
			if (nullValue == true)
			{
				rowset.setValue("null:"+name, "true");
				colNames.add(name);
			}
			else
			{
				rowset.setValue(name, rowValue);
				colNames.add(name);
			}
		}

		synchronized(LOCK)
		{
	    	// Only the table change is locked: the table is created if missing, gets any new
	    	// column names, then gets the row.
	    	ColumnNameIndex cachedTable = findTable(insertStm.getTable(), true);
			cachedTable.addColumns(colNames);
	    	cachedTable.addRow(rowset);
		}
	    return 1;
    }

    /**
     * INSERT INTO table [(columns)] query, the bulk insert of the memory tables: the connection runs the query and its
     * rows are added to the table, each value under the column the statement names at its place (the column of the
     * query when the statement names none); a row of LastResultInfo reports each row added with its values, and the
     * rows reported are returned.
     */
    private List<ConfigSource> executeInsertSelect(InsertStatement insertStm, ParameterList parameters) throws Exception
    {
        // The subquery runs as a statement of its own, created through the connection's statement
        // factory.
        AbstractQueryStatement select = connection.getStatementFactory().createStatement(connection, 1, new Statement2(insertStm.getSubquery()));
        BulkRowsManager results = connection.getBulkRowsManager();
        // The results table is created on first use and then shared through the connection's
        // BulkRowsManager.
        if (!results.tableExists(BulkRowsManager.resultsTableName))
        {
            results.createResultsTable();
        }
        List<ConfigSource> inserted = new ArrayList<ConfigSource>();
        try
        {
            RecordSource rows = select.execute(parameters);
            ColumnDescriptor[] columns = rows.getColumns();
            List colNames = new ArrayList(columns.length);
            for (int i = 0; i < columns.length; i++)
            {
                // Example: INSERT INTO t (x) SELECT a, b stores a under x and b under b.
                colNames.add(i < insertStm.getColumns().size() ? insertStm.getColumns().get(i).getName() : columns[i].getName());
            }
            while (rows.next())
            {
                ConfigSource rowset = RowSetFactory.createRowSet();
                for (int i = 0; i < columns.length; i++)
                {
                    Object value = rows.getValue(i);
                    // Null values are left out of the row, not flagged as executeStatement does.
                    if (value != null)
                    {
                        rowset.setValue((String) colNames.get(i), ValueFormatter.DEFAULT.format(value));
                    }
                }
                // The lock is taken per row. When the query gives no rows the table is never
                // looked up, so a missing table is not created and the result count is 0.
                synchronized(LOCK)
                {
                    ColumnNameIndex cachedTable = findTable(insertStm.getTable(), true);
                    cachedTable.addColumns(colNames);
                    cachedTable.addRow(rowset);
                }
                // The same rowset, marked with SUCCESS, also becomes a row of the results table
                // and an entry of the returned list.
                rowset.setValue(SUCCESS, "true");
                results.insertRow(BulkRowsManager.resultsTableName, rowset);
                inserted.add(rowset);
            }
        }
        finally
        {
            // Closes the query even when a row fails; rows added before the failure stay in the
            // table.
            select.close();
        }
        return inserted;
    }

	private ColumnNameIndex findTable(SqlSource identifier, boolean addToCache) throws Exception
	{
		ColumnNameIndex cachedTable = null;
    	// Does no locking of its own; the statement paths call it inside synchronized(LOCK). Each
    	// lookup scans the list twice, once in hasTable and once in findTable.
    	if (cache.hasTable(identifier))
    	{
    		cachedTable = cache.findTable(identifier);
    	}
    	else
    	{
    		if (addToCache == false)
    		{
    			return null;
    		}
    		// The new table is created with a null column list and added at once, so later lookups
    		// find it.
    		cachedTable = new ColumnNameIndex(identifier, null);
    		cache.addTable(cachedTable);
    	}

    	return cachedTable;

	}

	private ResultBase newEmptyResult (int rowCount) throws Exception {
		return new EmptyResult(rowCount);
	}

	private List<ConfigSource> filterRows(List<ConfigSource> rows, AbstractRowSource where, ParameterList parameters) throws Exception
	{
		List<ConfigSource> filteredResult = new ArrayList<ConfigSource>();

		// Row order is kept. With a null filter every row matches, because matchesCondition
		// returns true for it.
		for (ConfigSource row : rows)
		{
			if (matchesCondition(row, where, parameters))
			{
				filteredResult.add(row);
			}
		}
		return filteredResult;
	}

	private boolean matchesCondition(ConfigSource row, Expression where, ParameterList parameters) throws Exception
	{
		if (where instanceof BinaryFilter)
		{
			// AND and OR recurse and short-circuit; a BinaryFilter with any other operator matches
			// every row.
			if (((BinaryFilter)where).getOperator() == LogicalOperator.And)
			{
				return matchesCondition(row, ((BinaryFilter)where).getLeft(), parameters) &&
				matchesCondition(row, ((BinaryFilter)where).getRight(), parameters);
			}
			else if (((BinaryFilter)where).getOperator() == LogicalOperator.Or)
			{
				return matchesCondition(row, ((BinaryFilter)where).getLeft(), parameters) ||
				matchesCondition(row, ((BinaryFilter)where).getRight(), parameters);
			}
		}
		else if (where instanceof ColumnFilter)
		{
			String conditionValue = null;
			ColumnFilter condition = (ColumnFilter)where;
			// A function on either side is refused with an exception.
			if(condition.getLeft() instanceof FunctionCall2 || condition.getRight() instanceof FunctionCall2)
        	{
        		throw Messages.createException("", "This query expression is not supported.", new Object[]{});
        	}
        	try
        	{
        		// A named right side is looked up by name, unlike the positional binding of
        		// inserts; otherwise the right side's constant is used. Any failure here leaves
        		// conditionValue null.
        		Parameter namedValue = condition.getRight() instanceof ExpressionWrapper && ((ExpressionWrapper) condition.getRight()).hasName() ? parameters.find(((ExpressionWrapper) condition.getRight()).getName()) : null;
        		if (namedValue != null)
        		{
        			conditionValue = ValueFormatter.DEFAULT.format(namedValue.getValue());
        		}
        		else
        		{
        			conditionValue = (condition.getRight() == null) ? null : ((ExpressionWrapper) condition.getRight()).getConstant().asString((String)null);
        		}
        	}
        	catch (Exception e)
        	{
        		//Just need to treat as a null value
        	}
			String colName = condition.getColumnName();
			String tableRowValue = null;
			// A column the row lacks reads as null.
			try
			{
				tableRowValue = row.getValue(colName);
			}
			catch (RuntimeException e)
			{
				// Just need to treat as a null value.
			}
			// The filter's operator is not read. A null value matches only rows where the column
			// is null, and any other value matches by case-insensitive equality; for example,
			// 'abc' matches ABC.
			if (conditionValue == null)
			{
				return tableRowValue == null;
			}
			else
			{
				return conditionValue.equalsIgnoreCase(tableRowValue);
			}
		}
		// Any other expression matches every row.
		return true;
	}

	private HashMap populateMap(ColumnNameIndex currentTable, CloneableList<Column> allcolumns)
    {
		// Adds every column of the statement, then returns the table's map.
		for (Column col : allcolumns)
		{
			currentTable.addColumnFromField(col);
		}

		return currentTable.getIndexMap();
    }

	public static String stripBatchSuffix(String tableName)
	{
		// Suffixes are checked in this order, case-sensitively, and only one is removed:
		// a@INSERT@UPDATE becomes a@INSERT.
		if (tableName.endsWith(INSERT_SUFFIX))
		{
			return tableName.substring(0, tableName.length()-INSERT_SUFFIX.length());
		}
		if (tableName.endsWith(UPDATE_SUFFIX))
		{
			return tableName.substring(0, tableName.length()-UPDATE_SUFFIX.length());
		}
		if (tableName.endsWith(DELETE_SUFFIX))
		{
			return tableName.substring(0, tableName.length()-DELETE_SUFFIX.length());
		}
		if (tableName.endsWith(UPSERT_SUFFIX))
		{
			return tableName.substring(0, tableName.length()-UPSERT_SUFFIX.length());
		}

		return tableName;
	}

	/**
	 * Holds this instance's tables in insertion order and finds them by name. It does no locking,
	 * and addTable does not check for duplicates.
	 */
	class ResultCache {


        private ArrayList<ColumnNameIndex> tables = new ArrayList();

        public boolean hasTable(SqlSource tableName)
  		{
      		if (tableName == null)
      		{
      			return false;
      		}
      		// The first pass needs catalog, schema and name to match. Only when none does, the
      		// second pass matches the normalized name alone, ignoring catalog and schema.
      		for (ColumnNameIndex table: tables)
      		{
      			if (sameTableName(table.getContext(), tableName))
      			{
      				return true;
      			}
      		}
      		// Not found but may be it has different case.
      		for (ColumnNameIndex table: tables)
      		{
      			if (ConfigUtil.equalsIgnoreCase(IdentifierUtil.normalize(table.getContext().getTableName()), IdentifierUtil.normalize(tableName.getTableName())))
      			{
      				return true;
      			}
      		}
      		return false;
  		}

        public ColumnNameIndex findTable(SqlSource tableName)
  		{
  			if (tableName == null)
      		{
      			return null;
      		}
      		for (ColumnNameIndex table: tables)
      		{
      			// Same two passes as hasTable, so a full match wins over an earlier name-only
      			// match. For example, with s1.T then s2.T listed, a request for s2.T returns s2.T
      			// but a request for s3.T returns s1.T.
      			if (sameTableName(table.getContext(), tableName))
      			{
      				return table;
      			}
      		}
      		// Not found but may be it has different case.
      		for (ColumnNameIndex table: tables)
      		{
      			if (ConfigUtil.equalsIgnoreCase(IdentifierUtil.normalize(table.getContext().getTableName()), IdentifierUtil.normalize(tableName.getTableName())))
      			{
      				return table;
      			}
      		}
      		return null;
      	}

        public void addTable(ColumnNameIndex table)
        {
      		tables.add(table);
      	}

      	public boolean removeTable(ColumnNameIndex table)
      	{
      		return tables.remove(table);
      	}

  		public void dropTableByName(SqlSource tableName)
  		{
  			if (tableName == null)
      		{
      			return;
      		}
      		int index = -1;
      		// Only the first match is removed, found by the same two passes as findTable.
      		for (int i=0; i < tables.size(); i++)
      		{
      			if (sameTableName(tables.get(i).getContext(), tableName))
      			{
      				index = i;
      				break;
      			}
      		}
      		if (index == -1)
      		{
      			for (int i=0; i < tables.size(); i++)
      			{
      				if (ConfigUtil.equalsIgnoreCase(IdentifierUtil.normalize(tables.get(i).getContext().getTableName()), IdentifierUtil.normalize(tableName.getTableName())))
      				{
      					index = i;
      					break;
      				}
      			}
      		}
      		if (index == -1)
      		{
      			return;
      		}
      		tables.remove(index);
  		}

  		public void clearTables()
      	{
      		tables.clear();
      	}

        private boolean sameTableName(SqlSource t1, SqlSource t2)
        {
      		// Catalog and schema are compared ignoring case; names are normalized by
      		// IdentifierUtil before comparing.
      		if (ConfigUtil.equalsIgnoreCase(t1.getCatalog(), t2.getCatalog()) == false)
      		{
      			return false;
      		}
      		if (ConfigUtil.equalsIgnoreCase(t1.getSchema(), t2.getSchema()) == false)
      		{
      			return false;
      		}
      		if (ConfigUtil.equalsIgnoreCase(IdentifierUtil.normalize(t1.getTableName()), IdentifierUtil.normalize(t2.getTableName())) == false)
      		{
      			return false;
      		}
      		return true;
      	}
    }

}
