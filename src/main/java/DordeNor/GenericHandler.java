package DordeNor;

import java.util.Arrays;

/**
 * A table of the server's catalogs whose rows are given: none for the tables the server keeps nothing in
 * (TRIGGERS, REFERENTIAL_CONSTRAINTS, tables_priv ...).
 */
final class GenericHandler
	extends TableHandler
{
	private final Row[] rows;

	public GenericHandler( final ColumnDescriptor[] columns )
	{
		super( columns );
		this.rows = new Row[0];
	}

	/**
	 * A table of the rows given, with no columns.
	 */
	public GenericHandler( final Row[] rows )
	{
		super( new ColumnDescriptor[0] );
		this.rows = rows;
	}

	@Override
	public RecordSource build() throws Exception
	{
		return result( Arrays.asList( this.rows ), null );
	}
}
