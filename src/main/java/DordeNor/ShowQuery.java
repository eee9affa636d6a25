package DordeNor;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Answers SHOW statements (and DESCRIBE, which is SHOW COLUMNS) with the result sets MySQL gives:
 * databases, tables and columns from the databases' back ends, variables and status from the session,
 * the process list, character sets, collations and grants from the server.
 */
final class ShowQuery
{
	private final Session.Engine engine;
	private final Backend infoSchema;
	private final int charset;
	private String databaseName;
	private String tableName;
	private Backend connection;
	private Statement2 statement;

	/**
	 * @param engine
	 * 			The engine of the session.
	 * @param infoSchema
	 * 			The back end of INFORMATION_SCHEMA, which lists the server's own tables.
	 * @param charset
	 * 			Collation id of the client.
	 */
	public ShowQuery( final Session.Engine engine, final Backend infoSchema, final int charset )
	{
		this.engine = engine;
		this.infoSchema = infoSchema;
		this.charset = charset;
	}

	public void setDatabaseName( final String databaseName )
	{
		this.databaseName = databaseName;
	}

	/**
	 * The table whose columns are shown when there is no SHOW statement (DESCRIBE).
	 */
	public void setTableName( final String tableName )
	{
		this.tableName = tableName;
	}

	/**
	 * The back end of the database the statement is about.
	 */
	public void setConnection( final Backend connection )
	{
		this.connection = connection;
	}

	public void setStatement( final Statement2 statement )
	{
		this.statement = statement;
	}

	public QueryResult run() throws Exception
	{
		if (this.statement == null)
		{
			return columns( this.tableName, null, false );
		}
		ShowStatement show = (ShowStatement) this.statement.getStatement();
		String like = show.getLikePattern();
		if (show.getFilter() != null)
		{
			throw new ConfigException( "ShowQuery", Messages.format( "SHOW {0} ... WHERE is not supported; use LIKE.", show.getShowName() ) );
		}
		String kind = show.getShowName();
		Session session = this.engine.getSession();
		if ("DATABASES".equals( kind ))
		{
			List<Object[]> rows = new ArrayList<Object[]>();
			for (Schema schema : this.engine.schemas.getAll())
			{
				if (session.hasDatabase( schema.getName() ) && matches( schema.getName(), like ))
				{
					rows.add( new Object[] { schema.getName() } );
				}
			}
			return result( rows, text( like == null ? "Database" : "Database (" + like + ")" ) );
		}
		if ("TABLES".equals( kind ))
		{
			return tables( show.isFull(), like );
		}
		if ("COLUMNS".equals( kind ))
		{
			return columns( show.getTable().getName(), like, show.isFull() );
		}
		if ("INDEX".equals( kind ))
		{
			return index( show.getTable().getName() );
		}
		if ("VARIABLES".equals( kind ))
		{
			ServerVariableProvider variables = provider( ServerVariableProvider.class );
			return pairs( variables.getVariables( session, show.getScope() ), like );
		}
		if ("STATUS".equals( kind ))
		{
			ServerStatusProvider status = provider( ServerStatusProvider.class );
			return pairs( status.getStatus( session, "GLOBAL".equals( show.getScope() ) ), like );
		}
		if ("PROCESSLIST".equals( kind ))
		{
			List<Object[]> rows = provider( ServerCommandProvider.class ).getProcessList();
			return result( rows, column( "Id", Types.BIGINT, 11 ), text( "User" ), text( "Host" ), text( "db" ), text( "Command" ),
				column( "Time", Types.INTEGER, 7 ), text( "State" ), text( "Info" ) );
		}
		if ("CHARACTER SET".equals( kind ) || "COLLATION".equals( kind ))
		{
			return charsets( "COLLATION".equals( kind ), like );
		}
		if ("GRANTS".equals( kind ))
		{
			return grants();
		}
		if ("CREATE DATABASE".equals( kind ))
		{
			List<Object[]> rows = new ArrayList<Object[]>();
			rows.add( new Object[] { this.databaseName, "CREATE DATABASE `" + this.databaseName + "`" } );
			return result( rows, text( "Database" ), text( "Create Database" ) );
		}
		if ("CREATE TABLE".equals( kind ))
		{
			return createTable( show.getTable().getName() );
		}
		if ("WARNINGS".equals( kind ) || "ERRORS".equals( kind ))
		{
			return result( new ArrayList<Object[]>(), text( "Level" ), column( "Code", Types.INTEGER, 4 ), text( "Message" ) );
		}
		throw new ConfigException( "ShowQuery", Messages.format( "SHOW {0} is not supported.", kind ) );
	}

