package DordeNor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;

public class MetadataCache implements ExtendedMetadataSource
{
	// //////////////////////////////////////////////////////////////////////////////////
	// nested class definitions
	// //////////////////////////////////////////////////////////////////////////////////

	/** Enumeration specifying the various types of metadata that may be cached. */
	public enum MetadataType
	{
		Catalogs,
		Schemas,
		Tables,
		Views,
		Procedures,
		Columns,
		Indexes,
		SpParameters;
	}

	/**
	 * Enumeration specifying the completeness levels of the cached metadata.
	 */
	public enum CompletenessLevel
	{
		Empty,
		Partial,
		Full;
	}

	// ////////////////////////////////////////////////////////////////////////////////////
	// static data
	// ////////////////////////////////////////////////////////////////////////////////////

	/** Controls the output of debug statements to the console. */
	private static boolean debugLogging = false;

	/**
	 * Map containing all of the in-memory caches, keyed by the value of
	 * {@code cacheKey}.
	 */
	private static Hashtable<String, MetadataCacheStore> caches = new Hashtable<String, MetadataCacheStore>();

	// ////////////////////////////////////////////////////////////////////////////////////
	// class data
	// ////////////////////////////////////////////////////////////////////////////////////

	/** The delegate implementation that will be called if the cache is not populated. */
	private DataProvider delegate;
	/** The time in seconds for which to keep the metadata cached locally. */
	private int cacheDuration;
	/** The key used to get the cache from the collection of caches for this connection. */
	protected String cacheKey;
	/** The connection associated with the cache. */
	protected EbayConnectionBase connection;
	/** The key of the table whose columns are currently being grouped. */
	private String normalizedName;
	/**
	 * Flags used to indicate whether the metadata cache is enabled for a particular
	 * type of metadata.
	 */
	private CacheFlags cacheEnabled;

	// ////////////////////////////////////////////////////////////////////////////////////
	// methods
	// ////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Constructor.
	 * 
	 * @param connection
	 *          The database connection to use.
	 * @param delegate
	 *          The {@link MetadataProvider} implementation to use in the
	 *          event that the metadata cannot be retrieved from the cache.
	 */
	public MetadataCache(Connection3 connection, DataProvider delegate)
	{
		this.delegate = delegate;
		this.connection = (EbayConnectionBase)connection;

		this.cacheEnabled = buildCacheFlags(this.connection);
		this.cacheDuration = getCacheDuration(3600);

		this.cacheKey = getCacheKey();
		synchronized (caches)
		{
			if (caches.containsKey(this.cacheKey))
				caches.get(this.cacheKey).acquire();
		}
	}

	/**
	 * Clears all caches.
	 */
	public static void clearAllCaches()
	{
		caches = new Hashtable<String, MetadataCacheStore>();
	}

	/**
	 * Returns the cache associated with this cache's connection.
	 * 
	 * @return The cached metadata.
	 */
	protected MetadataCacheStore getCache()
	{
		String cacheKey = getCacheKey();
		MetadataCacheStore cache = caches.get(cacheKey);
		if (cache != null)
			return cache;

		synchronized (caches)
		{
			if (caches.containsKey(cacheKey)) {
				cache = caches.get(cacheKey);
				return cache;
			}

			cache = new MetadataCacheStore(connection.getDefaultCatalog(), connection.getDefaultSchema(), cacheDuration);
			caches.put(cacheKey, cache);

			return cache;
		}
	}

	/**
	 * Constructs a {@link CacheFlags} instance with the cache enabled flags set.
	 * 
	 * @param connection
	 *          The database connection to query to determine if caching
	 *          should be enabled.
	 * @return The {@link CacheFlags} instance.
	 */
	public static CacheFlags buildCacheFlags(EbayConnectionBase connection)
	{
		CacheFlags cacheEnabled = new CacheFlags();
		cacheEnabled.catalogs = isCacheEnabled(MetadataType.Schemas, connection);
		cacheEnabled.schemas = cacheEnabled.catalogs;
		cacheEnabled.views = isCacheEnabled(MetadataType.Tables, connection);
		cacheEnabled.tables = cacheEnabled.views;
		cacheEnabled.columns = isCacheEnabled(MetadataType.Columns, connection);
		cacheEnabled.procedures = isCacheEnabled(MetadataType.Procedures, connection);
		cacheEnabled.procedureParameters = isCacheEnabled(MetadataType.SpParameters, connection);
		cacheEnabled.indexes = isCacheEnabled(MetadataType.Indexes, connection);

		return cacheEnabled;
	}

