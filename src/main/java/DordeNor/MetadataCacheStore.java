package DordeNor;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import DordeNor.MetadataCache.CompletenessLevel;
import DordeNor.MetadataCache.MetadataType;

class MetadataCacheStore
{
    private Hashtable<String, Object> locks = new Hashtable<String, Object>();

    private String defaultSchema;

    private String defaultCatalog;

    private CatalogCache catalogCache;

    private Hashtable<String, TimestampedValue> indexesCache = new Hashtable<String, TimestampedValue>();

    private Hashtable<String, TimestampedValue> columnsCache = new Hashtable<String, TimestampedValue>();

    private Hashtable<String, TimestampedValue> paramsCache = new Hashtable<String, TimestampedValue>();

    private int refCount;

    private int cacheDuration;

    public MetadataCacheStore(String defaultCatalog, String defaultSchema, int cacheDuration)
    {
        this.defaultSchema = defaultSchema;
        this.defaultCatalog = defaultCatalog;
        this.catalogCache = new CatalogCache();
        this.cacheDuration = cacheDuration;
        refCount = 1;
    }

    public static String normalize(String name)
    {
        return name == null ? "" : name.toUpperCase();
    }

    // Builds an upper-cased key of the form "catalog\0schema\0name\0".
    public static String cacheKey(String catalog, String schema, String name)
    {
        StringBuilder key = new StringBuilder();
        if (!StringUtil.isNullOrEmpty(catalog))
            key.append(catalog);
        key.append("\u0000");
        if (!StringUtil.isNullOrEmpty(schema))
            key.append(schema);
        key.append("\u0000");
        if (!StringUtil.isNullOrEmpty(name))
            key.append(name);
        key.append("\u0000");
        return key.toString().toUpperCase();
    }

    public void addCatalogs(CatalogInfo[] values)
    {
        catalogCache.addEntries(values);
    }

    public CatalogInfo[] getCatalogs()
    {
        List<?> values = catalogCache.queryValues(MetadataType.Catalogs, null, null, null);
        if (values != null)
        {
            CatalogInfo[] results = new CatalogInfo[values.size()];
            for (int i = 0; i < results.length; i++)
                results[i] = (CatalogInfo) values.get(i);
            return results;
        }
        return null;
    }

    public void addSchemas(String catalog, NameValueSet[] values)
    {
        for (int i = 0; i < values.length; i++)
        {
            NameValueSet kvs = values[i];
            String cat = resolveCatalog(catalog, kvs.getName());
            String sch = kvs.getValue();
            catalogCache.setValue(MetadataType.Schemas, cat, null, sch, kvs);
        }
    }

    public NameValueSet[] getSchemas(String catalog)
    {
        List<?> values = catalogCache.queryValues(MetadataType.Schemas, catalog, null, null);
        if (values != null)
        {
            NameValueSet[] results = new NameValueSet[values.size()];
            for (int i = 0; i < results.length; i++)
                results[i] = (NameValueSet) values.get(i);
            return results;
        }
        return null;
    }

    public void addViews(String catalog, String schema, TableInfo[] values)
    {
        for (int i = 0; i < values.length; i++)
        {
            TableInfo value = values[i];
            String cat = resolveCatalog(catalog, value.getCatalog());
            String sch = resolveSchema(schema, value.getSchema());
            String name = value.getName();
            catalogCache.setValue(MetadataType.Views, cat, sch, name, value);
        }
    }

    public TableInfo[] getViews(String catalog, String schema, String name)
    {
        if (!DriverSettings.GLOBAL.getNamedFlag(DriverOption.SupportsMultipleCatalogs, false))
            catalog = defaultCatalog;
        if (!DriverSettings.GLOBAL.getNamedFlag(DriverOption.SupportsMultipleSchemas, false))
            schema = defaultSchema;

        List<?> values = catalogCache.queryValues(MetadataType.Views, catalog, schema, name);
        if (values != null)
        {
            TableInfo[] results = new TableInfo[values.size()];
            for (int i = 0; i < results.length; i++)
                results[i] = (TableInfo) values.get(i);
            return results;
        }
        return null;
    }

