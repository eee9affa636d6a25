package DordeNor;

import java.util.ArrayList;
import java.util.List;

/**
 * INFORMATION_SCHEMA.VIEWS: the views of the databases the session may use.
 */
final class ViewsHandler
	extends CatalogRowsBase
{
	public ViewsHandler( final TableSource select, final TargetCatalog source, final ColumnDescriptor[] columns )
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
					if ("VIEW".equals( table[1] ) && matchesTable( table[0] ))
					{
						rows.add( row.set( "TABLE_CATALOG", "def" ).set( "TABLE_SCHEMA", target.databaseName ).set( "TABLE_NAME", table[0] )
							.set( "VIEW_DEFINITION", "" ).set( "CHECK_OPTION", "NONE" ).set( "IS_UPDATABLE", "NO" ).set( "DEFINER", "" )
							.set( "SECURITY_TYPE", "DEFINER" ).set( "CHARACTER_SET_CLIENT", "utf8" )
							.set( "COLLATION_CONNECTION", "utf8_general_ci" ).build() );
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
