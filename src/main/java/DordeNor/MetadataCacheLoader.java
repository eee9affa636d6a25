package DordeNor;

/**
 * Fills the metadata cache of a connection with the tables, views and their columns of its data source, so
 * that later lookups are answered from the cache.
 */
class MetadataCacheLoader {

	private final EbayConnectionBase connection;
	private final DataProvider source;

	/**
	 * @param source the provider whose metadata is cached; null for the provider chain of the connection
	 */
	public MetadataCacheLoader(EbayConnectionBase connection, DataProvider source) {
		this.connection = connection;
		this.source = source;
	}

	/**
	 * Loads the metadata; the count of tables and views loaded.
	 */
	public int load() throws Exception {
		MetadataCache cache = new MetadataCache(connection, source != null ? source : connection.getDataProvider());
		try {
			int count = 0;
			for (TableInfo t : cache.fetchTables(null, null, null)) {
				cache.fetchColumns(t.getCatalog(), t.getSchema(), t.getName());
				count++;
			}
			for (TableInfo v : cache.fetchViews(null, null, null)) {
				cache.fetchColumns(v.getCatalog(), v.getSchema(), v.getName());
				count++;
			}
			connection.logMessage(Messages.format("Loaded the metadata of {0} tables and views into the cache.", count), 3);
			return count;
		} finally {
			cache.releaseCache();
		}
	}
}
