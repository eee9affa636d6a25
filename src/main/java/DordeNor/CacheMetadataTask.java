package DordeNor;

/**
 * Clears all metadata caches when the settings ask for it, and loads the
 * metadata cache when the <tt>cachemetadata</tt> parameter is true.
 */
class CacheMetadataTask extends AbstractQueryStatement {

	@Override
	protected RecordSource createResult() throws Exception {
		if (this.connection.getOption("ClearCache", false)) {
			MetadataCache.clearAllCaches();
		}

		if (this.connection.getBoolean("cachemetadata", false) == true) {
			new MetadataCacheLoader(this.connection, null).load();
		}

		return new EmptyResult(0);
	}
}