	/*
	 * Tables and columns
	 * ---------------------------------------------------------------------------
	 */

	private QueryResult tables( final boolean full, final String like ) throws Exception
	{
		List<Object[]> rows = new ArrayList<Object[]>();
		for (String[] table : listTables( backend(), like ))
		{
			rows.add( full ? new Object[] { table[0], table[1] } : new Object[] { table[0] } );
		}
		String name = "Tables_in_" + this.databaseName + (like == null ? "" : " (" + like + ")");
		return full ? result( rows, text( name ), text( "Table_type" ) ) : result( rows, text( name ) );
	}

	/**
	 * The tables of a back end: name, MySQL table type (BASE TABLE, VIEW or SYSTEM VIEW) and description.
	 */
	static List<String[]> listTables( final Backend backend, final String like ) throws Exception
	{
		List<String[]> tables = new ArrayList<String[]>();
		try (ResultSet rows = backend.getMetaData().getTables( null, null, "%", null ))
		{
			while (rows.next())
			{
				String name = rows.getString( "TABLE_NAME" );
				String type = rows.getString( "TABLE_TYPE" );
				if (matches( name, like ))
				{
					tables.add( new String[] { name, "VIEW".equalsIgnoreCase( type ) ? "VIEW"
						: type != null && type.toUpperCase().startsWith( "SYSTEM" ) ? "SYSTEM VIEW" : "BASE TABLE", rows.getString( "REMARKS" ) } );
				}
			}
		}
		return tables;
	}

	private QueryResult columns( final String table, final String like, final boolean full ) throws Exception
	{
		List<Object[]> rows = new ArrayList<Object[]>();
		for (ColumnRow column : listColumns( backend(), table, like ))
		{
			if (full)
			{
				rows.add( new Object[] { column.name, column.mysqlType, column.collation(), column.nullable ? "YES" : "NO",
					column.key ? "PRI" : "", column.defaultValue, column.extra(), "select,insert,update", column.remarks } );
			}
			else
			{
				rows.add( new Object[] { column.name, column.mysqlType, column.nullable ? "YES" : "NO", column.key ? "PRI" : "",
					column.defaultValue, column.extra() } );
			}
		}
		if (full)
		{
			return result( rows, text( "Field" ), text( "Type" ), text( "Collation" ), text( "Null" ), text( "Key" ), text( "Default" ),
				text( "Extra" ), text( "Privileges" ), text( "Comment" ) );
		}
		return result( rows, text( "Field" ), text( "Type" ), text( "Null" ), text( "Key" ), text( "Default" ), text( "Extra" ) );
	}

	/**
	 * A column of a table as SHOW COLUMNS and COM_FIELD_LIST give it.
	 */
	static final class ColumnRow
	{
		String name;
		int sqlType;
		int size;
		int scale;
		String mysqlType;
		boolean nullable;
		boolean key;
		boolean autoIncrement;
		String defaultValue;
		String remarks;

		String collation()
		{
			return this.mysqlType.startsWith( "varchar" ) || this.mysqlType.endsWith( "text" ) ? "utf8_general_ci" : null;
		}

		String extra()
		{
			return this.autoIncrement ? "auto_increment" : "";
		}
	}

	/**
	 * The columns of a table of a back end, with the MySQL type each shows as.
	 */
	static List<ColumnRow> listColumns( final Backend backend, final String table, final String like ) throws Exception
	{
		DatabaseMetaData metadata = backend.getMetaData();
		List<String> keys = new ArrayList<String>();
		try (ResultSet rows = metadata.getPrimaryKeys( null, null, table ))
		{
			while (rows.next())
			{
				keys.add( rows.getString( "COLUMN_NAME" ).toUpperCase() );
			}
		}
		List<ColumnRow> columns = new ArrayList<ColumnRow>();
		try (ResultSet rows = metadata.getColumns( null, null, table, "%" ))
		{
			while (rows.next())
			{
				ColumnRow column = new ColumnRow();
				column.name = rows.getString( "COLUMN_NAME" );
				if (!matches( column.name, like ))
				{
					continue;
				}
				column.sqlType = rows.getInt( "DATA_TYPE" );
				column.size = rows.getInt( "COLUMN_SIZE" );
				column.scale = rows.getInt( "DECIMAL_DIGITS" );
				column.mysqlType = mysqlType( column.sqlType, column.size, column.scale );
				column.nullable = rows.getInt( "NULLABLE" ) != DatabaseMetaData.columnNoNulls;
				column.key = keys.contains( column.name.toUpperCase() );
				column.autoIncrement = "YES".equalsIgnoreCase( rows.getString( "IS_AUTOINCREMENT" ) );
				column.defaultValue = rows.getString( "COLUMN_DEF" );
				column.remarks = rows.getString( "REMARKS" );
				columns.add( column );
			}
		}
		if (columns.isEmpty() && like == null)
		{
			throw new ConfigException( "ShowQuery", Messages.format( "Table '{0}' doesn't exist", table ) );
		}
		return columns;
	}