    public void addTables(String catalog, String schema, TableInfo[] values)
    {
        for (int i = 0; i < values.length; i++)
        {
            TableInfo value = values[i];
            String cat = resolveCatalog(catalog, value.getCatalog());
            String sch = resolveSchema(schema, value.getSchema());
            String name = value.getName();
            catalogCache.setValue(MetadataType.Tables, cat, sch, name, value);
        }
    }

    public TableInfo[] getTables(String catalog, String schema, String name, String[] types)
    {
        if (!DriverSettings.GLOBAL.getNamedFlag(DriverOption.SupportsMultipleCatalogs, false))
            catalog = defaultCatalog;
        if (!DriverSettings.GLOBAL.getNamedFlag(DriverOption.SupportsMultipleSchemas, false))
            schema = defaultSchema;

        List<?> values = catalogCache.queryValues(MetadataType.Tables, catalog, schema, name);
        if (values != null)
        {
            List<TableInfo> results = new ArrayList<TableInfo>(values.size());

            for (int i = 0; i < values.size(); i++)
            {
                TableInfo table = (TableInfo) values.get(i);
                if (types == null || StringUtil.contains(types, table.getTableType()))
                    results.add(table);
            }

            if (results.size() != 0)
                return results.toArray(new TableInfo[results.size()]);
        }
        return null;
    }

    public TableInfo[] getTableList(String catalog, String schema, String name)
    {
        if (!DriverSettings.GLOBAL.getNamedFlag(DriverOption.SupportsMultipleCatalogs, false))
            catalog = defaultCatalog;
        if (!DriverSettings.GLOBAL.getNamedFlag(DriverOption.SupportsMultipleSchemas, false))
            schema = defaultSchema;

        List<?> values = catalogCache.queryValues(MetadataType.Tables, catalog, schema, name);
        if (values != null)
        {
            TableInfo[] results = new TableInfo[values.size()];
            for (int i = 0; i < results.length; i++)
                results[i] = (TableInfo) values.get(i);
            return results;
        }
        return null;
    }

    public void addProcedures(String catalog, String schema, ProcedureInfo[] values)
    {
        for (int i = 0; i < values.length; i++)
        {
            ProcedureInfo value = values[i];
            String cat = resolveCatalog(catalog, value.getCatalog());
            String sch = resolveSchema(schema, value.getSchema());
            String name = value.getName();
            catalogCache.setValue(MetadataType.Procedures, cat, sch, name, value);
        }
    }

    public ProcedureInfo[] getProcedures(String catalog, String schema, String name)
    {
        if (!DriverSettings.GLOBAL.getNamedFlag(DriverOption.SupportsMultipleCatalogs, false))
            catalog = defaultCatalog;
        if (!DriverSettings.GLOBAL.getNamedFlag(DriverOption.SupportsMultipleSchemas, false))
            schema = defaultSchema;

        List<?> values = catalogCache.queryValues(MetadataType.Procedures, catalog, schema, name);
        if (values != null)
        {
            ProcedureInfo[] results = new ProcedureInfo[values.size()];
            for (int i = 0; i < results.length; i++)
                results[i] = (ProcedureInfo) values.get(i);
            return results;
        }
        return null;
    }

    public ColumnDescriptor[] getColumns(String catalog, String schema, String name)
    {
        if (catalog == null)
            catalog = defaultCatalog;
        if (schema == null)
            schema = defaultSchema;

        String fullKey = cacheKey(catalog, schema, name);
        Hashtable<String, TimestampedValue> snapshot = columnsCache;
        if (name != null)
        {
            if (snapshot.containsKey(fullKey))
                return (ColumnDescriptor[]) snapshot.get(fullKey).value;
            return null;
        }

        // Without a table name, collect every cached entry under the catalog/schema key prefix.
        String prefix;
        if (catalog != null)
        {
            if (schema != null)
            {
                String key = cacheKey(catalog, schema, null);
                prefix = key.substring(0, key.length() - 1);
            }
            else
            {
                String key = cacheKey(catalog, null, null);
                prefix = key.substring(0, key.length() - 2);
            }
        }
        else
        {
            String key = cacheKey(catalog, null, null);
            prefix = key.substring(0, key.length() - 3);
        }

        List<ColumnDescriptor> columns = null;
        Enumeration<String> keys = snapshot.keys();
        while (keys.hasMoreElements())
        {
            String key = keys.nextElement();
            if (StringUtil.startsWith(key, prefix, false))
            {
                if (columns == null)
                    columns = new ArrayList<ColumnDescriptor>();

                ColumnDescriptor[] entryColumns = (ColumnDescriptor[]) snapshot.get(key).value;
                for (ColumnDescriptor column : entryColumns)
                    columns.add(column);
            }
        }

        return columns == null ? null : columns.toArray(new ColumnDescriptor[columns.size()]);
    }

