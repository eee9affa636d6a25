package DordeNor;

import java.util.ArrayList;
import java.util.List;

/**
 * INFORMATION_SCHEMA.STATISTICS: the primary key of each table, as an index named PRIMARY.
 */
final class StatisticsHandler
	extends CatalogRowsBase
{
	public StatisticsHandler( final TableSource select, final TargetCatalog source, final ColumnDescriptor[] columns )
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
					int sequence = 0;
					for (ShowQuery.ColumnRow column : ShowQuery.listColumns( target.connection, table[0], null ))
					{
						sequence += column.key ? 1 : 0;
						if (column.key && matchesColumn( column.name ))
						{
							rows.add( row.set( "TABLE_CATALOG", "def" ).set( "TABLE_SCHEMA", target.databaseName ).set( "TABLE_NAME", table[0] )
								.set( "NON_UNIQUE", "0" ).set( "INDEX_SCHEMA", target.databaseName ).set( "INDEX_NAME", "PRIMARY" )
								.set( "SEQ_IN_INDEX", Integer.toString( sequence ) ).set( "COLUMN_NAME", column.name ).set( "COLLATION", "A" )
								.set( "NULLABLE", "" ).set( "INDEX_TYPE", "BTREE" ).set( "COMMENT", "" ).set( "INDEX_COMMENT", "" ).build() );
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