	/**
	 * The MySQL type of a java.sql.Types type, as SHOW COLUMNS writes it.
	 */
	static String mysqlType( final int sqlType, final int size, final int scale )
	{
		switch (sqlType)
		{
			case Types.BIT:
			case Types.BOOLEAN:
				return "tinyint(1)";
			case Types.TINYINT:
				return "tinyint(4)";
			case Types.SMALLINT:
				return "smallint(6)";
			case Types.INTEGER:
				return "int(11)";
			case Types.BIGINT:
				return "bigint(20)";
			case Types.REAL:
				return "float";
			case Types.FLOAT:
			case Types.DOUBLE:
				return "double";
			case Types.DECIMAL:
			case Types.NUMERIC:
				return "decimal(" + (size > 0 ? size : 10) + "," + Math.max( 0, scale ) + ")";
			case Types.DATE:
				return "date";
			case Types.TIME:
				return "time";
			case Types.TIMESTAMP:
			case Types.TIMESTAMP_WITH_TIMEZONE:
				return "datetime";
			case Types.BINARY:
			case Types.VARBINARY:
				return "varbinary(" + (size > 0 ? size : 255) + ")";
			case Types.LONGVARBINARY:
			case Types.BLOB:
				return "longblob";
			case Types.LONGVARCHAR:
			case Types.LONGNVARCHAR:
			case Types.CLOB:
			case Types.NCLOB:
				return "longtext";
			default:
				return "varchar(" + (size > 0 ? size : 2000) + ")";
		}
	}

	private QueryResult index( final String table ) throws Exception
	{
		List<Object[]> rows = new ArrayList<Object[]>();
		int position = 1;
		for (ColumnRow column : listColumns( backend(), table, null ))
		{
			if (column.key)
			{
				rows.add( new Object[] { table, Integer.valueOf( 0 ), "PRIMARY", Integer.valueOf( position++ ), column.name, "A", null,
					null, null, "", "BTREE", "" } );
			}
		}
		return result( rows, text( "Table" ), column( "Non_unique", Types.INTEGER, 1 ), text( "Key_name" ),
			column( "Seq_in_index", Types.INTEGER, 2 ), text( "Column_name" ), text( "Collation" ), column( "Cardinality", Types.BIGINT, 21 ),
			column( "Sub_part", Types.BIGINT, 3 ), text( "Packed" ), text( "Null" ), text( "Index_type" ), text( "Comment" ) );
	}

	private QueryResult createTable( final String table ) throws Exception
	{
		StringBuilder sql = new StringBuilder( "CREATE TABLE `" ).append( table ).append( "` (" );
		List<String> keys = new ArrayList<String>();
		for (ColumnRow column : listColumns( backend(), table, null ))
		{
			sql.append( keys.isEmpty() && sql.charAt( sql.length() - 1 ) == '(' ? "\n  `" : ",\n  `" ).append( column.name ).append( "` " )
				.append( column.mysqlType ).append( column.nullable ? "" : " NOT NULL" );
			if (column.key)
			{
				keys.add( "`" + column.name + "`" );
			}
		}
		if (!keys.isEmpty())
		{
			sql.append( ",\n  PRIMARY KEY (" ).append( String.join( ",", keys ) ).append( ")" );
		}
		sql.append( "\n)" );
		List<Object[]> rows = new ArrayList<Object[]>();
		rows.add( new Object[] { table, sql.toString() } );
		return result( rows, text( "Table" ), text( "Create Table" ) );
	}

	/*
	 * Server
	 * ---------------------------------------------------------------------------
	 */

