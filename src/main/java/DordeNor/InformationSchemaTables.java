package DordeNor;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The provider of the server's own catalogs in the provider chain of a session's connection to them: the
 * tables of INFORMATION_SCHEMA and mysql in MySQL's layouts, whose rows the schema query handler makes
 * (the connection's in-memory evaluation applies the rest of each query). The session is the connection's
 * Session service.
 */
public final class InformationSchemaTables
	extends MetadataBase
{
	/**
	 * The layouts: a table, then its columns as name:type (s text, i integer, l big integer, d date and time).
	 */
	private static final String[][] LAYOUTS = {
		{ "SCHEMATA", "CATALOG_NAME:s", "SCHEMA_NAME:s", "DEFAULT_CHARACTER_SET_NAME:s", "DEFAULT_COLLATION_NAME:s", "SQL_PATH:s" },
		{ "TABLES", "TABLE_CATALOG:s", "TABLE_SCHEMA:s", "TABLE_NAME:s", "TABLE_TYPE:s", "ENGINE:s", "VERSION:l", "ROW_FORMAT:s",
			"TABLE_ROWS:l", "AVG_ROW_LENGTH:l", "DATA_LENGTH:l", "MAX_DATA_LENGTH:l", "INDEX_LENGTH:l", "DATA_FREE:l",
			"AUTO_INCREMENT:l", "CREATE_TIME:d", "UPDATE_TIME:d", "CHECK_TIME:d", "TABLE_COLLATION:s", "CHECKSUM:l",
			"CREATE_OPTIONS:s", "TABLE_COMMENT:s" },
		{ "VIEWS", "TABLE_CATALOG:s", "TABLE_SCHEMA:s", "TABLE_NAME:s", "VIEW_DEFINITION:s", "CHECK_OPTION:s", "IS_UPDATABLE:s",
			"DEFINER:s", "SECURITY_TYPE:s", "CHARACTER_SET_CLIENT:s", "COLLATION_CONNECTION:s" },
		{ "COLUMNS", "TABLE_CATALOG:s", "TABLE_SCHEMA:s", "TABLE_NAME:s", "COLUMN_NAME:s", "ORDINAL_POSITION:l", "COLUMN_DEFAULT:s",
			"IS_NULLABLE:s", "DATA_TYPE:s", "CHARACTER_MAXIMUM_LENGTH:l", "CHARACTER_OCTET_LENGTH:l", "NUMERIC_PRECISION:l",
			"NUMERIC_SCALE:l", "DATETIME_PRECISION:l", "CHARACTER_SET_NAME:s", "COLLATION_NAME:s", "COLUMN_TYPE:s", "COLUMN_KEY:s",
			"EXTRA:s", "PRIVILEGES:s", "COLUMN_COMMENT:s" },
		{ "TRIGGERS", "TRIGGER_CATALOG:s", "TRIGGER_SCHEMA:s", "TRIGGER_NAME:s", "EVENT_MANIPULATION:s", "EVENT_OBJECT_CATALOG:s",
			"EVENT_OBJECT_SCHEMA:s", "EVENT_OBJECT_TABLE:s", "ACTION_ORDER:l", "ACTION_STATEMENT:s", "ACTION_TIMING:s", "CREATED:d",
			"DEFINER:s" },
		{ "STATISTICS", "TABLE_CATALOG:s", "TABLE_SCHEMA:s", "TABLE_NAME:s", "NON_UNIQUE:l", "INDEX_SCHEMA:s", "INDEX_NAME:s",
			"SEQ_IN_INDEX:l", "COLUMN_NAME:s", "COLLATION:s", "CARDINALITY:l", "SUB_PART:l", "PACKED:s", "NULLABLE:s", "INDEX_TYPE:s",
			"COMMENT:s", "INDEX_COMMENT:s" },
		{ "ROUTINES", "SPECIFIC_NAME:s", "ROUTINE_CATALOG:s", "ROUTINE_SCHEMA:s", "ROUTINE_NAME:s", "ROUTINE_TYPE:s", "DATA_TYPE:s",
			"ROUTINE_BODY:s", "ROUTINE_DEFINITION:s", "EXTERNAL_NAME:s", "EXTERNAL_LANGUAGE:s", "PARAMETER_STYLE:s",
			"IS_DETERMINISTIC:s", "SQL_DATA_ACCESS:s", "SECURITY_TYPE:s", "CREATED:d", "LAST_ALTERED:d", "SQL_MODE:s",
			"ROUTINE_COMMENT:s", "DEFINER:s" },
		{ "PARAMETERS", "SPECIFIC_CATALOG:s", "SPECIFIC_SCHEMA:s", "SPECIFIC_NAME:s", "ORDINAL_POSITION:i", "PARAMETER_MODE:s",
			"PARAMETER_NAME:s", "DATA_TYPE:s", "CHARACTER_MAXIMUM_LENGTH:i", "CHARACTER_OCTET_LENGTH:i", "NUMERIC_PRECISION:l",
			"NUMERIC_SCALE:i", "DATETIME_PRECISION:l", "CHARACTER_SET_NAME:s", "COLLATION_NAME:s", "DTD_IDENTIFIER:s",
			"ROUTINE_TYPE:s" },
		{ "REFERENTIAL_CONSTRAINTS", "CONSTRAINT_CATALOG:s", "CONSTRAINT_SCHEMA:s", "CONSTRAINT_NAME:s", "UNIQUE_CONSTRAINT_CATALOG:s",
			"UNIQUE_CONSTRAINT_SCHEMA:s", "UNIQUE_CONSTRAINT_NAME:s", "MATCH_OPTION:s", "UPDATE_RULE:s", "DELETE_RULE:s", "TABLE_NAME:s",
			"REFERENCED_TABLE_NAME:s" },
		{ "KEY_COLUMN_USAGE", "CONSTRAINT_CATALOG:s", "CONSTRAINT_SCHEMA:s", "CONSTRAINT_NAME:s", "TABLE_CATALOG:s", "TABLE_SCHEMA:s",
			"TABLE_NAME:s", "COLUMN_NAME:s", "ORDINAL_POSITION:l", "POSITION_IN_UNIQUE_CONSTRAINT:l", "REFERENCED_TABLE_SCHEMA:s",
			"REFERENCED_TABLE_NAME:s", "REFERENCED_COLUMN_NAME:s" },
		{ "TABLE_CONSTRAINTS", "CONSTRAINT_CATALOG:s", "CONSTRAINT_SCHEMA:s", "CONSTRAINT_NAME:s", "TABLE_SCHEMA:s", "TABLE_NAME:s",
			"CONSTRAINT_TYPE:s" },
		{ "CHARACTER_SETS", "CHARACTER_SET_NAME:s", "DEFAULT_COLLATE_NAME:s", "DESCRIPTION:s", "MAXLEN:l" },
		{ "COLLATIONS", "COLLATION_NAME:s", "CHARACTER_SET_NAME:s", "ID:l", "IS_DEFAULT:s", "IS_COMPILED:s", "SORTLEN:l" },
		{ "GLOBAL_VARIABLES", "VARIABLE_NAME:s", "VARIABLE_VALUE:s" },
		{ "SESSION_VARIABLES", "VARIABLE_NAME:s", "VARIABLE_VALUE:s" },
		{ "GLOBAL_STATUS", "VARIABLE_NAME:s", "VARIABLE_VALUE:s" },
		{ "SESSION_STATUS", "VARIABLE_NAME:s", "VARIABLE_VALUE:s" },
		{ "PROCESSLIST", "ID:l", "USER:s", "HOST:s", "DB:s", "COMMAND:s", "TIME:i", "STATE:s", "INFO:s" },
		{ "User", "Host:s", "User:s", "Select_priv:s", "Insert_priv:s", "Update_priv:s", "Delete_priv:s", "Create_priv:s",
			"Drop_priv:s", "Grant_priv:s", "Show_db_priv:s", "Alter_priv:s", "plugin:s" },
		{ "db", "Host:s", "Db:s", "User:s", "Select_priv:s", "Insert_priv:s", "Update_priv:s", "Delete_priv:s", "Create_priv:s",
			"Drop_priv:s", "Grant_priv:s", "Show_db_priv:s", "Show_view_priv:s", "Alter_priv:s", "Lock_tables_priv:s" },
		{ "tables_priv", "Host:s", "Db:s", "User:s", "Table_name:s", "Grantor:s", "Timestamp:d", "Table_priv:s", "Column_priv:s" },
		{ "columns_priv", "Host:s", "Db:s", "User:s", "Table_name:s", "Column_name:s", "Timestamp:d", "Column_priv:s" },
		{ "procs_priv", "Host:s", "Db:s", "User:s", "Routine_name:s", "Routine_type:s", "Grantor:s", "Proc_priv:s", "Timestamp:d" },
		{ "proc", "db:s", "name:s", "type:s", "specific_name:s", "language:s", "sql_data_access:s", "is_deterministic:s",
			"security_type:s", "param_list:s", "returns:s", "body:s", "definer:s", "created:d", "modified:d", "sql_mode:s", "comment:s" } };

	private static final String[] MYSQL_TABLES = { "User", "db", "tables_priv", "columns_priv", "procs_priv", "proc" };

	private final Session session;
	private SchemaQueryHandler handler;

	/**
	 * The provider of a connection's chain (DataContextChain), over the provider given, if any.
	 */
	public InformationSchemaTables( final Connection3 connection, final DataProvider below )
	{
		super( connection, below );
		this.session = (Session) ((EbayConnectionBase) connection).getService( Session.class );
	}

	@Override
	public void setConnection( final Connection3 connection )
	{
		this.context = connection;
	}

	@Override
	public Connection3 getConnection()
	{
		return this.context;
	}

	@Override
	public RequestContext2 createContext( final ServiceRequest request )
	{
		return new EmptyContext( ContextType.None );
	}

	@Override
	public RequestContext2 createEmptyContext( final ServiceRequest request )
	{
		return new EmptyContext( ContextType.None );
	}

	@Override
	public TableInfo[] fetchTables( final String catalog, final String schema, final String table )
	{
		List<TableInfo> tables = new ArrayList<TableInfo>();
		for (String[] layout : LAYOUTS)
		{
			String owner = isMysqlTable( layout[0] ) ? "mysql" : DbNames.SERVER_CATALOG;
			if ((schema == null || schema.equalsIgnoreCase( owner )) && (table == null || table.equalsIgnoreCase( layout[0] )))
			{
				tables.add( new TableInfo( "def", owner, layout[0], "SYSTEM VIEW", null, null, false, null ) );
			}
		}
		return tables.toArray( new TableInfo[tables.size()] );
	}

	/**
	 * The layout of a table of INFORMATION_SCHEMA or mysql.
	 */
	@Override
	public ColumnDescriptor[] getMetaColumns( final String catalog, final String schema, final String table ) throws Exception
	{
		for (String[] layout : LAYOUTS)
		{
			if (layout[0].equalsIgnoreCase( table ))
			{
				String owner = isMysqlTable( layout[0] ) ? "mysql" : DbNames.SERVER_CATALOG;
				ColumnDescriptor[] columns = new ColumnDescriptor[layout.length - 1];
				for (int i = 1; i < layout.length; i++)
				{
					String[] column = layout[i].split( ":" );
					int type = "i".equals( column[1] ) ? Types.INTEGER : "l".equals( column[1] ) ? Types.BIGINT
						: "d".equals( column[1] ) ? Types.TIMESTAMP : Types.VARCHAR;
					columns[i - 1] = new ColumnDescriptor( i - 1, "def", owner, layout[0], column[0], type, type == Types.VARCHAR ? 512 : 21,
						0, 0, false, true, false, true, true, false, false, null, null, null );
				}
				return columns;
			}
		}
		throw new ConfigException( "InformationSchemaTables", Messages.format( "Unknown table '{0}' in {1}.", table,
			schema == null ? DbNames.SERVER_CATALOG : schema ) );
	}

	/**
	 * The layout of a table, as the schema query handler reads it.
	 */
	public ColumnDescriptor[] getColumns( final String catalog, final String schema, final String table ) throws Exception
	{
		return getMetaColumns( catalog, schema, table );
	}

	@Override
	public RecordSource execute( final ServiceRequest request, final ParameterList params, final int mode ) throws Exception
	{
		if (ModeFlags.isDescribe( mode ))
		{
			SqlSource table = request.getQuery().getTableSource().getTable();
			return new ListResult( getMetaColumns( null, table.getSchema(), table.getName() ), new ArrayList<Row>(), null );
		}
		return handler().execute( request, params, mode );
	}

	private synchronized SchemaQueryHandler handler() throws Exception
	{
		if (this.session == null)
		{
			throw new ConfigException( "InformationSchemaTables", Messages.get( "The server's catalogs are read in a session." ) );
		}
		if (this.handler == null)
		{
			Hashtable<String, TableHandler> tables = new Hashtable<String, TableHandler>();
			for (CommandHandler.Provider provider : this.session.getCommandHandler().getProviders())
			{
				for (Map.Entry<String, TableHandler> table : provider.getTables( this.session, this ).entrySet())
				{
					tables.put( ConfigUtil.normalizeKey( table.getKey() ), table.getValue() );
				}
			}
			this.handler = new SchemaQueryHandler( this.context, this.session.getEngine().schemas, TargetCatalog.of( this.session ),
				tables, DbNames.SERVER_CATALOG, this.session.getContext().getLog() );
			this.handler.setCatalogResolver( this );
		}
		return this.handler;
	}

	private static boolean isMysqlTable( final String table )
	{
		for (String name : MYSQL_TABLES)
		{
			if (name.equalsIgnoreCase( table ))
			{
				return true;
			}
		}
		return false;
	}
}