	/**
	 * Returns whether caching is enabled for a particular metadata type based on
	 * connection properties.
	 * 
	 * @param type
	 *          One of the values of the {@code MetadataType} enumeration.
	 * @param connection
	 *          The database connection.
	 * @return {@code true} if the specified metadata is returned from the cache;
	 *         otherwise {@code false}.
	 */
	private static boolean isCacheEnabled(MetadataType type, EbayConnectionBase connection)
	{
		boolean defaultFlag;
		String computedFlag;

		switch (type)
		{
		case Catalogs:
		case Schemas:
		{
			computedFlag = connection.getProperty("cachemetadataschema");
			String computedFlag2 = connection.getProperty("cachemetadataschemas");
			defaultFlag = connection.getBooleanOption(DriverOption.CacheMetadataSchemas, true);

			try
			{
				if (!StringUtil.isBlank(computedFlag))
					return StringUtil.toBooleanOr(computedFlag, defaultFlag);
				else
					return StringUtil.isBlank(computedFlag2) ? defaultFlag : StringUtil
					    .toBooleanOr(computedFlag2, defaultFlag);
			}
			catch (Exception ex)
			{
				return defaultFlag;
			}
		}

		case Tables:
		case Views:
		{
			computedFlag = connection.getProperty("cachemetadatatable");
			String computedFlag2 = connection.getProperty("cachemetadatatables");
			defaultFlag = connection.getBooleanOption(DriverOption.CacheMetadataTables, true);

			try
			{
				if (!StringUtil.isBlank(computedFlag))
					return StringUtil.toBooleanOr(computedFlag, defaultFlag);
				else
					return StringUtil.isBlank(computedFlag2) ? defaultFlag : StringUtil
					    .toBooleanOr(computedFlag2, defaultFlag);
			}
			catch (Exception ex)
			{
				return defaultFlag;
			}
		}

		case Columns:
			return connection.getBooleanProperty("cachemetadatatablecolumns",
			    connection.getBooleanOption(DriverOption.CacheMetadataTableColumns, true));

		case Procedures:
			return connection.getBooleanProperty("cachemetadataprocedures",
			    connection.getBooleanOption(DriverOption.CacheMetadataProcedures, true));

		case SpParameters:
			return connection.getBooleanProperty("cachemetadataprocedureparameters",
			    connection.getBooleanOption(DriverOption.CacheMetadataProcedureParameters, true));

		case Indexes:
		{
			computedFlag = connection.getProperty("cachemetadataindex");
			String computedFlag2 = connection.getProperty("cachemetadataindexes");
			defaultFlag = connection.getBooleanOption(DriverOption.CacheMetadataIndex, true);

			try
			{
				if (!StringUtil.isBlank(computedFlag))
					return StringUtil.toBooleanOr(computedFlag, defaultFlag);
				else
					return StringUtil.isBlank(computedFlag2) ? defaultFlag : StringUtil
					    .toBooleanOr(computedFlag2, defaultFlag);
			}
			catch (Exception ex)
			{
				return defaultFlag;
			}
		}

		default:
			return false;
		}
	}

	/**
	 * Returns the object to be used if the cache is not populated or a cache
	 * refresh is necessary.
	 * 
	 * @return The delegated metadata provider.
	 */
	@Override
	public DataProvider getDelegate() throws Exception
	{
		return this.delegate;
	}

	@Override
	public RecordSource prepareQuery(ServiceRequest request) throws Exception
	{
		return delegate == null ? null : delegate.prepareQuery(request);
	}

	@Override
	public DataProvider getDataAccess() throws Exception
	{
		return delegate;
	}

	@Override
	public ExecOptions getDbOptionSet()
	{
		return delegate == null ? ExecOptions.DEFAULT : delegate.getDbOptionSet();
	}

	/**
	 * Retrieves the catalogs that are available in the cache.
	 * 
	 * @return a collection of available catalogs.
	 */
	@Override
	public CatalogInfo[] fetchCatalogs() throws Exception
	{
		if (delegate == null)
			return new CatalogInfo[0];

		if (cacheEnabled.catalogs)
		{
			MetadataCacheStore cache = this.getCache();
			cache.refreshIfExpired();

			CatalogInfo[] catalogs = cache.getCatalogs();
			if (catalogs != null)
				return catalogs;
			synchronized (cache.getLock(MetadataType.Catalogs, null, null, null))
			{
				catalogs = cache.getCatalogs();
				if (catalogs != null)
					return catalogs;

				if (debugLogging)
					System.out.println("MetadataQuery: calling next getCatalogs");

				catalogs = delegate.fetchCatalogs();
				synchronized (cache.getCatalogLock(MetadataType.Catalogs, null, null, null))
				{
					cache.addCatalogs(catalogs);
					cache.setStatus(MetadataType.Catalogs, null, null, CompletenessLevel.Full);
				}
			}

			return catalogs;
		}
		else
		{
			if (debugLogging)
				System.out.println("MetadataQuery: calling next getCatalogs");

			return delegate.fetchCatalogs();
		}
	}

