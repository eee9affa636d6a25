package DordeNor;

/**
 * Clears all metadata caches when the settings ask for it, and loads the
 * metadata cache when the <tt>cachemetadata</tt> parameter is true.
 */
class CacheMetadataTask extends AbstractQueryStatement {

	@Override
	protected RecordSource createResult() throws Exception {
		if (this.session.getSettings().isClearCache()) {
			MetadataCache.clearAllCaches();
		}

		if (parameters.getBoolean("cachemetadata", false) == true) {
			new MetadataCacheLoader(parameters, null).load();
		}

		return new EmptyResult(0);
	}
}
