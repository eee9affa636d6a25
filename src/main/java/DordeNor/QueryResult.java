package DordeNor;

/**
 * A result set to send: the column definitions and the rows, read from a record source, from the
 * values of one row, or none.
 */
final class QueryResult
{
	private final String databaseName;
	private final FieldDef[] columns;
	private final RecordSource records;
	private final ConfigSource row;
	private boolean rowRead;

	public QueryResult( final String databaseName, final FieldDef[] columns, final RecordSource records )
	{
		this.databaseName = databaseName;
		this.columns = columns;
		this.records = records;
		this.row = null;
	}

	/**
	 * A result of one row: the values of the row in the order they were set.
	 */
	public QueryResult( final String databaseName, final FieldDef[] columns, final ConfigSource row )
	{
		this.databaseName = databaseName;
		this.columns = columns;
		this.records = null;
		this.row = row;
	}

	/**
	 * A result with no rows.
	 */
	public QueryResult( final String databaseName, final FieldDef[] columns )
	{
		this( databaseName, columns, (RecordSource) null );
	}

	public String getDatabaseName()
	{
		return this.databaseName;
	}

	public FieldDef[] getColumns()
	{
		return this.columns;
	}

	public boolean next() throws Exception
	{
		if (this.records != null)
		{
			return this.records.next();
		}
		if (this.row != null && !this.rowRead)
		{
			this.rowRead = true;
			return true;
		}
		return false;
	}

	/**
	 * The value of a column of the current row, read as the column's type.
	 */
	public Object getValue( final int column ) throws Exception
	{
		if (this.records != null)
		{
			return this.records.getValue( column, this.columns[column].getSqlType() );
		}
		String[] names = this.row.getNames();
		return column < names.length ? this.row.get( names[column] ) : null;
	}

	public void close() throws Exception
	{
		if (this.records != null)
		{
			this.records.close();
		}
	}
}
