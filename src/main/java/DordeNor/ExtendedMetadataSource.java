package DordeNor;

/**
 * A link of the provider chain that lists tables by type and passes what it does not hold to a delegate.
 */
public interface ExtendedMetadataSource extends DataProvider
{
	/**
	 * The tables matching the names (which may contain wildcards) whose type is one of types; all types when null.
	 */
	TableInfo[] getTables(String catalog, String schema, String tableName, String[] types) throws Exception;

	/**
	 * The link asked when the metadata is not held here.
	 */
	DataProvider getDelegate() throws Exception;
}
