package DordeNor;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of the server's catalogs whose rows come from the metadata of the databases of a session.
 */
abstract class CatalogRowsBase
	extends TableHandler
{
	/**
	 * The query that reads the table.
	 */
	protected final TableSource options;
	protected final TargetCatalog catalog;
	/**
	 * The database asked for, or null for all: read from the query when the rows are built.
	 */
	protected String schemaFilter;
	/**
	 * The catalog of the data sources to list, or null for all.
	 */
	protected String catalogFilter;

	protected CatalogRowsBase( final TableSource select, final TargetCatalog catalog, final ColumnDescriptor[] columns )
	{
		super( columns );
		this.options = select;
		this.catalog = catalog;
	}

	@Override
	public RecordSource build() throws Exception
	{
		this.schemaFilter = NameParts.of( this.options ).getSchemaFilter();
		return buildRows();
	}

	public abstract RecordSource buildRows() throws Exception;

	/**
	 * The databases asked for.
	 */
	protected List<DbTarget> targets()
	{
		if (this.schemaFilter == null)
		{
			return this.catalog.targets;
		}
		List<DbTarget> list = new ArrayList<DbTarget>();
		DbTarget target = this.catalog.findTarget( this.schemaFilter );
		if (target != null)
		{
			list.add( target );
		}
		return list;
	}
}