	private QueryResult pairs( final List<String[]> pairs, final String like ) throws Exception
	{
		List<Object[]> rows = new ArrayList<Object[]>();
		for (String[] pair : pairs)
		{
			if (matches( pair[0], like ))
			{
				rows.add( pair );
			}
		}
		return result( rows, text( "Variable_name" ), text( "Value" ) );
	}

	private QueryResult charsets( final boolean collations, final String like ) throws Exception
	{
		List<Object[]> rows = new ArrayList<Object[]>();
		List<String> seen = new ArrayList<String>();
		for (CharsetInfo info : CharsetInfo.all())
		{
			if (collations && matches( info.getCollation(), like ))
			{
				rows.add( new Object[] { info.getCollation(), info.getName(), Integer.valueOf( info.getId() ),
					CharsetInfo.forName( info.getName() ).getId() == info.getId() ? "Yes" : "", "Yes", Integer.valueOf( 1 ) } );
			}
			else if (!collations && !seen.contains( info.getName() ) && matches( info.getName(), like ))
			{
				seen.add( info.getName() );
				rows.add( new Object[] { info.getName(), info.getName(), CharsetInfo.forName( info.getName() ).getCollation(),
					Integer.valueOf( info.getMaxLength() ) } );
			}
		}
		if (collations)
		{
			return result( rows, text( "Collation" ), text( "Charset" ), column( "Id", Types.BIGINT, 11 ), text( "Default" ),
				text( "Compiled" ), column( "Sortlen", Types.BIGINT, 3 ) );
		}
		return result( rows, text( "Charset" ), text( "Description" ), text( "Default collation" ), column( "Maxlen", Types.BIGINT, 3 ) );
	}

	private QueryResult grants() throws Exception
	{
		Context.User user = this.engine.getSession().getState().user;
		List<Object[]> rows = new ArrayList<Object[]>();
		rows.add( new Object[] { "GRANT USAGE ON *.* TO '" + user.getName() + "'@'%'" } );
		for (Schema schema : this.engine.schemas.getAll())
		{
			DatabasePrivileges grants = schema.getPrivileges();
			if (schema.getConnectionString() == null || !grants.hasAnyPrivilege( user.getName() ))
			{
				continue;
			}
			String what;
			if (grants.hasPrivilege( user.getName(), MysqlPrivilege.All_priv ))
			{
				what = "ALL PRIVILEGES";
			}
			else
			{
				StringBuilder list = new StringBuilder();
				for (MysqlPrivilege privilege : MySqlPrivilegeSet.allPrivileges)
				{
					if (grants.hasPrivilege( user.getName(), privilege ))
					{
						String name = privilege.name();
						list.append( list.length() == 0 ? "" : ", " ).append( name.substring( 0, name.length() - 5 ).replace( '_', ' ' ).toUpperCase() );
					}
				}
				what = list.toString();
			}
			rows.add( new Object[] { "GRANT " + what + " ON `" + schema.getName() + "`.* TO '" + user.getName() + "'@'%'" } );
		}
		return result( rows, text( "Grants for " + user.getName() + "@%" ) );
	}

	/*
	 * Results
	 * ---------------------------------------------------------------------------
	 */

	/**
	 * The back end of the database the statement is about; INFORMATION_SCHEMA's when none was set.
	 */
	private Backend backend() throws ConfigException
	{
		Backend backend = this.connection != null ? this.connection : this.infoSchema;
		if (backend == null)
		{
			throw new ConfigException( "ShowQuery", Messages.get( "No database selected." ) );
		}
		return backend;
	}

	private <T extends CommandHandler.Provider> T provider( final Class<T> type ) throws ConfigException
	{
		T provider = this.engine.getSession().getCommandHandler().getProvider( type );
		if (provider == null)
		{
			throw new ConfigException( "ShowQuery", Messages.format( "The server has no {0}.", type.getSimpleName() ) );
		}
		return provider;
	}

	private static boolean matches( final String value, final String like )
	{
		return like == null || ConfigUtil.matchesLike( value, like );
	}

	private static ColumnDescriptor text( final String name )
	{
		return new ColumnDescriptor( name, Types.VARCHAR, 256 );
	}

	private static ColumnDescriptor column( final String name, final int sqlType, final int size )
	{
		return new ColumnDescriptor( name, sqlType, size );
	}

	private QueryResult result( final List<Object[]> rows, final ColumnDescriptor... columns ) throws Exception
	{
		ListRecordSource records = new ListRecordSource( null, rows, columns );
		return new QueryResult( this.databaseName, ColumnDefs.of( records, this.charset ), records );
	}
}
