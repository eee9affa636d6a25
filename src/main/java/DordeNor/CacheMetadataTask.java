package DordeNor;

/**
 * Loads the metadata cache when the <tt>cachemetadata</tt> parameter is true.
 */
class CacheMetadataTask extends AbstractQueryStatement {

	@Override
	protected RecordSource createResult() throws Exception {
		// Cache loading is opt-in through the connection's cachemetadata setting.
		if (this.connection.getBoolean("cachemetadata", false) == true) {
			new MetadataCacheLoader(this.connection, this.connection.getSessionManager()).load();
		}

		// An empty result is returned whether or not the cache was loaded.
		return new EmptyResult(0);
	}
}