	/**
	 * Retrieves the schemas that are available in the cache for the specified
	 * catalog.
	 * 
	 * @param catalog
	 *          The catalog for which the schemas should be returned.
	 * @return a collection of available schemas for the specified catalog.
	 */
	@Override
	public SchemaInfo[] fetchSchemas(String catalog) throws Exception
	{
		if (delegate == null)
			return new SchemaInfo[0];

		if (cacheEnabled.schemas)
		{
			MetadataCacheStore cache = this.getCache();
			cache.refreshIfExpired();

			SchemaInfo[] schemas = toSchemaInfos(cache.getSchemas(catalog));
			if (schemas != null)
				return schemas;
			synchronized (cache.getLock(MetadataType.Schemas, catalog, null, null))
			{
				schemas = toSchemaInfos(cache.getSchemas(catalog));
				if (schemas != null)
					return schemas;

				if (debugLogging)
					System.out.println(StringUtil.format("MetadataQuery: calling next getSchemas({0})",
					    new String[] { catalog }));

				schemas = delegate.fetchSchemas(catalog);
				synchronized (cache.getCatalogLock(MetadataType.Schemas, catalog, null, null))
				{
					if (schemas.length > 0)
					{
						boolean supportsMultipleCatalogs = connection.getBooleanOption(DriverOption.SupportsMultipleCatalogs,
						    false);

						cache.addSchemas(catalog, toNameValueSets(schemas));
						cache.setStatus(MetadataType.Catalogs, null, null, (catalog == null || !supportsMultipleCatalogs)
						    ? CompletenessLevel.Full : CompletenessLevel.Partial);
					}

					cache.setStatus(MetadataType.Schemas, catalog, null, CompletenessLevel.Full);
				}
			}

			return schemas;
		}
		else
		{
			if (debugLogging)
				System.out.println(StringUtil.format("MetadataQuery: calling next getSchemas({0})",
				    new String[] { catalog }));

			return delegate.fetchSchemas(catalog);
		}
	}

	/**
	 * Retrieves the tables that are available in the cache for the specified
	 * criteria.
	 * 
	 * @param catalog
	 *          The catalog to use for the search criteria.
	 * @param schema
	 *          The schema to use for the search criteria.
	 * @param tableName
	 *          The table name, which may contain a wildcard.
	 * @return a collection of tables matching the specified criteria.
	 */
	@Override
	public TableInfo[] fetchTables(String catalog, String schema, String tableName)
	    throws Exception
	{
		if (delegate == null)
			return new TableInfo[0];

		if (cacheEnabled.tables)
		{
			MetadataCacheStore cache = this.getCache();
			cache.refreshIfExpired();

			TableInfo[] tables = cache.getTableList(catalog, schema, tableName);
			if (tables != null)
				return tables;
			synchronized (cache.getLock(MetadataType.Tables, catalog, schema, tableName))
			{
				tables = cache.getTableList(catalog, schema, tableName);
				if (tables != null)
					return tables;

				if (debugLogging)
					System.out.println(StringUtil.format(
					    "MetadataQuery: calling next getTables({0}, {1}, {2})", new String[] { catalog, schema,
					        tableName }));

				tables = delegate.fetchTables(catalog, schema, tableName);
				synchronized (cache.getCatalogLock(MetadataType.Tables, catalog, schema, tableName))
				{
					if (tables.length > 0)
					{
						cache.addTables(catalog, schema, tables);
						if (StringUtil.indexOf(connection
						    .getNamedValues(DriverOption.QueryFullMetadata), "Tables") > -1)
						{
							cache.setStatus(MetadataType.Catalogs, null, null, CompletenessLevel.Full);
							cache.setStatus(MetadataType.Schemas, null, null, CompletenessLevel.Full);
						}
						else
						{
							boolean supportsMultipleCatalogs = connection.getBooleanOption(DriverOption.SupportsMultipleCatalogs,
							    false);
							boolean supportsMultipleSchemas = connection.getBooleanOption(DriverOption.SupportsMultipleSchemas,
							    false);

							cache.setStatus(MetadataType.Catalogs, null, null, supportsMultipleCatalogs
							    ? CompletenessLevel.Partial : CompletenessLevel.Full);
							cache.setStatus(MetadataType.Schemas, catalog, null, supportsMultipleSchemas
							    ? CompletenessLevel.Partial : CompletenessLevel.Full);
						}
					}

					cache.setStatus(MetadataType.Tables, catalog, schema, (tableName == null)
					    ? CompletenessLevel.Full : CompletenessLevel.Partial);
				}
			}

			return tables;
		}
		else
		{
			if (debugLogging)
				System.out.println(StringUtil.format(
				    "MetadataQuery: calling next getTables({0}, {1}, {2})", new String[] { catalog, schema,
				        tableName }));

			return delegate.fetchTables(catalog, schema, tableName);
		}
	}