    public ProcedureParamInfo[] getProcedureParams(String catalog, String schema, String name)
    {
        if (catalog == null)
            catalog = defaultCatalog;
        if (schema == null)
            schema = defaultSchema;

        String fullKey = cacheKey(catalog, schema, name);
        Hashtable<String, TimestampedValue> snapshot = paramsCache;
        if (snapshot.containsKey(fullKey))
            return (ProcedureParamInfo[]) snapshot.get(fullKey).value;
        return null;
    }

    public IndexInfo[] getIndexes(String catalog, String schema, String name)
    {
        if (catalog == null)
            catalog = defaultCatalog;
        if (schema == null)
            schema = defaultSchema;

        String fullKey = cacheKey(catalog, schema, name);
        Hashtable<String, TimestampedValue> snapshot = indexesCache;
        if (snapshot.containsKey(fullKey))
            return (IndexInfo[]) snapshot.get(fullKey).value;
        return null;
    }

    public void addIndexes(String catalog, String schema, String name, IndexInfo[] indexes)
    {
        if (indexes != null && indexes.length != 0)
        {
            String cat = resolveCatalog(catalog, indexes[0].getCatalog());
            String sch = resolveSchema(schema, indexes[0].getSchema());
            putIndexes(cacheKey(cat, sch, name), indexes);
        }
        else
        {
            String cat = resolveCatalog(catalog, null);
            String sch = resolveSchema(schema, null);
            putIndexes(cacheKey(cat, sch, name), new IndexInfo[0]);
        }
    }

    public void addColumns(String catalog, String schema, String name, ColumnDescriptor[] results)
    {
        if (results != null && results.length != 0)
        {
            // A request that is not fully qualified may span several tables, so group by each column's own table.
            if ((name == null || (catalog == null && DriverSettings.GLOBAL.getNamedFlag(DriverOption.SupportsMultipleCatalogs, false)) || (schema == null && DriverSettings.GLOBAL.getNamedFlag(DriverOption.SupportsMultipleSchemas,
                    false))))
            {
                Hashtable<String, List<ColumnDescriptor>> buffer = new Hashtable<String, List<ColumnDescriptor>>();
                int length = results == null ? 0 : results.length;

                for (int i = 0; i < length; i++)
                {
                    ColumnDescriptor value = results[i];
                    String key = cacheKey(resolveCatalog(catalog, value.getCatalog()), resolveSchema(schema, value.getSchema()), value.getTableName());
                    List<ColumnDescriptor> metas;
                    if (buffer.containsKey(key))
                        metas = buffer.get(key);
                    else
                        buffer.put(key, metas = new ArrayList<ColumnDescriptor>());
                    metas.add(value);
                }

                Enumeration<String> keys = buffer.keys();
                while (keys.hasMoreElements())
                {
                    String key = keys.nextElement();
                    List<ColumnDescriptor> metas = buffer.get(key);
                    putColumns(key, metas.toArray(new ColumnDescriptor[metas.size()]));
                }
            }
            else
            {
                String cat = resolveCatalog(catalog, results[0].getCatalog());
                String sch = resolveSchema(schema, results[0].getSchema());
                putColumns(cacheKey(cat, sch, name), results);
            }
        }
        else
        {
            String cat = resolveCatalog(catalog, null);
            String sch = resolveSchema(schema, null);
            putColumns(cacheKey(cat, sch, name), new ColumnDescriptor[0]);
        }
    }

    public void addProcedureParams(String catalog, String schema, String name, ProcedureParamInfo[] params)
    {
        if (params != null && params.length != 0)
        {
            String cat = resolveCatalog(catalog, params[0].getCatalog());
            String sch = resolveSchema(schema, params[0].getSchema());
            putProcedureParams(cacheKey(cat, sch, name), params);
        }
        else
        {
            String cat = resolveCatalog(catalog, null);
            String sch = resolveSchema(schema, null);
            putProcedureParams(cacheKey(cat, sch, name), new ProcedureParamInfo[0]);
        }
    }

