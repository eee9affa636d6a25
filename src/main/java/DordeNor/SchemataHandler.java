package DordeNor;

import java.util.ArrayList;
import java.util.List;

/**
 * INFORMATION_SCHEMA.SCHEMATA: the server's own catalogs and the databases the session may use.
 */
final class SchemataHandler
	extends CatalogRowsBase
{
	public SchemataHandler( final TableSource select, final TargetCatalog source, final ColumnDescriptor[] columns )
	{
		super( select, source, columns );
	}

	@Override
	public RecordSource buildRows() throws Exception
	{
		List<String> names = new ArrayList<String>();
		names.add( DbNames.SERVER_CATALOG );
		for (DbTarget target : targets())
		{
			names.add( target.databaseName );
		}
		names.add( "mysql" );
		List<Row> rows = new ArrayList<Row>();
		RowBuilder row = new SimpleRowBuilder();
		for (String name : names)
		{
			if (this.schemaFilter == null || this.schemaFilter.equalsIgnoreCase( name ))
			{
				rows.add( row.set( "CATALOG_NAME", "def" ).set( "SCHEMA_NAME", name ).set( "DEFAULT_CHARACTER_SET_NAME", "utf8" )
					.set( "DEFAULT_COLLATION_NAME", "utf8_general_ci" ).build() );
			}
		}
		return result( rows, this.options );
	}
}