	/**
	 * Retrieves the tables that are available in the cache for the specified
	 * criteria.
	 * 
	 * @param catalog
	 *          The catalog to use for the search criteria.
	 * @param schema
	 *          The schema to use for the search criteria.
	 * @param tableName
	 *          The table name, which may contain a wildcard.
	 * @param types
	 *          An array of the table types to include.
	 * @return a collection of tables matching the specified criteria.
	 */
	@Override
	public TableInfo[] getTables(String catalog, String schema, String tableName,
	    String[] types) throws Exception
	{
		if (delegate == null)
			return new TableInfo[0];

		if (cacheEnabled.tables)
		{
			MetadataCacheStore cache = this.getCache();
			cache.refreshIfExpired();

			TableInfo[] tables = cache.getTables(catalog, schema, tableName, types);
			if (tables != null)
				return tables;
			synchronized (cache.getLock(MetadataType.Tables, catalog, schema, tableName))
			{
				tables = cache.getTables(catalog, schema, tableName, types);
				if (tables != null)
					return tables;

				if (debugLogging)
					System.out.println(StringUtil.format(
					    "MetadataQuery: calling next getTables({0}, {1}, {2})", new String[] { catalog, schema,
					        tableName }));

				if (delegate instanceof ExtendedMetadataSource)
					tables = ((ExtendedMetadataSource)delegate).getTables(catalog, schema,
					    tableName, types);
				else
					tables = delegate.fetchTables(catalog, schema, tableName);

				synchronized (cache.getCatalogLock(MetadataType.Tables, catalog, schema, tableName))
				{
					if (tables.length > 0)
					{
						cache.addTables(catalog, schema, tables);
						if (StringUtil.indexOf(connection
						    .getNamedValues(DriverOption.QueryFullMetadata), "Tables") > -1)
						{
							cache.setStatus(MetadataType.Catalogs, null, null, CompletenessLevel.Full);
							cache.setStatus(MetadataType.Schemas, null, null, CompletenessLevel.Full);
						}
						else
						{
							boolean supportsMultipleCatalogs = connection.getBooleanOption(DriverOption.SupportsMultipleCatalogs,
							    false);
							boolean supportsMultipleSchemas = connection.getBooleanOption(DriverOption.SupportsMultipleSchemas,
							    false);

							cache.setStatus(MetadataType.Catalogs, null, null, supportsMultipleCatalogs
							    ? CompletenessLevel.Partial : CompletenessLevel.Full);
							cache.setStatus(MetadataType.Schemas, catalog, null, supportsMultipleSchemas
							    ? CompletenessLevel.Partial : CompletenessLevel.Full);
						}
					}

					cache.setStatus(MetadataType.Tables, catalog, schema, (tableName == null)
					    ? CompletenessLevel.Full : CompletenessLevel.Partial);
				}
			}

			return tables;
		}
		else
		{
			if (debugLogging)
				System.out.println(StringUtil.format(
				    "MetadataQuery: calling next getTables({0}, {1}, {2})", new String[] { catalog, schema,
				        tableName }));

			if (delegate instanceof ExtendedMetadataSource)
				return ((ExtendedMetadataSource)delegate).getTables(catalog, schema, tableName,
				    types);
			else
				return delegate.fetchTables(catalog, schema, tableName);
		}
	}

	/**
	 * Retrieves the views that are available in the cache for the specified
	 * criteria.
	 * 
	 * @param catalog
	 *          The catalog containing the view.
	 * @param schema
	 *          The schema containing the view.
	 * @param viewName
	 *          The view name, which may contain a wildcard.
	 * @return a collection of views matching the specified criteria.
	 */
	@Override
	public TableInfo[] fetchViews(String catalog, String schema, String viewName)
	    throws Exception
	{
		if (delegate == null)
			return new TableInfo[0];

		if (cacheEnabled.views)
		{
			MetadataCacheStore cache = this.getCache();
			cache.refreshIfExpired();

			TableInfo[] views = cache.getViews(catalog, schema, viewName);
			if (views != null)
				return views;
			synchronized (cache.getLock(MetadataType.Views, catalog, schema, viewName))
			{
				views = cache.getViews(catalog, schema, viewName);
				if (views != null)
					return views;

				if (debugLogging)
					System.out.println(StringUtil.format(
					    "MetadataQuery: calling next getViews({0}, {1}, {2})", new String[] { catalog,
					        schema, viewName }));

				views = delegate.fetchViews(catalog, schema, viewName);
				synchronized (cache.getCatalogLock(MetadataType.Views, catalog, schema, viewName))
				{
					if (views.length > 0)
					{
						cache.addViews(catalog, schema, views);
						if (StringUtil.indexOf(connection
						    .getNamedValues(DriverOption.QueryFullMetadata), "Views") > -1)
						{
							cache.setStatus(MetadataType.Catalogs, null, null, CompletenessLevel.Full);
							cache.setStatus(MetadataType.Schemas, null, null, CompletenessLevel.Full);
						}
					}

					cache.setStatus(MetadataType.Views, catalog, schema, (viewName == null)
					    ? CompletenessLevel.Full : CompletenessLevel.Partial);
				}
			}

			return views;
		}
		else
		{
			if (debugLogging)
				System.out.println(StringUtil.format(
				    "MetadataQuery: calling next getViews({0}, {1}, {2})", new String[] { catalog, schema,
				        viewName }));

			return delegate.fetchViews(catalog, schema, viewName);
		}
	}

