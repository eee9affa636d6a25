package DordeNor;

/**
 * How a listing of tables is made: catalogs and schemas expanded, the metadata cache skipped, the tables sorted.
 */
public class TableQueryOptions {
	public boolean expandCatalogSchemas;
	public boolean skipCache;
	public boolean sortTables = true;
}
