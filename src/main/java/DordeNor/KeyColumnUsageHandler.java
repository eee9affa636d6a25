package DordeNor;

import java.util.ArrayList;
import java.util.List;

/**
 * INFORMATION_SCHEMA.KEY_COLUMN_USAGE: the columns of the primary key of each table.
 */
final class KeyColumnUsageHandler
	extends CatalogRowsBase
{
	public KeyColumnUsageHandler( final TableSource select, final TargetCatalog source, final ColumnDescriptor[] columns )
	{
		super( select, source, columns );
	}

	@Override
	public RecordSource buildRows() throws Exception
	{
		List<Row> rows = new ArrayList<Row>();
		RowBuilder row = new SimpleRowBuilder();
		for (DbTarget target : targets())
		{
			try
			{
				for (String[] table : ShowQuery.listTables( target.connection, null ))
				{
					if (!matchesTable( table[0] ))
					{
						continue;
					}
					int position = 0;
					for (ShowQuery.ColumnRow column : ShowQuery.listColumns( target.connection, table[0], null ))
					{
						position += column.key ? 1 : 0;
						if (column.key && matchesColumn( column.name ))
						{
							rows.add( row.set( "CONSTRAINT_CATALOG", "def" ).set( "CONSTRAINT_SCHEMA", target.databaseName )
								.set( "CONSTRAINT_NAME", "PRIMARY" ).set( "TABLE_CATALOG", "def" ).set( "TABLE_SCHEMA", target.databaseName )
								.set( "TABLE_NAME", table[0] ).set( "COLUMN_NAME", column.name )
								.set( "ORDINAL_POSITION", Integer.toString( position ) ).build() );
						}
					}
				}
			}
			catch (Exception e)
			{
				report( e );
			}
		}
		return result( rows, this.options );
	}
}
