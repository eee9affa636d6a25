package DordeNor;

import java.util.ArrayList;
import java.util.List;

/**
 * INFORMATION_SCHEMA.TABLE_CONSTRAINTS: the primary key of each table that has one.
 */
final class TableConstraintsHandler
	extends CatalogRowsBase
{
	public TableConstraintsHandler( final TableSource select, final TargetCatalog source, final ColumnDescriptor[] columns )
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
					for (ShowQuery.ColumnRow column : ShowQuery.listColumns( target.connection, table[0], null ))
					{
						if (column.key)
						{
							rows.add( row.set( "CONSTRAINT_CATALOG", "def" ).set( "CONSTRAINT_SCHEMA", target.databaseName )
								.set( "CONSTRAINT_NAME", "PRIMARY" ).set( "TABLE_SCHEMA", target.databaseName ).set( "TABLE_NAME", table[0] )
								.set( "CONSTRAINT_TYPE", "PRIMARY KEY" ).build() );
							break;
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
