package DordeNor;

/**
 * The database a statement runs on: the one its table names, else the one in use; the one GRANT,
 * REVOKE, DROP DATABASE or ALTER DATABASE names; the server's INFORMATION_SCHEMA for statements on the
 * server itself (variables, users, the list of databases).
 */
final class DbNames
{
	public static final String SERVER_CATALOG = "INFORMATION_SCHEMA";

	private DbNames()
	{
	}

	public static DbNameStrategy of( final ClassifiedStatement statement, final Session session )
	{
		TableSource source = statement.getStatement();
		switch (statement.getType())
		{
			case USE:
				return fixed( ((UseStatement) source).getDatabaseName() );
			case SHOW_TABLES:
			case SHOW_COLUMNS:
			{
				ShowStatement show = (ShowStatement) source;
				return show.getDatabaseName() != null ? fixed( show.getDatabaseName() ) : ofTable( source, session );
			}
			case SHOW_OTHERS:
			{
				ShowStatement show = (ShowStatement) source;
				if (show.getObjectType() == ShowStatement.OBJECT_TABLE || show.getTable() != null)
				{
					return show.getDatabaseName() != null ? fixed( show.getDatabaseName() ) : ofTable( source, session );
				}
				return fixed( SERVER_CATALOG );
			}
			case SELECT:
				return source.getTable() == null ? fixed( SERVER_CATALOG ) : ofTable( source, session );
			case INSERT:
			case UPDATE:
			case DELETE:
			case UPSERT:
			case EXEC:
			case CREATE_TABLE:
			case DESCRIBE:
				return ofTable( source, session );
			case GRANT:
			case REVOKE:
			{
				String database = ((PrivilegeStatement) source).getDatabaseName();
				return database != null && !"*".equals( database ) ? fixed( database ) : ofTable( null, session );
			}
			case DROP:
				return ((DropStatement) source).isUser() ? fixed( SERVER_CATALOG ) : fixed( ((DropStatement) source).getName() );
			case ALTER:
				return ((AlterStatement) source).isUser() ? fixed( SERVER_CATALOG ) : fixed( ((AlterStatement) source).getName() );
			default:
				return fixed( SERVER_CATALOG );
		}
	}

	private static DbNameStrategy fixed( final String name )
	{
		return () -> name;
	}

	/**
	 * The database that qualifies the statement's table, else the one in use.
	 */
	private static DbNameStrategy ofTable( final TableSource source, final Session session )
	{
		return () -> {
			SqlSource table = source == null ? null : source.getTable();
			if (table != null && !ConfigUtil.isNullOrEmpty( table.getSchema() ))
			{
				return table.getSchema();
			}
			if (table != null && !ConfigUtil.isNullOrEmpty( table.getCatalog() ))
			{
				return table.getCatalog();
			}
			Schema current = session.getState().schema;
			if (current == null)
			{
				throw new ConfigException( "DbNames", Messages.get( "No database selected." ) );
			}
			return current.getName();
		};
	}
}
