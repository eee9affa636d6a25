/*
 * Database session for a driver that exposes its metadata as SQL system tables. initializeSession
 * runs the base setup, then reads transaction support, SQL capability flags and key property names
 * from sys_sqlinfo. adjustCapabilities later uses those flags to turn off backup modes, column
 * type changes and transactions on a copy of the write options. Catalogs, schemas and tables come
 * from queries on system tables; columns come from JDBC metadata and are mapped by
 * createColumnMetadata. The temp-table methods, prepareUpsert and setUpsertParameters cover bulk
 * writes: copy a source table's columns into a temp table, merge it back, and write rows through
 * positional UPSERT parameters.
 */
package DordeNor;

import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class CDataSqlEngine
  extends DatabaseSession
  implements RowTransferAction
{
  /**
   * Matched against the NAME column of SYS_SQLINFO rows in loadCapabilities.
   */
  private final static String SUPPORT_TRANSACTION_KEY = "support_transaction";
  private final static String SQL_CAP_KEY = "sql_cap";
  
  public CDataSqlEngine(Connection3 dts)
  {
    super(dts);
  }

  @Override
  protected void initializeSession(boolean reset) throws Exception
  {
    // The base setup runs first because both loaders below send queries through this session.
    super.initializeSession(reset);
    capabilities = loadCapabilities(getCapabilities());
    keyProperties = loadKeyProperties(getMetadataSource());
  }
  
  @Override
  public CatalogInfo[] getCatalogs() throws Exception {
    ensureOpen();
    return toCatalogs( runQuery( "SELECT CatalogName as TABLE_CAT FROM sys_catalogs", null) );
  }

  @Override
  public NameValueSet[] getSchemas(String catalog) throws Exception {
    ensureOpen();
    // Every schema row is fetched; the catalog argument is passed to toNameValueSets, not used in
    // the SQL.
    return toNameValueSets( runQuery( "SELECT SchemaName as TABLE_SCHEM, CatalogName as TABLE_CAT FROM sys_schemas", null ), catalog);
  }

  @Override
  public ColumnDescriptor[] getColumns3(String catalog, String schema, String table) throws Exception
  {
    ensureOpen();
    logMessage(StringUtil.format("Invoking getColumns({0}, {1}, {2})", new String[] { catalog, schema, table }), 5);
    // A null column name pattern in JDBC getColumns returns all columns of the matching table.
    ResultSetReader rs = new ResultSetReader(jdbcConnection.getMetaData().getColumns(catalog, schema, table, null));
    return readColumns(rs, new ArrayList(), catalog, schema, table);
  }

  @Override
  protected TableInfo[] getTables2(String catalog, String schema, boolean tablesOnly) throws Exception
  {
	logMessage(StringUtil.format("Invoking getTables({0}, {1}, {2})", new String[] { catalog, schema, tablesOnly + ""}), 5);
    StringBuilder sql = new StringBuilder();
    RecordSource reader = null;
   
	StringBuilder where = new StringBuilder();
	// Quotes are doubled before the values are inlined; catalog A'B and schema S give " WHERE
	// CatalogName='A''B' AND SchemaName='S'".
	if (!StringUtil.isEmpty(catalog)) {
		where.append(" WHERE CatalogName='").append(catalog.replace("'", "''")).append("'");
	}
	if (!StringUtil.isEmpty(schema)) {
		if (where.length() > 0) where.append(" AND ");
		else where.append(" WHERE ");
		where.append("SchemaName='").append(schema.replace("'", "''")).append("'");
	}
	// When tablesOnly is false, the rows come from sys_views instead of sys_tables.
	if (tablesOnly)
      sql.append("SELECT * FROM sys_tables").append(where);
    else
      sql.append("SELECT * FROM sys_views").append(where);
    
    try {
      // The reader is closed in the finally block whether reading succeeds or throws.
      reader = execute(new ServiceRequest(new Statement2(sql.toString(), null, StatementType.SELECT), 1), new ParameterList(), 0);
      TableInfo[] tables = readTables( reader );
      logMessage("Success getTables. tableCount:" + tables.length, 5);
      return tables;
    } finally {
      if (reader != null)
        reader.close();
    }
    
  }
  
  @Override
  protected String getProviderName() {
	// A non-empty "providername" setting replaces the default name used in logs and error
	// messages.
	if ( settings != null ) {
		String providerName = settings.getValue("providername");
		if ( !StringUtil.isEmpty(providerName))
			return providerName;
	}
    return "CDataDriver";
  }

  @Override
  protected String getConnectionUrl(HashMap<String, String> properties)
    throws Exception
  {
    return null;
  }

  @Override
  protected ProviderInfo openSession(String driverName, String connectionUrl, HashMap<String, String> properties)
    throws Exception
  {
    // The connection URL and properties are not used; the provider is resolved from the driver
    // name alone.
    return ProviderInfo.forDriver(driverName);
  }

  @Override
  protected ColumnDescriptor createColumnMetadata(ResultSetReader resultsetreader, List<String> existingColumns, String catalog, String schema, String table)
    throws Exception
  {
    // When TABLE_CAT, TABLE_SCHEM or TABLE_NAME is absent, the requested catalog, schema or table
    // argument is used.
    String tableCat = resultsetreader.getStringOrDefault("TABLE_CAT", catalog);
    String tableSchema = resultsetreader.getStringOrDefault("TABLE_SCHEM", schema);
    String tableName = resultsetreader.getStringOrDefault("TABLE_NAME", table);
    String fieldName = resultsetreader.getString("COLUMN_NAME");
    // A missing DATA_TYPE falls back to -99 before conversion; a missing COLUMN_SIZE becomes 2000.
    int systemDataType = convertDataType(resultsetreader.getIntOrDefault("DATA_TYPE", -99));
    int fieldLength = resultsetreader.getIntOrDefault("COLUMN_SIZE", 2000);
    int sqlDataType = resultsetreader.getIntOrDefault("DATA_TYPE", -99);
    String searchable = getTypeName(sqlDataType,"");

    // The property list holds flat name/value pairs: SystemDataType with the name of the converted
    // type, and isSearchable with the type name of the raw JDBC type.
    List<String> properties = new ArrayList<String>();
    properties.add("SystemDataType");
    properties.add( getTypeNameOf(systemDataType));
    
    properties.add("isSearchable");
    properties.add(searchable);


    return new ColumnDescriptor( resultsetreader.getInt("ORDINAL_POSITION"),
                              tableCat,
                              tableSchema,
                              tableName,
                              fieldName,
                              systemDataType,  
                              0,
                              fieldLength, 
                              SizeCalculator.sizes(systemDataType, String.valueOf(fieldLength), null)[1],  
                              resultsetreader.getInt("DECIMAL_DIGITS"),
                              resultsetreader.getBoolean("IS_GENERATEDCOLUMN"),
                              true,
                              false,
                              StringUtil.toBoolean(resultsetreader.getString("IS_NULLABLE"), true),
                              resultsetreader.getBoolean("ISREADONLY"),
                              resultsetreader.getBoolean("ISKEY"),
                              StringUtil.toBoolean(resultsetreader.getString("IS_AUTOINCREMENT"), false),
                              resultsetreader.getString("REMARKS"),
                              null,  
                              properties
                            );
  }

  @Override
  protected String getCatalogName(ResultSetReader resultsetreader)
    throws Exception
  {
    return resultsetreader.getString("TABLE_CAT");
  }

  @Override
  protected Object convertValue(Object o, int type, int scale)
    throws Exception
  {
    // Only TextPattern values are converted, to timestamps; every other value is returned as is,
    // whatever the type and scale.
    if(o instanceof TextPattern)
      o = ((TextPattern)o).toTimestamp();
    return o;
  }

  @Override
  public BatchResult adjustCapabilities(RecordSource reader, SqlSource src, WriteOptions writeoption)
    throws Exception
  {
    // Changes are made on a clone, so the caller's options stay as they were; the clone is what
    // the base class receives.
    WriteOptions adjustedOptions = writeoption.clone();
    if(adjustedOptions.hasActionFlag(1))
    {
      if(adjustedOptions.allowsSchemaChange(1) && adjustedOptions.backupMode != 0 && !supportsCapability(6))
      {
        adjustedOptions.backupMode = 0;
        log(2, "", "The 'RENAME BACKUP MANAGER' is disabled, because it requires drop table and rename table capabilities.", new String[0]);
      }
      if(adjustedOptions.allowsSchemaChange(32))
      {
        // -33 is the bitwise complement of 32, so this clears only bit 32; for example, options 44
        // become 12.
        adjustedOptions.options &= -33;
        log(2, "", "The column data type alteration is disabled.", new String[0]);
      }
    }
    if(adjustedOptions.action > 1)
    {
      if(adjustedOptions.hasActionFlag(2) && adjustedOptions.hasReplaceFlag(1) && adjustedOptions.backupMode != 0 && !supportsCapability(7))
      {
        adjustedOptions.backupMode = 0;
        log(2, "", "The 'ROWS BACKUP MANAGER' is disabled, because it requires create table, drop table and rename table capabilities.", new String[0]);
      }
      // The caller's transaction choice is kept only if SYS_SQLINFO reported support_transaction
      // as YES; otherwise transactions are turned off.
      if(getCapabilities().supportsTransactions)
        adjustedOptions.useTransaction = writeoption.useTransaction;
      else
        adjustedOptions.useTransaction = false;
    }
    return super.adjustCapabilities(reader, src, adjustedOptions);
  }

  @Override
  public SqlSource createTempTable(SqlSource src, SqlSource dst, boolean fsyncmode)
    throws Exception
  {
    // The temp table takes the quoted catalog, schema and name of dst.
    SqlSource tmpTabSrc = new SqlSource(quote(dst.getCatalog()), quote(dst.getSchema()), quote(dst.getName()));
    if(fsyncmode)
    {
      // In fsync mode an existing temp table is dropped first; a failed drop is only logged, and
      // creation is still attempted.
      String tmpTab = tmpTabSrc.getQualifiedName();
      String delTab = StringUtil.format("DROP TABLE IF EXISTS {0}", tmpTab);
      Statement2 statement = new Statement2(delTab, null, StatementType.UNKNOWN);
      try
      {
        executeUpdate(new ServiceRequest(statement, 1), null, 0);
      }
      catch(Exception exception)
      {
        log(2, "Unable to drop the temp table[{0}], error: {1}", new String[] {
            tmpTab, StringUtil.getErrorMessage(exception)
        });
      }
    }
    try
    {
      if(src == null || StringUtil.isEmpty(src.getName()) || tmpTabSrc == null || StringUtil.isEmpty(tmpTabSrc.getName()))
        throw new Exception("Lack of the original table name or temp table name.");
      // The temp table is created with the source table's columns; an empty column list is treated
      // as an error.
      ColumnDescriptor columns[] = getColumns3(src.getCatalog(), src.getSchema(), src.getName());
      if(columns == null || columns.length < 1)
        throw new Exception("Lack of the column information.");
      ColumnLookup.createTable(this, tmpTabSrc, columns);
      return tmpTabSrc;
    }
    catch(Exception createError)
    {
      String value = "Failed to create the temp table '{0}'. Error message: [{1}].";
      // Any failure, including the missing-name checks, is rethrown with the provider name and the
      // temp table's qualified name.
      throw Messages.createException(getProviderName(), value, new Object[] {
          tmpTabSrc == null ? "" : tmpTabSrc.getQualifiedName(), StringUtil.getErrorMessage(createError)
      });
    }
  }

  @Override
  public void mergeTempTable(SqlSource src, SqlSource dst)
    throws Exception
  {
    if(src == null || StringUtil.isEmpty(src.getName()) || dst == null || StringUtil.isEmpty(dst.getName()))
      throw Messages.createException(getProviderName(), "Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].", new Object[] {
          "UNKNOWN", "UNKNOWN", "Both the source table name and the temp table name are required."
      });
    ColumnDescriptor columns[] = null;
    Exception exception = null;
    SqlSource tmpTabSrc = new SqlSource(quote(dst.getCatalog()), quote(dst.getSchema()), quote(dst.getName()));
    try
    {
      // A schema error is held here, so the finally block can report it through the same message
      // format as an empty column list.
      columns = getColumns3(src.getCatalog(), src.getSchema(), src.getName());
    }
    catch(Exception schemaError)
    {
      exception = schemaError;
    }
    finally
    {
      // Throwing from finally ends the method whenever no columns were read; the message uses the
      // caught error if there was one.
      if(columns == null || columns.length == 0)
        throw Messages.createException(getProviderName(), "Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].", new Object[] {
            src.getQualifiedName(), qualifiedName(tmpTabSrc), exception == null ? "Failed to retrieve the source table schema" : StringUtil.getErrorMessage(exception)
        });
    }
    try
    {
      ColumnLookup.mergeInto(this, src, columns, tmpTabSrc);
    }
    catch(Exception mergeError)
    {
      throw Messages.createException(getProviderName(), "Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].", new Object[] {
          src.getQualifiedName(), qualifiedName(tmpTabSrc), StringUtil.getErrorMessage(mergeError)
      });
    }
  }

  @Override
  public PreparedStatement prepareUpsert(SqlSource src, ColumnDescriptor rsmd[])
    throws Exception
  {
    CryptoProviderFactory sqldialect = dialect;
    StringBuilder columnList = new StringBuilder();
    StringBuilder valueList = new StringBuilder();
    for(int i = 0; i < rsmd.length; i++)
    {
      ColumnDescriptor columndescriptor = rsmd[i];
      if(columnList.length() > 0)
      {
        columnList.append(",");
        valueList.append(",");
      }
      columnList.append(sqldialect.quote(columndescriptor.getName()));
      // Placeholders are numbered from 1 in column order, and setUpsertParameters binds index i+1
      // to args[i] in the same order.
      valueList.append((new ExpressionWrapper("@p" + (i + 1))).toSql(sqldialect));
    }

    String tableName = qualifiedName(src);
    
    String query = "UPSERT INTO " + tableName + " (" + columnList.toString()+ ")" + " VALUES (" + valueList.toString() + ")";
    return jdbcConnection.prepareStatement(query);
  }

  @Override
  public void setUpsertParameters(PreparedStatement preparedstatement, ColumnDescriptor rsmd[], Object args[])
    throws Exception
  {
	// args must hold at least rsmd.length values, in the same column order used by prepareUpsert.
	for(int i = 0; i < rsmd.length; i++)
      preparedstatement.setObject(i + 1, args[i]);
  }
  
  @Override
  protected RowTransferAction createLogger()
  {
    // Verbosity defaults to 1, and a value that fails to parse leaves that default.
    int verbosity = 1;
    String verbosityStr = settings.getValue("Verbosity");
    if (!StringUtil.isEmpty(verbosityStr)) {
    	try {
    		verbosity = StringUtil.toIntOr(verbosityStr, verbosity);
    	}
    	catch(ConfigException e) {
    		// Do nothing
    	}
    }
    return new CacheTableWriter( this, getLogger(), verbosity, getWriteMode() );
  }
  
  @Override
  protected Hashtable getProperties(String name) throws Exception
  {
    return loadProperties(name);
  }

  /**
   * Flag 16 takes precedence over flag 8; with both set the mode is 1, with neither it is 3.
   */
  private int getWriteMode()  {
	    int mode = 3;
	    if (hasFlag(16) ) {
	    	mode = 1;
	    }
	    else if (hasFlag(8) ) {
	    	mode = 2;
	    }      
	    return mode;
  }
  
  private Capabilities loadCapabilities(Capabilities capabilities) {
	  RecordSource sqlInfo = null;
	  try {
		  sqlInfo = execute(new ServiceRequest(Statement2.parse("SELECT * FROM SYS_SQLINFO"), 1), new ParameterList(), 0);
		  TableMeta meta =  new TableMeta(sqlInfo.getColumns());
		  int nameIndex = meta.indexOf("NAME", null);
		  int valueIndex = meta.indexOf("VALUE", null);
		  
		  // When the result has no NAME or VALUE column, the capabilities stay unchanged.
		  if (nameIndex > -1 && valueIndex > -1) {
			  while ( sqlInfo.next() ) {
				  String name = (String) sqlInfo.getValue(nameIndex, Types.VARCHAR);
				  String value = (String) sqlInfo.getValue(valueIndex, Types.VARCHAR);
				  if (value != null) {
					  if ( StringUtil.isEqual( SUPPORT_TRANSACTION_KEY, name) ) {
						  // Only the exact text "YES" enables transactions; rows with a null value
						  // are skipped.
						  capabilities.supportsTransactions = StringUtil.isEqual(value, "YES");
					  }
					  else if ( StringUtil.isEqual(SQL_CAP_KEY, name) ) {
						  capabilities.sqlCapabilities = StringUtil.parseFlags(value, true, ',');
					  }
				  }
			  }
		  }
	  }
	  catch(Exception e) {
		  // A failed query is only logged, and the same capabilities object is returned, possibly
		  // partly updated.
		  log(2, "Unable to get the capabilities from the cdata driver. Error: {0}", new String[]{e.getMessage()});
	  }
	  finally {
		  try {
			  if ( sqlInfo != null ) sqlInfo.close();
		  }
		  catch (Exception e) {}
	  }
      return  capabilities;
  }
  
  private String[] loadKeyProperties(DataProvider queryExecutor) {
	String value = null;
	RecordSource reader = null;
	try {
      reader = queryExecutor.execute(new ServiceRequest(
    		  Statement2.parse("SELECT Name, Value FROM sys_sqlinfo WHERE Name = 'KEY_PROPERTIES'"), 1), new ParameterList(), 0);
      if ( reader.next() ) {
    	  // Only the first row is read, taking its Value column.
    	  value = (String) reader.getValue(1);
      }
    }
    catch (Exception e) {
      log(2, "", "Executing \"SELECT * FROM sys_sqlinfo WHERE Name = 'KEY_PROPERTIES'\" query is failed. Error: {0}", new String[]{ StringUtil.getErrorMessage(e)});
      // A failed query yields an empty array instead of an exception.
      return new String[0];
    }
	finally {
	  if ( reader != null ) {
		try {
		  reader.close();
		}
		catch(Exception ex1) {}
      }
	}
	// A comma-separated value such as "Id,Name" gives ["Id", "Name"]; a null value is treated as
	// an empty string first.
	String[] keys = StringUtil.tokenize(StringUtil.nullToEmpty(value), true, ",");
	if ( keys == null || keys.length == 0 ) keys = new String[0];
	return keys;
  }

  private TableInfo[] readTables(RecordSource reader) throws Exception {
	List tableList = new ArrayList();
	if ( reader != null ) {
		
		ColumnDescriptor[] columns = reader.getColumns();
		// Known columns are located by exact label; an index stays -1 when that column is absent,
		// and the matching field becomes "".
		int catalogIndex = -1, schemaIndex = -1, tableIndex = -1, typeIndex= -1, descIndex = -1;
		List additNames = new ArrayList(), additIndex = new ArrayList();
		if ( columns != null ) {
			for ( int columnIdx = 0; columnIdx < columns.length; columnIdx++ ) {
				ColumnDescriptor column = columns[columnIdx];
				if ( StringUtil.isEqual("CatalogName", column.getLabel()) ) {
					catalogIndex = columnIdx;
				}
				else if ( StringUtil.isEqual("SchemaName", column.getLabel()) ) {
					schemaIndex = columnIdx;
				}
				else if ( StringUtil.isEqual("TableName", column.getLabel()) ) {
					tableIndex = columnIdx;
				}
				else if ( StringUtil.isEqual("TableType", column.getLabel()) ) {
					typeIndex = columnIdx;
				}
				else if ( StringUtil.isEqual("Description", column.getLabel()) ) {
					descIndex = columnIdx;
				}
				else {
					// Every column without a known label is kept, in column order, and added to
					// each table as name/value pairs.
					additNames.add(column.getLabel());
					additIndex.add(Integer.valueOf(columnIdx));
				}
			}
		}
    	while ( reader.next() ) {
    		String catalogName = (catalogIndex != -1 ? (String)reader.getValue(catalogIndex, Types.VARCHAR) : "");
    		String schemaName = (schemaIndex != -1 ? (String)reader.getValue(schemaIndex, Types.VARCHAR) : "" );
    		String tableName = ( tableIndex != -1 ? (String)reader.getValue(tableIndex, Types.VARCHAR) : "");
    		String tableType = ( typeIndex != -1 ? (String)reader.getValue(typeIndex, Types.VARCHAR) : "") ;
    		String description = ( descIndex != -1 ? (String)reader.getValue(descIndex, Types.VARCHAR) : "");
    		
    		// Stays null when the result has no extra columns.
    		List additionalPairs = null;
    		if ( additNames.size() > 0 ) {
    			additionalPairs = new ArrayList();
    			for ( int additIndex1 = 0; additIndex1 < additNames.size(); additIndex1++ ) {
    				additionalPairs.add(additNames.get(additIndex1));
    				additionalPairs.add((String) reader.getValue(((Integer)additIndex.get(additIndex1)).intValue(), Types.VARCHAR));
    			}
    		}
    		
    		tableList.add(new TableInfo(catalogName, schemaName, tableName, tableType, null, 
    				description, false, additionalPairs));
    	}
	}
    // With no reader, this returns an empty array.
    return (TableInfo[])tableList.toArray(new TableInfo[tableList.size()]); 
  }
  
}
