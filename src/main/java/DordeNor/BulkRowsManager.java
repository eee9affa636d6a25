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

  public static SqlSource resultsTableName = new SqlSource("LastResultInfo");

  public List<ColumnDescriptor> columns;
  private Request2 connection;

  public BulkRowsManager(Request2 paramRequest2)
  {
    this.connection = paramRequest2;
  }

  public List<ColumnDescriptor> getColumns()
  {
    if (this.columns == null)
    {
      this.columns = new ArrayList();
      this.columns.add(new ColumnDescriptor(0, null, null, resultInfoTable, "Success", 16, 1, 1, 0, false, false, false, true, false, false, false, null, null, null));

      this.columns.add(new ColumnDescriptor(1, null, null, resultInfoTable, "ErrorStatusCode", 12, 10, 10, 0, false, false, false, true, false, false, false, null, null, null));

      this.columns.add(new ColumnDescriptor(2, null, null, resultInfoTable, "ErrorMessage", 12, 2000, 2000, 0, false, false, false, true, false, false, false, null, null, null));

      this.columns.add(new ColumnDescriptor(3, null, null, resultInfoTable, "ErrorDescription", 12, 2000, 2000, 0, false, false, false, true, false, false, false, null, null, null));

      {
        Object localObject = DriverSettings.GLOBAL.getNamedObject(DriverOption.ExternalBulkInfoColumns);
        if ((localObject instanceof ColumnDescriptor[]))
        {
          ColumnDescriptor[] arrayOfColumnDescriptor = (ColumnDescriptor[])localObject;
          for (int i = 0; i < arrayOfColumnDescriptor.length; i++)
            this.columns.add(arrayOfColumnDescriptor[i]);
        }
        else if ((localObject instanceof String[]))
        {
          String[] arrayOfString = (String[])localObject;
          for (int i = 0; i < arrayOfString.length; i++) {
            this.columns.add(new ColumnDescriptor(arrayOfString[i], 12, 255));
          }
        }
      }
    }
    return this.columns;
  }

  public DataProvider getTable(String paramString)
    throws Exception
  {
    return getTable(new SqlSource(paramString));
  }

  public DataProvider getTable(SqlSource paramSqlSource)
    throws Exception
  {
    BulkRowsManager.TableRef localTableRef = resolveTable(paramSqlSource);
    if (localTableRef != null) {
      return localTableRef.source;
    }
    return null;
  }

  public RecordSource queryRows(String paramString)
    throws Exception
  {
    return queryRows(new SqlSource(paramString));
  }

  public RecordSource queryRows(SqlSource paramSqlSource)
    throws Exception
  {
    this.connection.log("Query data from BulkRows table:" + paramSqlSource.getFullName(), 3);

    BulkRowsManager.TableRef localTableRef = resolveTable(paramSqlSource);
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append("SELECT * FROM ").append(bracketedName(localTableRef));
    ServiceRequest localServiceRequest = new ServiceRequest(Statement2.parse(localStringBuilder.toString()), 1);
    return localTableRef.source.execute(localServiceRequest, null, 0);
  }

  public ConfigSource[] readRows(String paramString)
    throws Exception
  {
    return readRows(new SqlSource(paramString));
  }

  public ConfigSource[] readRows(SqlSource paramSqlSource)
    throws Exception
  {
    BulkRowsManager.TableRef localTableRef = resolveTable(paramSqlSource);
    if ((DriverSettings.GLOBAL.getNamedFlag(DriverOption.UseVectorItemsInBatch, false)) && ((localTableRef.source instanceof BatchStatement)))
    {
      this.connection.log("Query data from BulkRows table:" + paramSqlSource.getFullName(), 3);
      return ((BatchStatement)localTableRef.source).getRowsForTable(localTableRef.table);
    }
    RecordSource localRecordSource = queryRows(paramSqlSource);
    try {
      ArrayList localArrayList = new ArrayList();

      ColumnDescriptor[] arrayOfColumnDescriptor = localRecordSource.getColumns();
      while (localRecordSource.next())
      {
        ConfigSource localConfigSource = RowSetFactory.createRowSet();

        for (int i = 0; i < arrayOfColumnDescriptor.length; i++)
        {
          String str = arrayOfColumnDescriptor[i].getName();
          try
          {
            Object localObject = localRecordSource.getValue(i, 12);
            if (null == localObject)
              localConfigSource.put("null:" + str, "");
            else
              localConfigSource.setValue(str, (String)localObject);
          } catch (EngineException localValueConversionException) {
          }
        }
        localArrayList.add(localConfigSource);
      }
      return (ConfigSource[])localArrayList.toArray(new ConfigSource[localArrayList.size()]);
    } finally {
      if (localRecordSource != null)
        localRecordSource.close();
    }
  }

  public RowReader openReader(SqlSource paramSqlSource)
    throws Exception
  {
    BulkRowsManager.TableRef localTableRef = resolveTable(paramSqlSource);
    if ((localTableRef.source instanceof BatchStatement))
    {
      this.connection.log("Query data from BulkRows table:" + paramSqlSource.getFullName(), 3);

      BatchStatement localBatchStatement = (BatchStatement)localTableRef.source;
      return new TableRowReader(localBatchStatement.getOrCreateTable(localTableRef.table, false));
    }

    RecordSource localRecordSource = queryRows(paramSqlSource);
    return new RecordSourceRowReader(localRecordSource);
  }

  public void replaceRows(SqlSource paramSqlSource, Vector paramVector)
    throws Exception
  {
    BulkRowsManager.TableRef localTableRef = resolveTable(paramSqlSource);
    if ((localTableRef.source instanceof TableStore))
    {
      TableStore localTableStore = (TableStore)localTableRef.source;
      ColumnNameIndex localColumnNameIndex = localTableStore.findTable(localTableRef.table);
      if (localColumnNameIndex == null) {
        throw new ConfigException("", Messages.format("The table [{0}] does not exist.", new Object[] { paramSqlSource.getTableName() }));
      }
      localColumnNameIndex.loadRows(paramVector);
    } else {
      throw new ConfigException("", Messages.format("Feature is not supported."));
    }
  }

  public void insertRow(String paramString, ConfigSource paramConfigSource)
    throws Exception
  {
    insertRow(new SqlSource(paramString), paramConfigSource);
  }

  public void insertRow(SqlSource paramSqlSource, ConfigSource paramConfigSource)
    throws Exception
  {
    this.connection.log("Insert data to BulkRows table:" + paramSqlSource.getFullName(), 3);

    BulkRowsManager.TableRef localTableRef = resolveTable(paramSqlSource);
    if ((localTableRef.source instanceof BatchStatement)) {
      writeRows(localTableRef, paramConfigSource);
    } else {
      ColumnDescriptor[] arrayOfColumnDescriptor;
      try {
        arrayOfColumnDescriptor = localTableRef.source.fetchColumns(localTableRef.table.getCatalog(), localTableRef.table.getSchema(), localTableRef.table.getTableName());
      }
      catch (Exception localException1)
      {
        throw new ConfigException("", ApplicationException.messageOf(localException1), localException1);
      }
      if ((arrayOfColumnDescriptor == null) || (arrayOfColumnDescriptor.length <= 0)) {
        throw Messages.error("", "Unable to retrieve columns for table [{0}].", new Object[] { localTableRef.table.getFullName() });
      }

      StringBuilder localStringBuilder1 = new StringBuilder();
      StringBuilder localStringBuilder2 = new StringBuilder();

      ParameterList localParameterList = new ParameterList();
      for (ColumnDescriptor localColumnDescriptor : arrayOfColumnDescriptor)
      {
        if (localStringBuilder1.length() > 0)
        {
          localStringBuilder1.append(", ");
          localStringBuilder2.append(", ");
        }

        String str1 = localColumnDescriptor.getName();
        localStringBuilder1.append("[" + str1 + "]");

        String str2 = localParameterList.size() + "";
        localStringBuilder2.append("@" + str2);

        int m = localColumnDescriptor.getDataType();
        Object localObject = paramConfigSource.getValue(str1);

        localObject = convertValue((String)localObject, m, 0);

        localParameterList.add(new QueryParameter(str2, localColumnDescriptor.getDataType(), localObject));
      }
      Statement2 localStatement2 = Statement2.parse("INSERT INTO " + bracketedName(localTableRef) + " (" + localStringBuilder1.toString() + ") VALUES (" + localStringBuilder2.toString() + ")");

      try
      {
        ItemCollector.applyDateFormat(localStatement2, localParameterList, DriverSettings.GLOBAL.getNamedValue(DriverOption.SourceDatetimeStringFormat, "yyyy-MM-dd'T'HH:mm:ss.fffzzz"));

        ServiceRequest localServiceRequest = new ServiceRequest(localStatement2, 1);

        RecordSource localRecordSource1 = localTableRef.source.execute(localServiceRequest, localParameterList, -100);
        localRecordSource1.close();
      } catch (Exception localException2) {
        this.connection.log(ApplicationException.messageOf(localException2), 3);
        throw localException2;
      }
    }
  }

  public void updateRows(String paramString1, ConfigSource paramConfigSource, String paramString2, String paramString3)
    throws Exception
  {
    updateRows(new SqlSource(paramString1), paramConfigSource, paramString2, paramString3);
  }

  public void updateRows(SqlSource paramSqlSource, ConfigSource paramConfigSource, String paramString1, String paramString2)
    throws Exception
  {
    this.connection.log("Update data to BulkRows table:" + paramSqlSource.getFullName(), 3);

    BulkRowsManager.TableRef localTableRef = resolveTable(paramSqlSource);

    ColumnDescriptor[] arrayOfColumnDescriptor = null;
    try
    {
      arrayOfColumnDescriptor = localTableRef.source.fetchColumns(localTableRef.table.getCatalog(), localTableRef.table.getSchema(), localTableRef.table.getTableName());
    }
    catch (Exception localException1)
    {
      throw localException1;
    }
    if ((arrayOfColumnDescriptor != null) && (arrayOfColumnDescriptor.length > 0))
    {
      StringBuilder localStringBuilder = new StringBuilder();

      ParameterList localParameterList = new ParameterList();
      for (ColumnDescriptor localColumnDescriptor : arrayOfColumnDescriptor) {
        for (String str1 : paramConfigSource.getNames())
        {
          if (!ConfigUtil.matches(localColumnDescriptor.getName(), str1))
            continue;
          if (localStringBuilder.length() > 0)
            localStringBuilder.append(", ");
          localStringBuilder.append("[" + str1 + "]");

          String str2 = localParameterList.size() + "";
          localStringBuilder.append("= @" + str2);

          Object localObject = paramConfigSource.getValue(str1);

          localObject = convertValue((String)localObject, localColumnDescriptor.getDataType(), 0);

          localParameterList.add(new QueryParameter(str2, localColumnDescriptor.getDataType(), localObject));
        }
      }

      // The key value is passed as a parameter of the statement.
      String str3 = localParameterList.size() + "";
      localParameterList.add(new QueryParameter(str3, 12, paramString2));
      Statement2 localStatement2 = Statement2.parse("UPDATE " + bracketedName(localTableRef) + " SET " + localStringBuilder.toString() + " WHERE " + escapeName(localTableRef, paramString1) + " = @" + str3);

      try
      {
        ItemCollector.applyDateFormat(localStatement2, localParameterList, DriverSettings.GLOBAL.getNamedValue(DriverOption.SourceDatetimeStringFormat, "yyyy-MM-dd'T'HH:mm:ss.fffzzz"));

        ServiceRequest localServiceRequest = new ServiceRequest(localStatement2, 1);

        RecordSource localRecordSource1 = localTableRef.source.execute(localServiceRequest, localParameterList, 0);
        localRecordSource1.close();
      } catch (Exception localException2) {
        this.connection.log(ApplicationException.messageOf(localException2), 3);
        throw localException2;
      }
    } else {
      throw Messages.error("BulkRows", "Unable to retrieve columns for table [{0}].", new Object[] { localTableRef.table.getFullName() });
    }
  }

  public void clearRows(String paramString)
    throws Exception
  {
    clearRows(new SqlSource(paramString));
  }

  public void clearRows(SqlSource paramSqlSource)
    throws Exception
  {
    this.connection.log("Clear data from BulkRows table:" + paramSqlSource.getFullName(), 3);

    BulkRowsManager.TableRef localTableRef = resolveTable(paramSqlSource);
    if ((localTableRef.source instanceof BatchStatement))
    {
      BatchStatement localBatchStatement = (BatchStatement)localTableRef.source;
      ColumnNameIndex localColumnNameIndex = localBatchStatement.findTable(localTableRef.table);
      if (localColumnNameIndex != null) localColumnNameIndex.clearRows();
    } else {
      String str = "DELETE FROM " + bracketedName(localTableRef);
      try {
        ServiceRequest localServiceRequest = new ServiceRequest(Statement2.parse(str), 1);
        RecordSource localRecordSource = localTableRef.source.execute(localServiceRequest, null, 0);
        localRecordSource.close();
      } catch (Exception localException) {
        this.connection.log(ApplicationException.messageOf(localException), 3);
      }
    }
  }

  public void createTable(String paramString, ColumnDescriptor[] paramArrayOfColumnDescriptor)
    throws Exception
  {
    createTable(new SqlSource(paramString), paramArrayOfColumnDescriptor);
  }

  public void createTable(SqlSource paramSqlSource, ColumnDescriptor[] paramArrayOfColumnDescriptor)
    throws Exception
  {
    this.connection.log("Create BulkRows table:" + paramSqlSource.getFullName(), 3);
    BulkRowsManager.TableRef localTableRef = resolveTable(paramSqlSource);

    if (!TableChecker.exists(localTableRef.source, localTableRef.table))
    {
      CreateTableStatement localCreateTableStatement = new CreateTableStatement(null);
      localCreateTableStatement.setTable(localTableRef.table);
      CloneableList localCloneableList = new CloneableList();
      for (ColumnDescriptor localColumnDescriptor : paramArrayOfColumnDescriptor) {
        ColumnDef localColumnDef = new ColumnDef();
        localColumnDef.name = localColumnDescriptor.getName();
        localColumnDef.dataType = SqlTypes.nameOf(localColumnDescriptor.getDataType());
        localColumnDef.size = (localColumnDescriptor.getColumnSize() + "");
        localColumnDef.scale = (localColumnDescriptor.getScale() + "");
        localCloneableList.add(localColumnDef);
      }
      localCreateTableStatement.setColumns2(localCloneableList);

      Statement2 localStatement2 = Statement2.parse(CryptoProviderFactory.createDefault().toSql(localCreateTableStatement));
      try
      {
        ServiceRequest localServiceRequest = new ServiceRequest(localStatement2, 1);
        RecordSource localRecordSource = localTableRef.source.execute(localServiceRequest, null, 0);
        localRecordSource.close();
      } catch (Exception localException) {
        this.connection.log(ApplicationException.messageOf(localException), 3);
        throw localException;
      }
    }
  }

  public void createResultsTable()
    throws Exception
  {
    this.connection.log("Create BulkRows Results table.", 3);

    List localList = getColumns();
    createTable(resultsTableName, (ColumnDescriptor[])localList.toArray(new ColumnDescriptor[localList.size()]));
  }

  public ColumnDescriptor[] withResultColumns(ColumnDescriptor[] paramArrayOfColumnDescriptor)
    throws Exception
  {
    List localList = new ArrayList();
    localList.add(new ColumnDescriptor(0, null, null, resultInfoTable, "Success", 16, 1, 1, 0, false, false, false, true, false, false, false, null, null, null));

    localList.add(new ColumnDescriptor(1, null, null, resultInfoTable, "ErrorStatusCode", 12, 10, 10, 0, false, false, false, true, false, false, false, null, null, null));

    localList.add(new ColumnDescriptor(2, null, null, resultInfoTable, "ErrorMessage", 12, 2000, 2000, 0, false, false, false, true, false, false, false, null, null, null));

    localList.add(new ColumnDescriptor(3, null, null, resultInfoTable, "ErrorDescription", 12, 2000, 2000, 0, false, false, false, true, false, false, false, null, null, null));
    if (paramArrayOfColumnDescriptor != null) {
      for (ColumnDescriptor localColumnDescriptor : paramArrayOfColumnDescriptor)
        localList.add(localColumnDescriptor);
    }
    return (ColumnDescriptor[])localList.toArray(new ColumnDescriptor[localList.size()]);
  }

  public void createResultsTable(ColumnDescriptor[] paramArrayOfColumnDescriptor)
    throws Exception
  {
    ColumnDescriptor[] arrayOfColumnDescriptor = withResultColumns(paramArrayOfColumnDescriptor);
    createTable("LastResultInfo", arrayOfColumnDescriptor);
  }

  public boolean tableExists(String paramString)
    throws Exception
  {
    return tableExists(new SqlSource(paramString));
  }

  public boolean tableExists(SqlSource paramSqlSource)
    throws Exception
  {
    BulkRowsManager.TableRef localTableRef = resolveTable(paramSqlSource);

    ColumnDescriptor[] arrayOfColumnDescriptor = null;
    try {
      arrayOfColumnDescriptor = localTableRef.source.fetchColumns(localTableRef.table.getCatalog(), localTableRef.table.getSchema(), localTableRef.table.getTableName());
    }
    catch (Exception localException)
    {
      return false;
    }
    if ((arrayOfColumnDescriptor != null) && (arrayOfColumnDescriptor.length > 0)) {
      return true;
    }
    return false;
  }

  public void dropTable(String paramString)
    throws Exception
  {
    dropTable(new SqlSource(paramString));
  }

  public void dropTable(SqlSource paramSqlSource)
    throws Exception
  {
    this.connection.log("Drop BulkRows table:" + paramSqlSource.getFullName(), 3);
    BulkRowsManager.TableRef localTableRef = resolveTable(paramSqlSource);
    if ((localTableRef.source instanceof BatchStatement)) {
      BatchStatement localBatchStatement = (BatchStatement)localTableRef.source;
      ColumnNameIndex localColumnNameIndex = localBatchStatement.findTable(localTableRef.table);
      if (localColumnNameIndex != null) {
        localBatchStatement.removeTable(localColumnNameIndex);
      }
    }
    else {
      String str = "DROP TABLE " + bracketedName(localTableRef);
      RecordSource localRecordSource = null;
      try {
        localRecordSource = localTableRef.source.execute(new ServiceRequest(Statement2.parse(str), 1), null, 0);

        localRecordSource.close();
      } catch (Exception localException) {
        this.connection.log(ApplicationException.messageOf(localException), 3);
        throw localException;
      } finally {
        if (localRecordSource != null)
          localRecordSource.close();
      }
    }
  }

  public ColumnDescriptor[] getTableColumns(String paramString1, String paramString2, String paramString3)
    throws Exception
  {
    BulkRowsManager.TableRef localTableRef = resolveTable(new SqlSource(paramString1, paramString2, paramString3));
    return localTableRef.source.fetchColumns(localTableRef.table.getCatalog(), localTableRef.table.getSchema(), localTableRef.table.getTableName());
  }

  public void reset()
  {
  }

  public ColumnNameIndex openResultsTable() throws ConfigException
  {
    try {
      BulkRowsManager.TableRef localTableRef = resolveTable(resultsTableName);
      if (!(localTableRef.source instanceof TableStore)) {
        return null;
      }
      BatchStatement localBatchStatement = (BatchStatement)localTableRef.source;
      ColumnNameIndex localColumnNameIndex = localBatchStatement.getOrCreateTable(resultsTableName, true);
      if (localColumnNameIndex.getIndexMap() == null) {
        List localList = getColumns();
        int i = localList.size();
        for (int j = 0; j < i; j++)
          localColumnNameIndex.addColumn((ColumnDescriptor)localList.get(j));
      }
      return localColumnNameIndex;
    } catch (Exception localException) {
      throw new ConfigException("", ConfigUtil.errorText(localException), localException);
    }
  }

  private BulkRowsManager.TableRef resolveTable(SqlSource paramSqlSource)
    throws Exception
  {
    String str1 = paramSqlSource.getTableName();
    // A "#CACHE" suffix on the table name selects the cache source.
    int i = str1.lastIndexOf("#");
    Object localObject = null;
    if (i > -1) {
      String str2 = str1.substring(i + 1);
      str1 = str1.substring(0, i);
      if (ConfigUtil.equalsIgnoreCase(str2, "CACHE")) {
        localObject = this.connection.getSessionManager().getCacheSession();
      }
    }
    if (localObject == null) {
      localObject = this.connection.getMemoryDatabase();
    }
    SqlSource localSqlSource = new SqlSource(paramSqlSource.getCatalog(), paramSqlSource.getSchema(), str1, str1);

    String str2 = localSqlSource.getFullName();

    return new TableRef((DataProvider)localObject, localSqlSource, str2);
  }

  private void writeRows(BulkRowsManager.TableRef paramTableRef, ConfigSource paramConfigSource)
    throws Exception
  {
    TableStore localTableStore = (TableStore)paramTableRef.source;
    ColumnNameIndex localColumnNameIndex = localTableStore.findTable(paramTableRef.table);
    if (localColumnNameIndex == null) {
      throw new ConfigException("", Messages.format("The table [{0}] does not exist.", new Object[] { paramTableRef.table.getTableName() }));
    }

    if (paramConfigSource.isIndexed()) {
      HashMap localHashMap = paramConfigSource.getIndexMap();
      Object localObject = localHashMap.keySet().iterator();
      while (((Iterator)localObject).hasNext()) {
        String str = (String)((Iterator)localObject).next();
        localColumnNameIndex.addColumnName(str);
      }

      localObject = new Vector(localColumnNameIndex.size());
      ((Vector)localObject).setSize(localColumnNameIndex.size());

      for (Object localKey : localHashMap.keySet()) {
        ((Vector)localObject).set(localColumnNameIndex.getColumnIndex((String)localKey), paramConfigSource.getValueAt(((Integer)localHashMap.get(localKey)).intValue()));
      }

      localColumnNameIndex.loadRows((Vector)localObject);
    } else {
      String[] arrayOfString = paramConfigSource.getNames();
      int i = arrayOfString.length;
      for (int k = 0; k < i; k++) {
        localColumnNameIndex.addColumnName(arrayOfString[k]);
      }

      Vector localVector = new Vector(localColumnNameIndex.size());
      localVector.setSize(localColumnNameIndex.size());
      for (int k = 0; k < i; k++) {
        localVector.set(localColumnNameIndex.getColumnIndex(arrayOfString[k]), paramConfigSource.getValue(arrayOfString[k]));
      }

      localColumnNameIndex.loadRows(localVector);
    }
  }

  private static String escapeName(BulkRowsManager.TableRef paramTableRef, String paramString)
    throws Exception
  {
    return CryptoProviderFactory.createDefault().getQuoter().quote(paramString);
  }

  private static String bracketedName(BulkRowsManager.TableRef paramTableRef)
    throws Exception
  {
    return paramTableRef.table.getQuotedName('[', ']');
  }

  private Object convertValue(String paramString, int paramInt1, int paramInt2)
    throws ConfigException
  {
    Object localObject = paramString;
    switch (paramInt1) {
    case 16:
      if (paramString == null)
        break;
      boolean bool = false;
      if ((paramString.equals("1")) || 
        (paramString.equalsIgnoreCase("y")) || 
        (paramString.equalsIgnoreCase("yes")) || 
        (paramString.equalsIgnoreCase("true")) || 
        (paramString.equalsIgnoreCase("T"))) {
        bool = true;
      }
      localObject = Boolean.valueOf(bool);
      break;
     }
    return localObject;
  }

  private class TableRef
  {
    public final DataProvider source;
    public final SqlSource table;
    public final String alias;

    public TableRef(DataProvider paramDataProvider, SqlSource paramSqlSource, String paramString)
    {
      this.source = paramDataProvider;
      this.table = paramSqlSource;
      this.alias = paramString;
    }
  }
}
