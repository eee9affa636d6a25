/*
 * Manages named bulk-row tables and a results table called LastResultInfo. Each public operation
 * first runs resolveTable, which maps a table name to a data source: the session's cache session
 * when the name ends in "#CACHE", otherwise the connection's memory database. When that source is
 * a BatchStatement or TableStore, rows are read or written through its in-memory table object.
 * Otherwise the operation builds SQL text with bracket-quoted names and numbered @ parameters,
 * executes it and closes the result. The results table's column list is built once and kept in
 * columns.
 */
package DordeNor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class BulkRowsManager
{
  public static final String resultInfoTable = "LastResultInfo";
  public static final String affectedRowsColumn = "AffectedRows";

  public static final String successColumn = "Success";

  public static final String errorStatusCodeColumn = "ErrorStatusCode";

  public static final String errorMessageColumn = "ErrorMessage";

  public static final String errorDescriptionColumn = "ErrorDescription";

  /**
   * Shared by createResultsTable() and openResultsTable(), so both address the same LastResultInfo
   * table.
   */
  public static SqlSource resultsTableName = new SqlSource(resultInfoTable);

  public List<ColumnDescriptor> columns;
  private Request2 connection;

  public BulkRowsManager(Request2 connection)
  {
    this.connection = connection;
  }

  /**
   * Builds the list on the first call only, so a later change to the ExternalBulkInfoColumns
   * setting is not seen by this instance. The four fixed columns always come first, at ordinals 0
   * to 3.
   */
  public List<ColumnDescriptor> getColumns()
  {
    if (this.columns == null)
    {
      this.columns = new ArrayList();
      // Success uses type 16, the type that convertValue turns into a Boolean.
      this.columns.add(new ColumnDescriptor(0, null, null, resultInfoTable, successColumn, 16, 1, 1, 0, false, false, false, true, false, false, false, null, null, null));

      this.columns.add(new ColumnDescriptor(1, null, null, resultInfoTable, errorStatusCodeColumn, 12, 10, 10, 0, false, false, false, true, false, false, false, null, null, null));

      this.columns.add(new ColumnDescriptor(2, null, null, resultInfoTable, errorMessageColumn, 12, 2000, 2000, 0, false, false, false, true, false, false, false, null, null, null));

      this.columns.add(new ColumnDescriptor(3, null, null, resultInfoTable, errorDescriptionColumn, 12, 2000, 2000, 0, false, false, false, true, false, false, false, null, null, null));

      {
        // A ColumnDescriptor[] setting is appended as is, and a String[] setting becomes one
        // descriptor per name with type 12 and size 255. A value of any other type adds no
        // columns.
        Object externalColumns = DriverSettings.GLOBAL.getNamedObject(DriverOption.ExternalBulkInfoColumns);
        if ((externalColumns instanceof ColumnDescriptor[]))
        {
          ColumnDescriptor[] descriptors = (ColumnDescriptor[])externalColumns;
          for (int i = 0; i < descriptors.length; i++)
            this.columns.add(descriptors[i]);
        }
        else if ((externalColumns instanceof String[]))
        {
          String[] names = (String[])externalColumns;
          for (int i = 0; i < names.length; i++) {
            this.columns.add(new ColumnDescriptor(names[i], 12, 255));
          }
        }
      }
    }
    return this.columns;
  }

  public DataProvider getTable(String tableName)
    throws Exception
  {
    return getTable(new SqlSource(tableName));
  }

  /**
   * Gives the resolved source, so a "#CACHE" suffix returns the cache session instead of the
   * memory database. resolveTable never returns null, so the null branch is not reached.
   */
  public DataProvider getTable(SqlSource table)
    throws Exception
  {
    BulkRowsManager.TableRef tableRef = resolveTable(table);
    if (tableRef != null) {
      return tableRef.source;
    }
    return null;
  }

  public RecordSource queryRows(String tableName)
    throws Exception
  {
    return queryRows(new SqlSource(tableName));
  }

  public RecordSource queryRows(SqlSource table)
    throws Exception
  {
    // The log shows the name as passed, including any "#CACHE" suffix; the SQL below uses the name
    // with the suffix removed.
    this.connection.log("Query data from BulkRows table:" + table.getFullName(), 3);

    BulkRowsManager.TableRef tableRef = resolveTable(table);
    StringBuilder sql = new StringBuilder();
    sql.append("SELECT * FROM ").append(bracketedName(tableRef));
    ServiceRequest request = new ServiceRequest(Statement2.parse(sql.toString()), 1);
    return tableRef.source.execute(request, null, 0);
  }

  public ConfigSource[] readRows(String tableName)
    throws Exception
  {
    return readRows(new SqlSource(tableName));
  }

  public ConfigSource[] readRows(SqlSource table)
    throws Exception
  {
    BulkRowsManager.TableRef tableRef = resolveTable(table);
    // The direct row copy is used only when the UseVectorItemsInBatch flag is set (default false)
    // and the source is a BatchStatement. Otherwise the rows go through a SELECT * query.
    if ((DriverSettings.GLOBAL.getNamedFlag(DriverOption.UseVectorItemsInBatch, false)) && ((tableRef.source instanceof BatchStatement)))
    {
      this.connection.log("Query data from BulkRows table:" + table.getFullName(), 3);
      return ((BatchStatement)tableRef.source).getRowsForTable(tableRef.table);
    }
    RecordSource records = queryRows(table);
    try {
      ArrayList rows = new ArrayList();

      ColumnDescriptor[] recordColumns = records.getColumns();
      while (records.next())
      {
        ConfigSource row = RowSetFactory.createRowSet();

        for (int i = 0; i < recordColumns.length; i++)
        {
          String columnName = recordColumns[i].getName();
          try
          {
            // Every value is read as type 12 and cast to String. A null is stored under the key
            // "null:" plus the column name with an empty value, so a null and a missing column can
            // be told apart. A column that raises EngineException is left out of that row.
            Object value = records.getValue(i, 12);
            if (null == value)
              row.put("null:" + columnName, "");
            else
              row.setValue(columnName, (String)value);
          } catch (EngineException ignored) {
          }
        }
        rows.add(row);
      }
      return (ConfigSource[])rows.toArray(new ConfigSource[rows.size()]);
    } finally {
      // Closes the query result even when reading a row fails.
      if (records != null)
        records.close();
    }
  }

  public RowReader openReader(SqlSource table)
    throws Exception
  {
    BulkRowsManager.TableRef tableRef = resolveTable(table);
    // A batch source is read in place through its table, and the false passed to getOrCreateTable
    // is the same flag openResultsTable passes as true. Any other source is read through a SELECT
    // * result, which the returned reader wraps.
    if ((tableRef.source instanceof BatchStatement))
    {
      this.connection.log("Query data from BulkRows table:" + table.getFullName(), 3);

      BatchStatement batch = (BatchStatement)tableRef.source;
      return new TableRowReader(batch.getOrCreateTable(tableRef.table, false));
    }

    RecordSource records = queryRows(table);
    return new RecordSourceRowReader(records);
  }

  public void replaceRows(SqlSource table, Vector rows)
    throws Exception
  {
    BulkRowsManager.TableRef tableRef = resolveTable(table);
    // Only a TableStore source can take the rows. It throws when the table has not been created,
    // and for any other kind of source.
    if ((tableRef.source instanceof TableStore))
    {
      TableStore store = (TableStore)tableRef.source;
      ColumnNameIndex cachedTable = store.findTable(tableRef.table);
      if (cachedTable == null) {
        throw new ConfigException("", Messages.format("The table [{0}] does not exist.", new Object[] { table.getTableName() }));
      }
      cachedTable.loadRows(rows);
    } else {
      throw new ConfigException("", Messages.format("Feature is not supported."));
    }
  }

  public void insertRow(String tableName, ConfigSource row)
    throws Exception
  {
    insertRow(new SqlSource(tableName), row);
  }

  public void insertRow(SqlSource table, ConfigSource row)
    throws Exception
  {
    this.connection.log("Insert data to BulkRows table:" + table.getFullName(), 3);

    BulkRowsManager.TableRef tableRef = resolveTable(table);
    // A batch source gets the row stored in memory by writeRows; no SQL is built.
    if ((tableRef.source instanceof BatchStatement)) {
      writeRows(tableRef, row);
    } else {
      ColumnDescriptor[] tableColumns;
      try {
        tableColumns = tableRef.source.fetchColumns(tableRef.table.getCatalog(), tableRef.table.getSchema(), tableRef.table.getTableName());
      }
      catch (Exception e)
      {
        throw new ConfigException("", ApplicationException.messageOf(e), e);
      }
      // Insert needs the table's column list, and an empty or null list ends the insert before any
      // SQL is built.
      if ((tableColumns == null) || (tableColumns.length <= 0)) {
        throw Messages.error("", "Unable to retrieve columns for table [{0}].", new Object[] { tableRef.table.getFullName() });
      }

      StringBuilder columnList = new StringBuilder();
      StringBuilder valueList = new StringBuilder();

      ParameterList parameters = new ParameterList();
      // Every table column gets a placeholder, even one the row has no value for. Placeholders are
      // numbered by the current parameter count, so columns A and B give "INSERT INTO [t] ([A],
      // [B]) VALUES (@0, @1)".
      for (ColumnDescriptor column : tableColumns)
      {
        if (columnList.length() > 0)
        {
          columnList.append(", ");
          valueList.append(", ");
        }

        String columnName = column.getName();
        columnList.append("[" + columnName + "]");

        String parameterName = parameters.size() + "";
        valueList.append("@" + parameterName);

        int dataType = column.getDataType();
        Object value = row.getValue(columnName);

        value = convertValue((String)value, dataType, 0);

        parameters.add(new QueryParameter(parameterName, column.getDataType(), value));
      }
      Statement2 statement = Statement2.parse("INSERT INTO " + bracketedName(tableRef) + " (" + columnList.toString() + ") VALUES (" + valueList.toString() + ")");

      try
      {
        // Applies the SourceDatetimeStringFormat setting, or the default pattern shown, to the
        // statement's parameters before execution. Errors are logged and then rethrown.
        ItemCollector.applyDateFormat(statement, parameters, DriverSettings.GLOBAL.getNamedValue(DriverOption.SourceDatetimeStringFormat, "yyyy-MM-dd'T'HH:mm:ss.fffzzz"));

        ServiceRequest request = new ServiceRequest(statement, 1);

        RecordSource result = tableRef.source.execute(request, parameters, -100);
        result.close();
      } catch (Exception e) {
        this.connection.log(ApplicationException.messageOf(e), 3);
        throw e;
      }
    }
  }

  public void updateRows(String tableName, ConfigSource values, String keyColumn, String keyValue)
    throws Exception
  {
    updateRows(new SqlSource(tableName), values, keyColumn, keyValue);
  }

  public void updateRows(SqlSource table, ConfigSource values, String keyColumn, String keyValue)
    throws Exception
  {
    this.connection.log("Update data to BulkRows table:" + table.getFullName(), 3);

    BulkRowsManager.TableRef tableRef = resolveTable(table);

    ColumnDescriptor[] tableColumns = null;
    try
    {
      tableColumns = tableRef.source.fetchColumns(tableRef.table.getCatalog(), tableRef.table.getSchema(), tableRef.table.getTableName());
    }
    catch (Exception e)
    {
      throw e;
    }
    if ((tableColumns != null) && (tableColumns.length > 0))
    {
      StringBuilder assignments = new StringBuilder();

      ParameterList parameters = new ParameterList();
      // Each table column is compared with each supplied name through ConfigUtil.matches. The SET
      // clause uses the supplied name, not the table's spelling. With two matches the statement
      // reads "SET [a]= @0, [b]= @1".
      for (ColumnDescriptor column : tableColumns) {
        for (String columnName : values.getNames())
        {
          if (!ConfigUtil.matches(column.getName(), columnName))
            continue;
          if (assignments.length() > 0)
            assignments.append(", ");
          assignments.append("[" + columnName + "]");

          String parameterName = parameters.size() + "";
          assignments.append("= @" + parameterName);

          Object value = values.getValue(columnName);

          value = convertValue((String)value, column.getDataType(), 0);

          parameters.add(new QueryParameter(parameterName, column.getDataType(), value));
        }
      }

      // The key value is passed as a parameter of the statement.
      String keyParameterName = parameters.size() + "";
      // The key parameter is numbered after the SET parameters, so in the two-match example it
      // becomes @2 and the key column is quoted by escapeName.
      parameters.add(new QueryParameter(keyParameterName, 12, keyValue));
      Statement2 statement = Statement2.parse("UPDATE " + bracketedName(tableRef) + " SET " + assignments.toString() + " WHERE " + escapeName(tableRef, keyColumn) + " = @" + keyParameterName);

      try
      {
        ItemCollector.applyDateFormat(statement, parameters, DriverSettings.GLOBAL.getNamedValue(DriverOption.SourceDatetimeStringFormat, "yyyy-MM-dd'T'HH:mm:ss.fffzzz"));

        ServiceRequest request = new ServiceRequest(statement, 1);

        RecordSource result = tableRef.source.execute(request, parameters, 0);
        result.close();
      } catch (Exception e) {
        this.connection.log(ApplicationException.messageOf(e), 3);
        throw e;
      }
    } else {
      throw Messages.error("BulkRows", "Unable to retrieve columns for table [{0}].", new Object[] { tableRef.table.getFullName() });
    }
  }

  public void clearRows(String tableName)
    throws Exception
  {
    clearRows(new SqlSource(tableName));
  }

  public void clearRows(SqlSource table)
    throws Exception
  {
    this.connection.log("Clear data from BulkRows table:" + table.getFullName(), 3);

    BulkRowsManager.TableRef tableRef = resolveTable(table);
    // For a batch source only the in-memory rows are cleared, and nothing happens if the table is
    // not cached. On the SQL path a failed DELETE is logged and not rethrown.
    if ((tableRef.source instanceof BatchStatement))
    {
      BatchStatement batch = (BatchStatement)tableRef.source;
      ColumnNameIndex cachedTable = batch.findTable(tableRef.table);
      if (cachedTable != null) cachedTable.clearRows();
    } else {
      String sql = "DELETE FROM " + bracketedName(tableRef);
      try {
        ServiceRequest request = new ServiceRequest(Statement2.parse(sql), 1);
        RecordSource result = tableRef.source.execute(request, null, 0);
        result.close();
      } catch (Exception e) {
        this.connection.log(ApplicationException.messageOf(e), 3);
      }
    }
  }

  public void createTable(String tableName, ColumnDescriptor[] tableColumns)
    throws Exception
  {
    createTable(new SqlSource(tableName), tableColumns);
  }

  public void createTable(SqlSource table, ColumnDescriptor[] tableColumns)
    throws Exception
  {
    this.connection.log("Create BulkRows table:" + table.getFullName(), 3);
    BulkRowsManager.TableRef tableRef = resolveTable(table);

    // An existing table is left unchanged, even if its columns differ from tableColumns.
    if (!TableChecker.exists(tableRef.source, tableRef.table))
    {
      CreateTableStatement createStatement = new CreateTableStatement(null);
      createStatement.setTable(tableRef.table);
      CloneableList columnDefs = new CloneableList();
      for (ColumnDescriptor column : tableColumns) {
        ColumnDef columnDef = new ColumnDef();
        columnDef.name = column.getName();
        // Type, size and scale are stored as text: a column of size 2000 and scale 0 gets size
        // "2000" and scale "0". The SQL text itself comes from the default provider's toSql.
        columnDef.dataType = SqlTypes.nameOf(column.getDataType());
        columnDef.size = (column.getColumnSize() + "");
        columnDef.scale = (column.getScale() + "");
        columnDefs.add(columnDef);
      }
      createStatement.setColumns2(columnDefs);

      Statement2 statement = Statement2.parse(CryptoProviderFactory.createDefault().toSql(createStatement));
      try
      {
        ServiceRequest request = new ServiceRequest(statement, 1);
        RecordSource result = tableRef.source.execute(request, null, 0);
        result.close();
      } catch (Exception e) {
        this.connection.log(ApplicationException.messageOf(e), 3);
        throw e;
      }
    }
  }

  public void createResultsTable()
    throws Exception
  {
    this.connection.log("Create BulkRows Results table.", 3);

    // Includes any external columns from the global settings, since it uses getColumns.
    List resultColumns = getColumns();
    createTable(resultsTableName, (ColumnDescriptor[])resultColumns.toArray(new ColumnDescriptor[resultColumns.size()]));
  }

  /**
   * Builds a fresh list each call with the four fixed columns followed by extraColumns, and does
   * not touch the cached columns field. A null extraColumns yields just the four.
   */
  public ColumnDescriptor[] withResultColumns(ColumnDescriptor[] extraColumns)
    throws Exception
  {
    List resultColumns = new ArrayList();
    resultColumns.add(new ColumnDescriptor(0, null, null, resultInfoTable, successColumn, 16, 1, 1, 0, false, false, false, true, false, false, false, null, null, null));

    resultColumns.add(new ColumnDescriptor(1, null, null, resultInfoTable, errorStatusCodeColumn, 12, 10, 10, 0, false, false, false, true, false, false, false, null, null, null));

    resultColumns.add(new ColumnDescriptor(2, null, null, resultInfoTable, errorMessageColumn, 12, 2000, 2000, 0, false, false, false, true, false, false, false, null, null, null));

    resultColumns.add(new ColumnDescriptor(3, null, null, resultInfoTable, errorDescriptionColumn, 12, 2000, 2000, 0, false, false, false, true, false, false, false, null, null, null));
    if (extraColumns != null) {
      for (ColumnDescriptor column : extraColumns)
        resultColumns.add(column);
    }
    return (ColumnDescriptor[])resultColumns.toArray(new ColumnDescriptor[resultColumns.size()]);
  }

  public void createResultsTable(ColumnDescriptor[] extraColumns)
    throws Exception
  {
    ColumnDescriptor[] resultColumns = withResultColumns(extraColumns);
    // The external setting columns are not added here, unlike createResultsTable(), because
    // withResultColumns skips getColumns.
    createTable(resultInfoTable, resultColumns);
  }

  public boolean tableExists(String tableName)
    throws Exception
  {
    return tableExists(new SqlSource(tableName));
  }

  /**
   * True only when fetchColumns returns at least one column; an exception or an empty result
   * counts as not existing.
   */
  public boolean tableExists(SqlSource table)
    throws Exception
  {
    BulkRowsManager.TableRef tableRef = resolveTable(table);

    ColumnDescriptor[] tableColumns = null;
    try {
      tableColumns = tableRef.source.fetchColumns(tableRef.table.getCatalog(), tableRef.table.getSchema(), tableRef.table.getTableName());
    }
    catch (Exception e)
    {
      return false;
    }
    if ((tableColumns != null) && (tableColumns.length > 0)) {
      return true;
    }
    return false;
  }

  public void dropTable(String tableName)
    throws Exception
  {
    dropTable(new SqlSource(tableName));
  }

  public void dropTable(SqlSource table)
    throws Exception
  {
    this.connection.log("Drop BulkRows table:" + table.getFullName(), 3);
    BulkRowsManager.TableRef tableRef = resolveTable(table);
    // A batch source drops only its cached table, and a missing one is ignored. Other sources run
    // DROP TABLE, and a failure there is logged and rethrown.
    if ((tableRef.source instanceof BatchStatement)) {
      BatchStatement batch = (BatchStatement)tableRef.source;
      ColumnNameIndex cachedTable = batch.findTable(tableRef.table);
      if (cachedTable != null) {
        batch.removeTable(cachedTable);
      }
    }
    else {
      String sql = "DROP TABLE " + bracketedName(tableRef);
      RecordSource result = null;
      try {
        result = tableRef.source.execute(new ServiceRequest(Statement2.parse(sql), 1), null, 0);

        result.close();
      } catch (Exception e) {
        this.connection.log(ApplicationException.messageOf(e), 3);
        throw e;
      } finally {
        if (result != null)
          result.close();
      }
    }
  }

  public ColumnDescriptor[] getTableColumns(String catalog, String schema, String table)
    throws Exception
  {
    // The table name passes through resolveTable, so the "#CACHE" suffix and the choice of source
    // apply here too.
    BulkRowsManager.TableRef tableRef = resolveTable(new SqlSource(catalog, schema, table));
    return tableRef.source.fetchColumns(tableRef.table.getCatalog(), tableRef.table.getSchema(), tableRef.table.getTableName());
  }

  public void reset()
  {
  }

  /**
   * Returns null when the source is not a TableStore. A newly created table has no index map yet,
   * so the full column list from getColumns is added once, and a later call finds the map and adds
   * nothing. Any failure becomes a ConfigException.
   */
  public ColumnNameIndex openResultsTable() throws ConfigException
  {
    try {
      BulkRowsManager.TableRef tableRef = resolveTable(resultsTableName);
      if (!(tableRef.source instanceof TableStore)) {
        return null;
      }
      BatchStatement batch = (BatchStatement)tableRef.source;
      ColumnNameIndex resultsTable = batch.getOrCreateTable(resultsTableName, true);
      if (resultsTable.getIndexMap() == null) {
        List resultColumns = getColumns();
        int count = resultColumns.size();
        for (int j = 0; j < count; j++)
          resultsTable.addColumn((ColumnDescriptor)resultColumns.get(j));
      }
      return resultsTable;
    } catch (Exception e) {
      throw new ConfigException("", ConfigUtil.errorText(e), e);
    }
  }

  private BulkRowsManager.TableRef resolveTable(SqlSource table)
    throws Exception
  {
    String tableName = table.getTableName();
    // A "#CACHE" suffix on the table name selects the cache source.
    int hashIndex = tableName.lastIndexOf("#");
    Object source = null;
    if (hashIndex > -1) {
      String suffix = tableName.substring(hashIndex + 1);
      tableName = tableName.substring(0, hashIndex);
      if (ConfigUtil.equalsIgnoreCase(suffix, "CACHE")) {
        source = this.connection.getSessionManager().getCacheSession();
      }
    }
    // Also used when the cache session is null, so there is always a source to return.
    if (source == null) {
      source = this.connection.getMemoryDatabase();
    }
    SqlSource resolvedTable = new SqlSource(table.getCatalog(), table.getSchema(), tableName, tableName);

    String fullName = resolvedTable.getFullName();

    return new TableRef((DataProvider)source, resolvedTable, fullName);
  }

  private void writeRows(BulkRowsManager.TableRef tableRef, ConfigSource row)
    throws Exception
  {
    TableStore store = (TableStore)tableRef.source;
    ColumnNameIndex cachedTable = store.findTable(tableRef.table);
    if (cachedTable == null) {
      throw new ConfigException("", Messages.format("The table [{0}] does not exist.", new Object[] { tableRef.table.getTableName() }));
    }

    // New column names from the row are registered before the value vector is sized, so it is long
    // enough for every column. Columns the row lacks stay null. Indexed rows fetch each value by
    // its stored position and other rows by name.
    if (row.isIndexed()) {
      HashMap indexMap = row.getIndexMap();
      Object keysOrRow = indexMap.keySet().iterator();
      while (((Iterator)keysOrRow).hasNext()) {
        String columnName = (String)((Iterator)keysOrRow).next();
        cachedTable.addColumnName(columnName);
      }

      keysOrRow = new Vector(cachedTable.size());
      ((Vector)keysOrRow).setSize(cachedTable.size());

      for (Object key : indexMap.keySet()) {
        ((Vector)keysOrRow).set(cachedTable.getColumnIndex((String)key), row.getValueAt(((Integer)indexMap.get(key)).intValue()));
      }

      cachedTable.loadRows((Vector)keysOrRow);
    } else {
      String[] columnNames = row.getNames();
      int count = columnNames.length;
      for (int k = 0; k < count; k++) {
        cachedTable.addColumnName(columnNames[k]);
      }

      Vector rowValues = new Vector(cachedTable.size());
      rowValues.setSize(cachedTable.size());
      for (int k = 0; k < count; k++) {
        rowValues.set(cachedTable.getColumnIndex(columnNames[k]), row.getValue(columnNames[k]));
      }

      cachedTable.loadRows(rowValues);
    }
  }

  private static String escapeName(BulkRowsManager.TableRef tableRef, String name)
    throws Exception
  {
    // The TableRef argument is not read; the quoting comes from the default provider's quoter.
    return CryptoProviderFactory.createDefault().getQuoter().quote(name);
  }

  private static String bracketedName(BulkRowsManager.TableRef tableRef)
    throws Exception
  {
    // Quotes the resolved name with square brackets for the SQL statements above.
    return tableRef.table.getQuotedName('[', ']');
  }

  /**
   * Only type 16 is changed. "1", "y", "yes", "true" and "t" in any case give TRUE, any other text
   * such as "no" gives FALSE, and null stays null. Values of other types come back as the same
   * string. The scale argument is not used.
   */
  private Object convertValue(String value, int dataType, int scale)
    throws ConfigException
  {
    Object converted = value;
    switch (dataType) {
    case 16:
      if (value == null)
        break;
      boolean isTrue = false;
      if ((value.equals("1")) || 
        (value.equalsIgnoreCase("y")) || 
        (value.equalsIgnoreCase("yes")) || 
        (value.equalsIgnoreCase("true")) || 
        (value.equalsIgnoreCase("T"))) {
        isTrue = true;
      }
      converted = Boolean.valueOf(isTrue);
      break;
     }
    return converted;
  }

  /**
   * Holds the source and resolved table from resolveTable. The alias field holds the full name of
   * the resolved table.
   */
  private class TableRef
  {
    public final DataProvider source;
    public final SqlSource table;
    public final String alias;

    public TableRef(DataProvider source, SqlSource table, String alias)
    {
      this.source = source;
      this.table = table;
      this.alias = alias;
    }
  }
}