	/**
	 * Retrieves the procedures that are available in the cache for the specified
	 * criteria.
	 * 
	 * @param catalog
	 *          The catalog containing the procedure.
	 * @param schema
	 *          The schema containing the procedure.
	 * @param procName
	 *          The procedure name, which may contain a wildcard.
	 * @return a collection of procedures matching the specified criteria.
	 */
	@Override
	public ProcedureInfo[] fetchProcedures(String catalog, String schema, String procName)
	    throws Exception
	{
		if (delegate == null)
			return new ProcedureInfo[0];

		if (cacheEnabled.procedures)
		{
			MetadataCacheStore cache = this.getCache();
			cache.refreshIfExpired();

			ProcedureInfo[] procs = cache.getProcedures(catalog, schema, procName);
			if (procs != null)
				return procs;
			synchronized (cache.getLock(MetadataType.Procedures, catalog, schema, procName))
			{
				procs = cache.getProcedures(catalog, schema, procName);
				if (procs != null)
					return procs;

				if (debugLogging)
					System.out.println(StringUtil.format(
					    "MetadataQuery: calling next getProcedures({0}, {1}, {2})", new String[] { catalog,
					        schema, procName }));

				procs = delegate.fetchProcedures(catalog, schema, procName);
				synchronized (cache.getCatalogLock(MetadataType.Procedures, catalog, schema,
				    procName))
				{
					cache.addProcedures(catalog, schema, procs);
					cache.setStatus(MetadataType.Procedures, catalog, schema, (procName == null)
					    ? CompletenessLevel.Full : CompletenessLevel.Partial);
				}
			}

			return procs;
		}
		else
		{
			if (debugLogging)
				System.out.println(StringUtil.format(
				    "MetadataQuery: calling next getProcedures({0}, {1}, {2})", new String[] { catalog,
				        schema, procName }));

			return delegate.fetchProcedures(catalog, schema, procName);
		}
	}

	/**
	 * Retrieves the table columns that are available in the cache for the specified
	 * criteria.
	 * 
	 * @param catalog
	 *          The catalog containing the table.
	 * @param schema
	 *          The schema containing the table.
	 * @param tableName
	 *          The table name, which may contain a wildcard.
	 * @return a collection of table columns matching the specified criteria.
	 */
	@Override
	public ColumnDescriptor[] fetchColumns(String catalog, String schema, String tableName)
	    throws Exception
	{
		if (delegate == null)
			return new ColumnDescriptor[0];

		if (cacheEnabled.columns && tableName != null && !SessionManager.isTempTable(new SqlSource(tableName)))
		{
			MetadataCacheStore cache = this.getCache();
			cache.refreshIfExpired();

			ColumnDescriptor[] columns = cache.getColumns(catalog, schema, tableName);
			if (columns != null)
				return columns;
			synchronized (cache.getLock(MetadataType.Columns, catalog, schema, tableName))
			{
				columns = cache.getColumns(catalog, schema, tableName);
				if (columns != null)
					return columns;

				if (debugLogging)
					System.out.println(StringUtil.format(
					    "MetadataQuery: calling next getColumns({0}, {1}, {2})", new String[] { catalog,
					        schema, tableName }));

				columns = delegate.fetchColumns(catalog, schema, tableName);

				boolean allowListExtraColumns = connection.getBooleanOption(DriverOption.AllowListExtraColumns,
				    false);
				synchronized (cache.getCatalogLock(MetadataType.Columns, catalog, schema,
				    tableName))
				{
					if (allowListExtraColumns)
						columns = filterColumns(columns, cache, catalog, schema, tableName);
					else
						cache.addColumns(catalog, schema, tableName, columns);
				}
			}

			return columns;
		}
		else
		{
			if (debugLogging)
				System.out.println(StringUtil.format(
				    "MetadataQuery: calling next getColumns({0}, {1}, {2})", new String[] { catalog,
				        schema, tableName }));

			ColumnDescriptor[] columns = delegate.fetchColumns(catalog, schema, tableName);

			if (connection.getBooleanOption(DriverOption.AllowListExtraColumns, false))
				return filterColumns(columns, null, catalog, schema, tableName);
			return columns;
		}
	}

