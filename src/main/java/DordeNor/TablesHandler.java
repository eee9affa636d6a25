package DordeNor;

import java.util.ArrayList;
import java.util.List;

/**
 * INFORMATION_SCHEMA.TABLES: the tables and views of the databases the session may use.
 */
final class TablesHandler
	extends CatalogRowsBase
{
	public TablesHandler( final TableSource select, final TargetCatalog source, final ColumnDescriptor[] columns )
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
					if (matchesTable( table[0] ))
					{
						rows.add( row.set( "TABLE_CATALOG", "def" ).set( "TABLE_SCHEMA", target.databaseName ).set( "TABLE_NAME", table[0] )
							.set( "TABLE_TYPE", table[1] ).set( "ENGINE", "VIEW".equals( table[1] ) ? null : EbayDriverInfo.productName )
							.set( "VERSION", "10" ).set( "ROW_FORMAT", "Dynamic" ).set( "TABLE_COLLATION", "utf8_general_ci" )
							.set( "CREATE_OPTIONS", "" ).set( "TABLE_COMMENT", table[2] == null ? "" : table[2] ).build() );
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