    public void setStatus(MetadataType type, String catalog, String schema, CompletenessLevel status)
    {
        if (type == MetadataType.Catalogs)
            setCatalogStatus(status);
        else if (type == MetadataType.Schemas)
            setSchemaStatus(catalog, status);
        else if (type == MetadataType.Tables)
            setTableStatus(catalog, schema, status);
        else if (type == MetadataType.Views)
            setViewStatus(catalog, schema, status);
        else if (type == MetadataType.Procedures)
            setProcedureStatus(catalog, schema, status);
    }

    public void refreshIfExpired()
    {
        synchronized (getCatalogLock(MetadataType.Catalogs, null, null, null))
        {
            if (catalogCache.isExpired(cacheDuration))
            {
                catalogCache = new CatalogCache();
                indexesCache = new Hashtable<String, TimestampedValue>();
                columnsCache = new Hashtable<String, TimestampedValue>();
                paramsCache = new Hashtable<String, TimestampedValue>();
            }
        }
    }

    public void invalidate(MetadataType type, String catalog, String schema, String name)
    {
        String[] key = normalizeKeyParts(type, catalog, schema, name);
        Object lock = getCatalogLock(type, catalog, schema, name);

        switch (type)
        {
        case Catalogs:
        case Schemas:
        case Tables:
        case Views:
        case Procedures:
            synchronized (lock)
            {
                catalogCache.applyChange(type, key[0], key[1], key[2]);
            }
            break;
        case Columns:
        {
            String keyString = cacheKey(key[0], key[1], key[2]);
            if (columnsCache.containsKey(keyString))
            {
                synchronized (lock)
                {
                    if (columnsCache.containsKey(keyString))
                    {
                        Hashtable<String, TimestampedValue> temp = (Hashtable<String, TimestampedValue>) columnsCache.clone();
                        temp.remove(keyString);
                        columnsCache = temp;
                    }
                }
            }
            break;
        }
        case Indexes:
        {
            String keyString = cacheKey(key[0], key[1], key[2]);
            if (indexesCache.containsKey(keyString))
            {
                synchronized (lock)
                {
                    if (indexesCache.containsKey(keyString))
                    {
                        Hashtable<String, TimestampedValue> temp = (Hashtable<String, TimestampedValue>) indexesCache.clone();
                        temp.remove(keyString);
                        indexesCache = temp;
                    }
                }
            }
            break;
        }
        case SpParameters:
        {
            String keyString = cacheKey(key[0], key[1], key[2]);
            if (paramsCache.containsKey(keyString))
            {
                synchronized (lock)
                {
                    if (paramsCache.containsKey(keyString))
                    {
                        Hashtable<String, TimestampedValue> temp = (Hashtable<String, TimestampedValue>) paramsCache.clone();
                        temp.remove(keyString);
                        paramsCache = temp;
                    }
                }
            }
            break;
        }
        default:
            break;
        }
    }

    public Object getLock(MetadataType type, String catalog, String schema, String name)
    {
        String[] key = normalizeKeyParts(type, catalog, schema, name);
        String keyString = cacheKey(key[0], key[1], key[2]);

        if (!locks.containsKey(keyString))
        {
            synchronized (locks)
            {
                if (!locks.containsKey(keyString))
                    locks.put(keyString, new Object());
            }
        }
        return locks.get(keyString);
    }

    public Object getCatalogLock(MetadataType type, String catalog, String schema, String name)
    {
        return catalogCache;
    }

    public void acquire()
    {
        refCount++;
    }

    public void release()
    {
        refCount--;
    }

    public int getRefCount()
    {
        return refCount;
    }

    @Override
    public MetadataCacheStore clone()
    {
        MetadataCacheStore value = new MetadataCacheStore(this.defaultCatalog, this.defaultSchema, cacheDuration);
        value.catalogCache = this.catalogCache.clone();
        value.indexesCache = new Hashtable<String, TimestampedValue>(this.indexesCache);
        value.columnsCache = new Hashtable<String, TimestampedValue>(this.columnsCache);
        value.paramsCache = new Hashtable<String, TimestampedValue>(this.paramsCache);
        return value;
    }