	/**
	 * Retrieves the table indexes that are available in the cache for the specified
	 * criteria.
	 * 
	 * @param catalog
	 *          The catalog containing the table.
	 * @param schema
	 *          The schema containing the table.
	 * @param tableName
	 *          The table name.
	 * @return a collection of table indexes matching the specified criteria.
	 */
	@Override
	public IndexInfo[] fetchIndexes(String catalog, String schema, String tableName)
	    throws Exception
	{
		if (delegate == null)
			return new IndexInfo[0];

		if (cacheEnabled.indexes)
		{
			MetadataCacheStore cache = this.getCache();
			cache.refreshIfExpired();

			IndexInfo[] indexes = cache.getIndexes(catalog, schema, tableName);
			if (indexes != null)
				return indexes;
			synchronized (cache.getLock(MetadataType.Indexes, catalog, schema, tableName))
			{
				indexes = cache.getIndexes(catalog, schema, tableName);
				if (indexes != null)
					return indexes;

				if (debugLogging)
					System.out.println(StringUtil.format(
					    "MetadataQuery: calling next getIndexes({0}, {1}, {2})", new String[] { catalog,
					        schema, tableName }));

				indexes = delegate.fetchIndexes(catalog, schema, tableName);
				synchronized (cache.getCatalogLock(MetadataType.Indexes, catalog, schema,
				    tableName))
				{
					cache.addIndexes(catalog, schema, tableName, indexes);
				}
			}

			return indexes;
		}
		else
		{
			if (debugLogging)
				System.out.println(StringUtil.format(
				    "MetadataQuery: calling next getIndexes({0}, {1}, {2})", new String[] { catalog,
				        schema, tableName }));

			return delegate.fetchIndexes(catalog, schema, tableName);
		}
	}

	/**
	 * Retrieves the stored procedure parameters that are available in the cache for
	 * the specified criteria.
	 * 
	 * @param catalog
	 *          The catalog containing the procedure.
	 * @param schema
	 *          The schema containing the procedure.
	 * @param procName
	 *          The procedure name.
	 * @return a collection of stored procedure parameters matching the specified
	 *         criteria.
	 */
	@Override
	public ProcedureParamInfo[] fetchProcedureParameters(String catalog, String schema,
	    String procName) throws Exception
	{
		if (delegate == null)
			return new ProcedureParamInfo[0];

		if (cacheEnabled.procedureParameters)
		{
			MetadataCacheStore cache = this.getCache();
			cache.refreshIfExpired();

			ProcedureParamInfo[] spParameters = cache.getProcedureParams(catalog, schema,
			    procName);
			if (spParameters != null)
				return spParameters;
			synchronized (cache.getLock(MetadataType.SpParameters, catalog, schema, procName))
			{
				spParameters = cache.getProcedureParams(catalog, schema, procName);
				if (spParameters != null)
					return spParameters;

				if (debugLogging)
					System.out.println(StringUtil.format(
					    "MetadataQuery: calling next getProcedureParameters({0}, {1}, {2})", new String[] {
					        catalog, schema, procName }));

				spParameters = delegate.fetchProcedureParameters(catalog, schema, procName);
				synchronized (cache.getCatalogLock(MetadataType.SpParameters, catalog, schema,
				    procName))
				{
					cache.addProcedureParams(catalog, schema, procName, spParameters);
				}
			}

			return spParameters;
		}
		else
		{
			if (debugLogging)
				System.out.println(StringUtil.format(
				    "MetadataQuery: calling next getProcedureParameters({0}, {1}, {2})", new String[] {
				        catalog, schema, procName }));

			return delegate.fetchProcedureParameters(catalog, schema, procName);
		}
	}

	/**
	 * Passes the request to the delegate.
	 * 
	 * @param request
	 *          The ServiceRequest.
	 * @param options
	 *          the associated fetch options.
	 * @param type
	 *          The type passed on to the delegate.
	 * @return The result of the delegate, or {@code null} without one.
	 */
	@Override
	public RecordSource execute(ServiceRequest request, ParameterList options, int type)
	    throws Exception
	{
		if (delegate != null)
			return delegate.execute(request, options, type);

		return null;
	}

	/**
	 * Starts a new transaction on the delegate.
	 */
	@Override
	public void begin() throws Exception
	{
		if (delegate != null)
			delegate.begin();
	}

	/**
	 * Commits the transaction on the delegate.
	 */
	@Override
	public void commit() throws Exception
	{
		if (delegate != null)
			delegate.commit();
	}

	/**
	 * Rolls back the transaction on the delegate.
	 */
	@Override
	public void rollback() throws Exception
	{
		if (delegate != null)
			delegate.rollback();
	}

	/**
	 * Flushes the delegate.
	 */
	@Override
	public void flush() throws Exception
	{
		if (delegate != null)
			delegate.flush();
	}

	/**
	 * Sets whether the current transaction should be auto committed.
	 * 
	 * @param auto
	 *          Whether the current transaction should be auto committed.
	 */
	@Override
	public void changeAutoCommit(boolean auto) throws Exception
	{
		if (delegate != null)
			delegate.changeAutoCommit(auto);
	}

	@Override
	public boolean isAutoCommit() throws Exception
	{
		return delegate == null || delegate.isAutoCommit();
	}

	@Override
	public int isolationLevel() throws Exception
	{
		return delegate == null ? java.sql.Connection.TRANSACTION_NONE : delegate.isolationLevel();
	}

