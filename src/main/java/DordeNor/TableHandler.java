package DordeNor;

import java.util.List;

/**
 * Makes the rows of one table of the server's catalogs (INFORMATION_SCHEMA, mysql) in the layout of
 * that table, limited to the table and column asked for when the query names them.
 */
abstract class TableHandler
{
	protected final ColumnDescriptor[] columns;
	protected String tableFilter;
	protected String columnFilter;
	/**
	 * Where the handler reports the errors it can go on after, or null.
	 */
	protected Logger messages;
	/**
	 * The database the handler reports for.
	 */
	protected String messageSource;

	protected TableHandler( final ColumnDescriptor[] columns )
	{
		this.columns = columns;
	}

	public void setTableFilter( final String table )
	{
		this.tableFilter = table;
	}

	public void setColumnFilter( final String column )
	{
		this.columnFilter = column;
	}

	public void setLogger( final Logger logger )
	{
		this.messages = logger;
	}

	public void setDatabaseName( final String databaseName )
	{
		this.messageSource = databaseName;
	}

	/**
	 * The rows of the table.
	 */
	public abstract RecordSource build() throws Exception;

	protected boolean matchesTable( final String table )
	{
		return this.tableFilter == null || this.tableFilter.equalsIgnoreCase( table );
	}

	protected boolean matchesColumn( final String column )
	{
		return this.columnFilter == null || this.columnFilter.equalsIgnoreCase( column );
	}

	/**
	 * Reports an error the handler goes on after: it lists what it could read.
	 */
	protected void report( final Exception e )
	{
		if (this.messages != null)
		{
			this.messages.report( 0, this.messageSource, ConfigUtil.errorText( e ) );
		}
	}

	/**
	 * Rows of values named as the columns of the layout, or arrays of values in the order of the columns.
	 */
	protected RecordSource result( final List<?> rows, final TableSource query )
	{
		return new ListResult( this.columns, rows, query );
	}
}