    private void putColumns(String key, ColumnDescriptor[] columns)
    {
        TimestampedValue entry = new TimestampedValue();
        entry.value = columns;
        entry.timestamp = System.currentTimeMillis();
        columnsCache.put(key, entry);
    }

    private void putIndexes(String key, IndexInfo[] indexes)
    {
        TimestampedValue entry = new TimestampedValue();
        entry.value = indexes;
        entry.timestamp = System.currentTimeMillis();
        indexesCache.put(key, entry);
    }

    private void putProcedureParams(String key, ProcedureParamInfo[] params)
    {
        TimestampedValue entry = new TimestampedValue();
        entry.value = params;
        entry.timestamp = System.currentTimeMillis();
        paramsCache.put(key, entry);
    }

    private void setCatalogStatus(CompletenessLevel status)
    {
        if (catalogCache.state != CompletenessLevel.Full)
            catalogCache.state = status;
    }

    private void setSchemaStatus(String catalog, CompletenessLevel status)
    {
        if (catalog == null)
        {
            List<?> entries = catalogCache.getAllEntries();
            for (int i = 0; i < entries.size(); i++)
            {
                SchemaCache cache = (SchemaCache) entries.get(i);
                if (cache.status != CompletenessLevel.Full)
                    cache.status = status;
            }
        }
        else
        {
            SchemaCache cache = catalogCache.getEntry(catalog);
            if (cache != null && cache.status != CompletenessLevel.Full)
                cache.status = status;
        }
    }

    private void setViewStatus(String catalog, String schema, CompletenessLevel status)
    {
        if (catalog == null)
        {
            List<?> entries = catalogCache.getAllEntries();
            for (int i = 0; i < entries.size(); i++)
            {
                SchemaCache cache = (SchemaCache) entries.get(i);
                cache.setViewStatus(schema, status);
            }
        }
        else
        {
            SchemaCache cache = catalogCache.getEntry(catalog);
            if (cache != null)
                cache.setViewStatus(schema, status);
        }
    }

    private void setTableStatus(String catalog, String schema, CompletenessLevel status)
    {
        if (catalog == null)
        {
            List<?> entries = catalogCache.getAllEntries();
            for (int i = 0; i < entries.size(); i++)
            {
                SchemaCache cache = (SchemaCache) entries.get(i);
                cache.setTableStatus(schema, status);
            }
        }
        else
        {
            SchemaCache cache = catalogCache.getEntry(catalog);
            if (cache != null)
                cache.setTableStatus(schema, status);
        }
    }

    private void setProcedureStatus(String catalog, String schema, CompletenessLevel status)
    {
        if (catalog == null)
        {
            List<?> entries = catalogCache.getAllEntries();
            for (int i = 0; i < entries.size(); i++)
            {
                SchemaCache cache = (SchemaCache) entries.get(i);
                cache.setProcedureStatus(schema, status);
            }
        }
        else
        {
            SchemaCache cache = catalogCache.getEntry(catalog);
            if (cache != null)
                cache.setProcedureStatus(schema, status);
        }
    }

    private String resolveCatalog(String catalog, String actual)
    {
        String value = actual;
        if (StringUtil.isNullOrEmpty(actual))
            value = catalog;
        if (StringUtil.isNullOrEmpty(value))
            value = defaultCatalog;
        return value;
    }

    private String resolveSchema(String schema, String actual)
    {
        String value = actual;
        if (StringUtil.isNullOrEmpty(actual))
            value = schema;
        if (StringUtil.isNullOrEmpty(value))
            value = defaultSchema;
        return value;
    }

    private String[] normalizeKeyParts(MetadataType type, String catalog, String schema, String name)
    {
        switch (type)
        {
        case Catalogs:
            catalog = null;
            schema = null;
            name = null;
            break;
        case Schemas:
            catalog = catalog == null ? defaultCatalog : catalog;
            schema = null;
            name = null;
            break;
        case Tables:
        case Views:
        case Procedures:
            catalog = catalog == null ? defaultCatalog : catalog;
            schema = schema == null ? defaultSchema : schema;
            name = null;
            break;
        default:
            catalog = catalog == null ? defaultCatalog : catalog;
            schema = schema == null ? defaultSchema : schema;
            break;
        }

        return new String[] { catalog, schema, name };
    }
}