	@Override
	public void changeIsolationLevel(int level) throws Exception
	{
		if (delegate != null)
			delegate.changeIsolationLevel(level);
	}

	/**
	 * Cancels the currently running command of the delegate.
	 */
	@Override
	public void reset() throws Exception
	{
		if (delegate != null)
			delegate.reset();
	}

	/**
	 * Clears the delegate.
	 */
	@Override
	public void clearContext() throws Exception
	{
		if (delegate != null)
			delegate.clearContext();
	}

	/**
	 * Finishes the delegate.
	 */
	@Override
	public void release() throws java.lang.Exception
	{
		if (delegate != null)
			delegate.release();
	}

	/**
	 * Releases this instance from the shared cache and closes the delegate.
	 */
	@Override
	public void close() throws Exception
	{
		releaseCache();
		if (delegate != null)
			delegate.close();
	}

	/**
	 * Removes the cache for this connection from the in-memory collection of caches.
	 */
	public void removeCache()
	{
		synchronized (caches)
		{
			String cacheKey = getCacheKey();
			if (caches.containsKey(cacheKey))
				caches.remove(cacheKey);
		}
	}

	/**
	 * Marks the given area of the cache as loaded.
	 * 
	 * @param type
	 *          The type of metadata.
	 * @param catalog
	 *          The name of the catalog to mark as loaded.
	 * @param schema
	 *          The name of the schema to mark as loaded.
	 * @param table
	 *          The name of the table to mark as loaded.
	 */
	public void markLoaded(MetadataType type, String catalog, String schema, String table)
	{
		getCache().invalidate(type, catalog, schema, table);
	}

	/** Rekeys the cache when the cache key has changed. */
	public void rekeyCache()
	{
		synchronized (caches)
		{
			String cacheKey = computeCacheKey();

			if (this.cacheKey.equals(cacheKey))
				return;

			if (caches.containsKey(this.cacheKey))
			{
				MetadataCacheStore oldCache = caches.get(this.cacheKey);
				if (oldCache.getRefCount() > 1)
				{
					oldCache.release();
					if (caches.containsKey(cacheKey))
						caches.get(cacheKey).acquire();
					else
						caches.put(cacheKey, oldCache.clone());
				}
				else
				{
					caches.remove(this.cacheKey);
					caches.put(cacheKey, oldCache);
				}
			}

			this.cacheKey = cacheKey;
		}
	}

	/** Releases this cache instance from the shared cache collection. */
	public void releaseCache()
	{
		synchronized (caches)
		{
			if (caches.containsKey(cacheKey))
				caches.get(cacheKey).release();
		}
	}

	/**
	 * Filters the specified array of columns into the name-based groups required by
	 * the cache.
	 * 
	 * @param columns
	 *          The columns to be filtered.
	 * @param cache
	 *          A reference to the cache if available.
	 * @param catalog
	 *          The catalog for which the columns should be returned.
	 * @param schema
	 *          The schema for which the columns should be returned.
	 * @param tableName
	 *          The name of the table for which the columns should be returned.
	 * @return An array of the columns to return to the caller.
	 */
	private ColumnDescriptor[] filterColumns(ColumnDescriptor[] columns, MetadataCacheStore cache,
	    String catalog, String schema, String tableName)
	{
		List<ColumnDescriptor> filteredColumns = new ArrayList<ColumnDescriptor>();

		TreeMap<String, List<ColumnDescriptor>> nameColumnGroups = groupColumnsByName(columns);

		for (String key : nameColumnGroups.keySet())
		{
			List<ColumnDescriptor> nameGroup = nameColumnGroups.get(key);
			if (cache != null)
				cache.addColumns(nameGroup.get(0).getCatalogName(), nameGroup.get(0).getSchemaName(), nameGroup.get(
				    0).getTableName(), nameGroup.toArray(new ColumnDescriptor[0]));

			if ((StringUtil.isBlank(catalog) || StringUtil.matches(nameGroup.get(0).getCatalogName(), catalog))
			    && (StringUtil.isBlank(schema) || StringUtil.matches(nameGroup.get(0).getSchemaName(), schema))
			    && (StringUtil.isBlank(tableName) || StringUtil.matches(nameGroup.get(0).getTableName(), tableName)))
				filteredColumns.addAll(nameGroup);
		}

		return filteredColumns.toArray(new ColumnDescriptor[0]);
	}

	/**
	 * Computes the cache key to use for this connection.
	 * 
	 * @return The computed cache key.
	 */
	private String computeCacheKey()
	{
		String computedKey = connection.getConnectionString();
		for (String name : (List<String>) connection.getPropertyNames())
		{
			if (name.startsWith("_persist_"))
				continue;
			Object propertyVal = connection.getPropertyValue(name);
			if (!(propertyVal instanceof String))
				computedKey += ";" + name + "=" + propertyVal.hashCode();
		}

		return computedKey.toUpperCase();
	}

