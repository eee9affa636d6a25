package DordeNor;

import java.util.ArrayList;
import java.util.List;

/**
 * INFORMATION_SCHEMA.COLLATIONS: the collations the server knows.
 */
final class CollationsHandler
	extends TableHandler
{
	public CollationsHandler( final ColumnDescriptor[] columns )
	{
		super( columns );
	}

	@Override
	public RecordSource build() throws Exception
	{
		List<Row> rows = new ArrayList<Row>();
		RowBuilder row = new SimpleRowBuilder();
		for (CharsetInfo charset : CharsetInfo.all())
		{
			rows.add( row.set( "COLLATION_NAME", charset.getCollation() ).set( "CHARACTER_SET_NAME", charset.getName() )
				.set( "ID", Integer.toString( charset.getId() ) )
				.set( "IS_DEFAULT", CharsetInfo.forName( charset.getName() ).getId() == charset.getId() ? "Yes" : "" )
				.set( "IS_COMPILED", "Yes" ).set( "SORTLEN", "1" ).build() );
		}
		return result( rows, null );
	}
}
