/*
 * Runs a statement against the connection's in-memory database. prepare calls onInit, onBind and
 * prepareExecution in that order. prepareExecution points the query at the normalized table; for
 * an insert with a value list it also registers the columns in parameterInfo and picks a converter
 * for each argument. createResult later dispatches on the kind of statement, and inserts go
 * through bindCData, which lays values out by column index and records the last row as the
 * connection's last batch.
 */
package DordeNor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

class StatementCommand extends AbstractQueryStatement {
	@Override
	public RecordSource prepare() throws Exception {
		onInit();
		onBind();
		prepareExecution();
		preparedCache = new ServiceRequest(query, 1);
		return null;
	}



	@Override
	protected void prepareExecution() throws Exception {
		if (query.getQuery() != null) {
			String tableName = query.getQuery().getDisplayName();
			if (tableName != null) {
				// Only the first call keeps the table as the statement names it; later calls leave
				// target alone while tableRef is rebuilt.
				if (target == null) target = tableRef;
				tableName = IdentifierUtil.normalize(tableName);
				tableRef = new SqlSource(tableRef.getCatalog(), tableRef.getSchema(), tableName);
				if(StringUtil.equalsIgnoreCase("LastResultInfo", tableName)) {
					BulkRowsManager bulkUploadManager = connection.getBulkRowsManager();
					// The LastResultInfo table is created only when it is missing.
					if(!bulkUploadManager.tableExists("LastResultInfo")) {
						bulkUploadManager.createResultsTable();
					}
				}
				// The table is set on a clone, which then replaces query.
				Statement2 qt = (Statement2)query.clone();
				qt.getQuery().setTable(tableRef);
				query = qt;
				if (query.getInsert() != null && query.getInsert().getSubquery() == null) {
					TableMeta tmf = loadMetadata();
					ArgumentList args = query.getInsert().getColumnExpressions();
					int parmCount = args.size();
					// allocates a converter for string values bound to columns of the listed types
					converters = new ValueConverter[parmCount];
					parameterInfo = connection.getMemoryDatabase().getOrCreateTable(tableRef, true);
					// converters is indexed by argument position, matching the index that
					// getBoundValue receives in bindCData. An entry stays null for a parameter, a
					// non-string literal, a column absent from the metadata or a column of any
					// other type.
					for(int i = 0; i < parmCount; i++) {
						Expression arg = (Expression)args.get(i);
						parameterInfo.addColumnFromField((Column) arg);
						if(! arg.isParameter()
							&& ((Column) arg).getConstant().getValue() instanceof String
							&& tmf != null && tmf.hasColumn(arg.getName())) {
							ColumnDescriptor column = tmf.getColumn(arg.getName());
							int colType = column.getDataType();
							if (3 == colType
								|| 8 == colType
								|| 6 == colType
								|| 93 == colType
								|| 91 == colType
							) {
								int colSize = column.getColumnSize();
								converters[i] = new ValueConverter(connection.getValueFormatter(), colType);
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected RecordSource createResult() throws Exception {
		BatchStatement statement = connection.getMemoryDatabase();
		TableSource callable = query.getQuery();
		if (callable instanceof InsertStatement) {
			return bindCData((InsertStatement)callable, parameterInfo);
		}
		// Create, delete and drop run for their effect and return an empty result with 0; any
		// other statement returns the database's own result.
		if (callable instanceof CreateTableStatement) {
			statement.createTable((CreateTableStatement)callable);
		}
		else if (callable instanceof DeleteStatement) {
			statement.commitTable((DeleteStatement)callable);
		}
		else if (callable instanceof DropTableStatement) {
			statement.dropTable((DropTableStatement)callable);
		}
		else {
			return statement.execute(new ServiceRequest(query, resultType, null, null), params, mode);
		}
		return new EmptyResult(0);
	}
	
	private RecordSource bindCData(InsertStatement insertStatement, ColumnNameIndex fieldIndexer) throws Exception {
	    if(parameterInfo != null) {
	      ArgumentList args = insertStatement.getColumnExpressions();
	      int parmCount = 0;
	      Vector rawData = new Vector(fieldIndexer.getColumnCount());
	      rawData.setSize(fieldIndexer.getColumnCount());
	      // Each argument's value goes into the slot of its column in the indexer, so columns the
	      // insert leaves out stay null.
	      for (int i = 0; i < args.size(); i++) {
	        Expression arg = (Expression)args.get(i);
	        int column = fieldIndexer.getColumnIndex(arg.getName());
	        String rawValue = null;
	        if (arg.isParameter()) {
	          // Parameters are consumed in order; a placeholder with no bound value left, or with
	          // a null entry, fails the statement.
	          if(parmCount >= params.size()) {
	            throw new ServiceException("CDataStatement", Messages.format("Unable to bind the parameter: {0}.", new Object[] {
	                ((Column)arg).getParameter().getText() }));
	          }
	          Parameter param = params.get(parmCount++);
	          if(param == null) {
	            throw new ServiceException("CDataStatement", Messages.format("Unable to bind the parameter: {0}.", new Object[] {
	                ((Column)arg).getParameter().getText() }));
	          }
	          // Datetimes are formatted with the global source format, or with the given pattern
	          // when that format is not set.
	          rawValue = SqlConstants.formatValue(param.getValue(), null,
                DriverSettings.GLOBAL.getNamedValue(DriverOption.SourceDatetimeStringFormat, "yyyy-MM-dd'T'HH:mm:ss.fffzzz"),
                Locale.getDefault());
	        } else {
	          rawValue = getBoundValue(arg, i);
	          // When the NULL_VALUE batch option is on, a null literal becomes the special marker
	          // instead of null.
	          if (isUseNewBatch("NULL_VALUE") && rawValue == null) rawValue = SpecialValues.NULL_VALUE; 
	        }
	        rawData.set(column, rawValue);
	      }
	      fieldIndexer.loadRows(rawData);
	      List rows = fieldIndexer.getRows();
	      // Only the newest row is kept: with 5 rows this is subList(4, 5), so loadRows must leave
	      // at least one row.
	      connection.setLastBatch(new LastBatch(target, query, null, new ArrayList(rows.subList(rows.size() - 1, rows.size()))));
	    }
	    return new EmptyResult(1);
	}

	private TableMeta loadMetadata() {
		TableMeta tmf = null;
		try {
			tmf = new TableMeta(connection.getMemoryDatabase().fetchColumns(tableRef.getCatalog(), tableRef.getSchema(), tableRef.getTableName()));
		}
		catch(Exception ex) {
			connection.log(StringUtil.describe(ex), 1);
		}
		return tmf;
	}

	private String getBoundValue(Expression arg, int column) throws Exception {
		SqlConstants qual = ((Column) arg).getConstant();
		Object value = qual.getValue();
		// A literal of NULL type returns null before any conversion.
		if(qual.getType() == DataType.NULL) {
			return null;
		}
		if(value instanceof String && converters[column] != null) {
			return converters[column].convert((String)value);
		}
		return qual.asString((String)null);
	}

	// indexes incoming column names to columns on updatable, insertable result. 
	private ColumnNameIndex parameterInfo;
	
	// the table as the statement names it
	private SqlSource target;

	// conversion of incoming string values for the target column type
	private ValueConverter[] converters;
}
