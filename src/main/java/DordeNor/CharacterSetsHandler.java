package DordeNor;

import java.util.ArrayList;
import java.util.List;

/**
 * INFORMATION_SCHEMA.CHARACTER_SETS: the character sets the server reads and writes text in.
 */
final class CharacterSetsHandler
	extends TableHandler
{
	public CharacterSetsHandler( final ColumnDescriptor[] columns )
	{
		super( columns );
	}

	@Override
	public RecordSource build() throws Exception
	{
		List<Row> rows = new ArrayList<Row>();
		List<String> seen = new ArrayList<String>();
		RowBuilder row = new SimpleRowBuilder();
		for (CharsetInfo charset : CharsetInfo.all())
		{
			if (!seen.contains( charset.getName() ))
			{
				seen.add( charset.getName() );
				rows.add( row.set( "CHARACTER_SET_NAME", charset.getName() )
					.set( "DEFAULT_COLLATE_NAME", CharsetInfo.forName( charset.getName() ).getCollation() )
					.set( "DESCRIPTION", charset.getName() ).set( "MAXLEN", Integer.toString( charset.getMaxLength() ) ).build() );
			}
		}
		return result( rows, null );
	}
}
