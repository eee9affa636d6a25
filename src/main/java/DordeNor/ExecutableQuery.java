package DordeNor;

/**
 * A table of the server's catalogs whose rows a query computes from the server's own state.
 */
abstract class ExecutableQuery
	extends TableHandler
{
	/**
	 * The query that reads the table.
	 */
	protected final TableSource select;
	protected final TargetCatalog catalog;

	protected ExecutableQuery( final TableSource select, final TargetCatalog catalog, final ColumnDescriptor[] columns )
	{
		super( columns );
		this.select = select;
		this.catalog = catalog;
	}

	@Override
	public RecordSource build() throws Exception
	{
		return execute();
	}

	public abstract RecordSource execute() throws Exception;
}