	/** Retrieves the number of seconds to keep the cached data in local memory. */
	private int getCacheDuration(int defaultDuration)
	{
		String duration = connection.getProperty("schemacacheduration");
		if (!StringUtil.isBlank(duration))
		{
			try
			{
				return StringUtil.toIntOr(duration, defaultDuration);
			}
			catch (ServiceException ex)
			{
				connection.log("The QueryCache property requires a numeric value.", 3);
			}
		}

		return defaultDuration;
	}

	/** Returns the cache key for this instance. */
	private String getCacheKey()
	{
		if (StringUtil.isBlank(cacheKey))
			cacheKey = computeCacheKey();

		return cacheKey;
	}

	/**
	 * Returns the contents of the specified array of columns grouped by name as a
	 * tree map.
	 * 
	 * @param columns
	 *          An array of column metadata.
	 * @return A {@link TreeMap} instance containing the contents of the array of
	 *         columns grouped by name.
	 */
	private TreeMap<String, List<ColumnDescriptor>> groupColumnsByName(
	    ColumnDescriptor[] columns)
	{
		TreeMap<String, List<ColumnDescriptor>> nameColumnGroups = new TreeMap<String, List<ColumnDescriptor>>(
		    String.CASE_INSENSITIVE_ORDER);

		for (ColumnDescriptor column : columns)
		{
			if (this.normalizedName == null)
				this.normalizedName = MetadataCacheStore.cacheKey(column.getCatalogName(), column.getSchemaName(), column.getTableName());
			else if (this.namesDiffer(column.getCatalogName(), column.getSchemaName(), column.getTableName()))
				this.normalizedName = MetadataCacheStore.cacheKey(column.getCatalogName(), column.getSchemaName(), column.getTableName());

			if (nameColumnGroups.containsKey(this.normalizedName))
				nameColumnGroups.get(this.normalizedName).add(column);
			else
			{
				List<ColumnDescriptor> nameColumns = new ArrayList<ColumnDescriptor>();
				nameColumns.add(column);

				nameColumnGroups.put(this.normalizedName, nameColumns);
			}
		}

		return nameColumnGroups;
	}

	/**
	 * Checks whether the specified names differ from the names based on the key.
	 * The key is compared from its end backwards, skipping '\0' characters.
	 * 
	 * @param catalog
	 *          The catalog to compare to the key.
	 * @param schema
	 *          The schema to compare to the key.
	 * @param table
	 *          The table to compare to the key.
	 * @return {@code true} if the specified name does not match the values based on
	 *         the key.
	 */
	private boolean namesDiffer(String catalog, String schema, String table)
	{
		int tablePos = table.length() - 1;
		int pos = this.normalizedName.length() - 1;
		while (tablePos >= 0)
		{
			char ch = this.normalizedName.charAt(pos);
			if (ch == '\0')
			{
				pos--;
				continue;
			}

			if (ch != Character.toUpperCase(table.charAt(tablePos)))
				return true;

			tablePos--;
			pos--;
		}

		if (StringUtil.isBlank(schema))
			return pos > 0 && this.normalizedName.charAt(pos) != '\0';

		int schemaPos = schema.length() - 1;
		while (schemaPos >= 0)
		{
			char ch = this.normalizedName.charAt(pos);
			if (ch == '\0')
			{
				pos--;
				continue;
			}

			if (ch != Character.toUpperCase(schema.charAt(schemaPos)))
				return true;

			schemaPos--;
			pos--;
		}

		if (StringUtil.isBlank(catalog))
			return pos > 0 && this.normalizedName.charAt(pos) != '\0';

		int catalogPos = catalog.length() - 1;
		while (catalogPos >= 0)
		{
			char ch = this.normalizedName.charAt(pos);
			if (ch == '\0')
			{
				pos--;
				continue;
			}

			if (ch != Character.toUpperCase(catalog.charAt(catalogPos)))
				return true;

			catalogPos--;
			pos--;
		}

		return pos > 0 && this.normalizedName.charAt(pos) != '\0';
	}

	/** The schemas the store holds, as the provider chain lists them; null when not cached. */
	private static SchemaInfo[] toSchemaInfos(NameValueSet[] values)
	{
		if (values == null)
			return null;
		SchemaInfo[] schemas = new SchemaInfo[values.length];
		for (int i = 0; i < values.length; i++)
			schemas[i] = new SchemaInfo(values[i].getName(), values[i].getValue());
		return schemas;
	}

	/** Schemas as the store holds them: catalog as the name, schema as the value. */
	private static NameValueSet[] toNameValueSets(SchemaInfo[] schemas)
	{
		NameValueSet[] values = new NameValueSet[schemas.length];
		for (int i = 0; i < schemas.length; i++)
			values[i] = new NameValueSet(schemas[i].getCatalog(), schemas[i].getSchema(), null);
		return values;
	}
}
