package DordeNor;

/**
 * The names a query on a table of the server's catalogs asks for by equality in its WHERE clause
 * (joined by AND): the database (TABLE_SCHEMA, ROUTINE_SCHEMA, Db ...), the table or routine
 * (TABLE_NAME, ROUTINE_NAME ...) and the column or parameter. A handler lists only those; the engine
 * still applies the whole WHERE clause to its rows.
 */
final class NameParts
{
	private static final String[] SCHEMA_COLUMNS = { "TABLE_SCHEMA", "ROUTINE_SCHEMA", "SPECIFIC_SCHEMA", "CONSTRAINT_SCHEMA",
		"INDEX_SCHEMA", "SCHEMA_NAME", "Db" };
	private static final String[] TABLE_COLUMNS = { "TABLE_NAME", "ROUTINE_NAME", "SPECIFIC_NAME" };
	private static final String[] COLUMN_COLUMNS = { "COLUMN_NAME", "PARAMETER_NAME" };

	private final String tableName;
	private String schemaFilter;
	private String tableFilter;
	private String columnFilter;

	/**
	 * @param tableName
	 * 			The table of the server's catalogs the query reads.
	 */
	public NameParts( final String tableName )
	{
		this.tableName = tableName;
	}

	/**
	 * The names asked for by a query.
	 */
	public static NameParts of( final TableSource query )
	{
		NameParts parts = new NameParts( query == null ? null : query.getTableName() );
		parts.resolve( query );
		return parts;
	}

	public String getTableName()
	{
		return this.tableName;
	}

	/**
	 * Reads the names from the WHERE clause of the query.
	 */
	public void resolve( final TableSource query )
	{
		if (query != null)
		{
			read( query.getFilter() );
		}
	}

	private void read( final Expression condition )
	{
		if (condition instanceof BinaryFilter && ((BinaryFilter) condition).getOperator() == LogicalOperator.And)
		{
			read( ((BinaryFilter) condition).getLeft() );
			read( ((BinaryFilter) condition).getRight() );
		}
		else if (condition instanceof ColumnFilter)
		{
			ColumnFilter filter = (ColumnFilter) condition;
			if (filter.getOperator() != Operator.EQUAL || filter.isNegated() || !(filter.getLeft() instanceof Column)
				|| !(filter.getRight() instanceof ExpressionWrapper))
			{
				return;
			}
			String column = ((Column) filter.getLeft()).getName();
			Object value = ((ExpressionWrapper) filter.getRight()).getValue();
			if (value == null)
			{
				return;
			}
			if (isOneOf( column, SCHEMA_COLUMNS ))
			{
				this.schemaFilter = value.toString();
			}
			else if (isOneOf( column, TABLE_COLUMNS ))
			{
				this.tableFilter = value.toString();
			}
			else if (isOneOf( column, COLUMN_COLUMNS ))
			{
				this.columnFilter = value.toString();
			}
		}
	}

	private static boolean isOneOf( final String name, final String[] names )
	{
		for (String each : names)
		{
			if (each.equalsIgnoreCase( name ))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * The database asked for, or null for all.
	 */
	public String getSchemaFilter()
	{
		return this.schemaFilter;
	}

	/**
	 * The table or routine asked for, or null for all.
	 */
	public String getTableFilter()
	{
		return this.tableFilter;
	}

	/**
	 * The column or parameter asked for, or null for all.
	 */
	public String getColumnFilter()
	{
		return this.columnFilter;
	}
}
