package DordeNor;

import java.util.List;

/**
 * The rows of a table of INFORMATION_SCHEMA, in memory, for the query that reads them.
 */
final class ListResult
	extends ListRecordSource
{
	public ListResult( final ColumnDescriptor[] columns, final List rows, final TableSource query )
	{
		super( query, rows, columns );
	}
}
