/*
 * Exposes a fixed set of virtual sys_* tables (catalogs, schemas, tables, views, columns, keys,
 * procedures, indexes, driver settings, query and sync status, batch results) that can be read
 * with SELECT over a wrapped connection. getMetaColumns maps a table name to its column layout.
 * Each layout is built once into a static list under LOCK and shared by every instance. execute
 * resolves a SELECT against that layout, pulls filter values out of its WHERE clause, and calls
 * one row builder per table. Each row builder asks the Request2 connection for entries, narrows
 * them with wildcard filters and turns each entry into a ConfigSource row, and the rows end up in
 * a QueryResultSet. The per-query filter fields are written at the start of execute and read by
 * the row builders later in the same call, so that order matters.
 */
package DordeNor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Serves the sys_* tables for one connection. The column layouts and the custom-column lists are
 * static, so the first instance to build one fixes it for the whole process; only the connection
 * and the per-query filter text belong to an instance.
 */
public class SysMetadataProvider extends MetadataBase implements MetadataProvider {

    /**
     * Guards the lazy build of every static layout list. Each *Metadata method checks for null and
     * fills the list inside the same synchronized block, so two threads never build a list twice
     * or see one half-filled.
     */
    private static Object LOCK = new Object();
    private static List<ColumnDescriptor> catalogsColumns;
    private static List<ColumnDescriptor> schemasColumns;
    private static List<ColumnDescriptor> tablesViewsColumns;
    private static List<ColumnDescriptor> tablesColumns;
    private static List<ColumnDescriptor> viewsColumns;
    /**
     * Layouts for sys_tablecolumns and sys_viewcolumns; both are filled by addColumns with the
     * same fixed columns followed by their own custom columns.
     */
    private static List<ColumnDescriptor> tableColumnsCache;
    private static List<ColumnDescriptor> viewColumnsCache;
    private static List<ColumnDescriptor> proceduresColumns;
    private static List<ColumnDescriptor> procedureParametersColumns;
    private static List<ColumnDescriptor> keyColumnsColumns;
    private static List<ColumnDescriptor> foreignKeyColumns;
    private static List<ColumnDescriptor> connectionPropsColumns;
    private static List<ColumnDescriptor> sqlInfoColumns;
    private static List<ColumnDescriptor> queryStatsColumns;
    private static List<ColumnDescriptor> syncStatusColumns;
    private static List<ColumnDescriptor> identityColumns;
    private static List<ColumnDescriptor> indexesColumns;
    private static List<ColumnDescriptor> optionsColumns;
    private static List<ColumnDescriptor> informationColumns;
    /**
     * Maps each lower-cased sys_tablesviews column name to its position, for example "catalogname"
     * to 0. It is built by tablesViewsMetadata and attached to every row from getTablesViewsRows,
     * so that layout must be built before those rows are made; execute does this when it calls
     * getMetaColumns on the FROM table.
     */
    private static HashMap columnIndexMap;

    /**
     * Custom output columns parsed from the global driver settings. Each list stays null until its
     * ensure* method parses it, and then stays cached, as an empty list if the option is not set.
     */
    private static List<CustomColumn> customTableColumns;
	private static List<CustomColumn> customViewColumns;
	
    private static List<CustomColumn> customTables;
    private static List<CustomColumn> customViews;
    /**
     * Table custom columns followed by view custom columns. This order must match the order in
     * which getTablesViewsRows appends its values, because those rows are positional.
     */
    private static List<CustomColumn> customTableViewColumns;
    private static List<CustomColumn> customCatalogs;
    /**
     * Mode numbers carried by the int mode arguments. execute and the key builders pass them as
     * plain literals: 1 for column listing, 2 for the combined key listing, 3 for key-only, 4 for
     * foreign keys, 5 for imported and 6 for exported foreign keys.
     */
    private static final int MODE_PLAIN = 1;
    private static final int MODE_SESSION = 2;
    private static final int MODE_KEY = 3;
    private static final int MODE_FOREIGN_KEY = 4;
    private static final int MODE_IMPORT = 5;
    private static final int MODE_EXPORT = 6;
    private static String foreignKeyNameFormat = "FK_{0}_{1}_REF_{2}_{3}";
    /**
     * Raw filter text taken from the WHERE clause of the current query, which may contain
     * wildcards. execute writes these fields before it dispatches, and the row builders read them
     * to filter entries after fetching when the text holds wildcards.
     */
    private String schemaFilter;
    private String tableFilter;
    private String columnFilter;
    private String procedureFilter;
    /**
     * Characters escaped with a backslash by ConfigUtil.escapeWildcards before the filter text is
     * checked for wildcards.
     */
    private char[] wildcardChars = new char[]{'%', '_', '^', '[', ']', '\\'};
    /**
     * Set only when the supplied connection is a Request2; otherwise it stays null, and every row
     * builder reads through it.
     */
    private Request2 connection;

    /**
     * The base class gets the connection whatever its type. A null argument is accepted because
     * the instanceof test is false; parseCustomColumns depends on this.
     */
    public SysMetadataProvider(Connection3 connection) {
        super(connection, null);
        if (connection instanceof Request2) {
            this.connection = (Request2) connection;
        }
    }

    /**
     * A connection that is not a Request2 leaves the previous connection in place rather than
     * clearing it.
     */
    @Override
    public void setConnection(Connection3 connection) {
        if (connection instanceof Request2) {
            this.connection = (Request2) connection;
        }
    }

    @Override
    public RequestContext2 createContext(ServiceRequest request) throws Exception {
        // Each call wraps the request in a new ServiceContext.
        return new ServiceContext(request);
    }

    @Override
    public RequestContext2 createEmptyContext(ServiceRequest request) throws Exception {
        // The request is ignored; the context always has type None.
        return new EmptyContext(ContextType.None);
    }

    @Override
    public Connection3 getConnection() {
        return this.connection;
    }

    @Override
    public ColumnDescriptor[] getMetaColumns(String catalog, String schema, String table) throws Exception {
        TableMeta meta = null;
        if (ConfigUtil.sameText("sys_catalogs", table)) {
            meta = this.catalogsMetadata();
        } else if (ConfigUtil.sameText("sys_schemas", table)) {
            meta = this.schemasMetadata();
        } else if (ConfigUtil.sameText("sys_tables", table)) {
            meta = this.tablesMetadata();
        } else if (ConfigUtil.sameText("sys_views", table)) {
            meta = this.viewsMetadata();
        } else if (ConfigUtil.sameText("sys_tablesviews", table)) {
            meta = this.tablesViewsMetadata();			
        } else if (ConfigUtil.sameText("sys_tablecolumns", table)) {
            meta = this.tableColumnsMetadata();
        } else if (ConfigUtil.sameText("sys_viewcolumns", table)) {
            meta = this.viewColumnsMetadata();
        } else if (ConfigUtil.sameText("sys_procedures", table)) {
            meta = this.proceduresMetadata();
        } else if (ConfigUtil.sameText("sys_procedureparameters", table)) {
            meta = this.procedureParametersMetadata();
        } else if (ConfigUtil.sameText("sys_keycolumns", table)) {
            meta = this.keyColumnsMetadata();
        } else if (ConfigUtil.sameText("sys_foreignkeys", table)) {
            meta = this.foreignKeysMetadata();
        } else if (!ConfigUtil.sameText("sys_connection_props", table) && !ConfigUtil.sameText("sys_connection_properties", table)) {
            if (ConfigUtil.sameText("sys_sqlinfo", table)) {
                meta = this.sqlInfoMetadata();
            } else if (ConfigUtil.sameText("sys_querystats", table)) {
                meta = this.queryStatsMetadata();
            } else if (ConfigUtil.sameText("sys_syncstatus", table)) {
                meta = this.syncStatusMetadata();
            } else if (ConfigUtil.sameText("sys_identity", table)) {
                meta = this.identityMetadata();
            } else if (ConfigUtil.sameText("sys_indexes", table)) {
                meta = this.indexesMetadata();
            } else if (ConfigUtil.sameText("sys_options", table)) {
                meta = this.optionsMetadata();
            } else {
                // sys_information is the last known name, so anything that reaches here without
                // matching it raises the "does not exist" error.
                if (!ConfigUtil.sameText("sys_information", table)) {
                    throw new ConfigException("", Messages.format("The table [{0}] does not exist.", table));
                }

                meta = this.informationMetadata();
            }
        } else {
            meta = this.connectionPropsMetadata();
        }

        // A new TableMeta and a new array are returned on each call, built from the shared cached
        // list, so callers cannot reorder the static layout through the result.
        return meta.toArray();
    }

    @Override
    public RecordSource execute(ServiceRequest request, ParameterList parameters, int fetchMode) throws Exception {
        Statement2 statement = request.getConnection();
        // Statements that serves rejects are passed unchanged to delegate, so this provider only
        // handles its own tables.
        if (!serves(statement)) {
            return this.delegate.execute(request, parameters, fetchMode);
        }
        // Anything other than a plain Criteria select, such as an update, fails with a "400" error
        // before any metadata is touched.
        if (!(statement.getSelect() instanceof Criteria)) {
            throw ErrorFactory.create("400", Messages.format("Only SELECT queries can be executed on metadata tables."));
        }
        Criteria query = (Criteria) statement.getSelect();
        SqlSource from = query.getFrom();
        // Maps the lower-cased table name used in the query to its layout, so the resolvers can
        // check the column references against it.
        Hashtable temp = new Hashtable();
        if (from != null) {
            if (!ConfigUtil.isEmpty(from.getName())) {
                // Besides returning the layout, this call builds the static lists on first use,
                // including columnIndexMap, which getTablesViewsRows needs. An unknown table name
                // fails here.
                ColumnDescriptor[] selectColumns = this.getMetaColumns(from.getCatalog(), from.getSchema(), from.getName());
                if (!ConfigUtil.isEmpty(query.getTableName())) {
                    temp.put(query.getTableName().toLowerCase(), new TableMeta(selectColumns));
                }

                // The select is resolved first and then the column resolver walks the query with
                // the same map, binding each column reference to a layout column.
                SelectResolver resolver = new SelectResolver(this.connection);
                resolver.resolveQuery(statement, temp);
                query.accept(new QueryColumnResolver(this.connection, resolver, from.getCatalog(), from.getSchema(), from.getName(), temp));
            }
        }

        // Describe requests need only the result shape, so an empty row list is returned with the
        // resolved query and no rows are fetched.
        if (ModeFlags.isDescribe(fetchMode)) {
            return new QueryResultSet(new ArrayList(), query, this.connection, null);
        }
        List rows = null;
        List rowsList = null;
        Object builder = null;
        int limit = 0;
        // When IsPseudoColumn is absent or not a boolean, toBoolean falls back to false, so only
        // ordinary columns are listed.
        boolean isPseudoColumn = ConfigUtil.toBoolean(this.getFilterValue(query, "IsPseudoColumn", parameters), false);
        String catalog = this.getFilterValue(query, "CatalogName", parameters);
        // These lookups pass true for useColumnName; the plain getFilterValue calls below pass
        // false. The text kept here drives the filtering done after fetching.
        this.schemaFilter = this.getNamedFilterValue(query, "SchemaName", parameters, true);
        this.tableFilter = this.getNamedFilterValue(query, "TableName", parameters, true);
        this.columnFilter = this.getNamedFilterValue(query, "ColumnName", parameters, true);
        // hasWildcards writes its output into this builder, and that output becomes the pattern
        // passed to the connection when no wildcard is found.
        StringBuilder patternBuilder = new StringBuilder();
        String schemaPattern;
        // With no filter found, the schema filter is looked up again through getFilterValue.
        // Otherwise the escaped text is tested for wildcards.
        if (this.schemaFilter == null) {
            schemaPattern = this.getFilterValue(query, "SchemaName", parameters);
        } else {
            // A wildcard filter such as SchemaName LIKE 'sales%' yields a null pattern, so the
            // connection returns every schema and the row builder narrows the list with
            // schemaFilter. Text without wildcards is passed through as the pattern.
            schemaPattern = ConfigUtil.hasWildcards(ConfigUtil.escapeWildcards(this.schemaFilter, this.wildcardChars, '\\'), patternBuilder) ? null : patternBuilder.toString();
        }

        String tablePattern;
        if (this.tableFilter == null) {
            tablePattern = this.getFilterValue(query, "TableName", parameters);
        } else {
            // Same choice for tables: the connection gets a fixed name, or null plus a later
            // applyFilter on TableName when wildcards appear.
            tablePattern = ConfigUtil.hasWildcards(ConfigUtil.escapeWildcards(this.tableFilter, this.wildcardChars, '\\'), patternBuilder) ? null : patternBuilder.toString();
        }

        String columnPattern;
        if (this.columnFilter == null) {
            columnPattern = this.getFilterValue(query, "ColumnName", parameters);
        } else {
            // Same choice for columns; getColumnRows and getProcedureParameterRows read
            // columnFilter for their later filtering.
            columnPattern = ConfigUtil.hasWildcards(ConfigUtil.escapeWildcards(this.columnFilter, this.wildcardChars, '\\'), patternBuilder) ? null : patternBuilder.toString();
        }

        // Only a constant WHERE, for example 1 = 0, is evaluated here; any other WHERE leaves
        // qualifier null and rows are built normally.
        SqlConstants qualifier = query.getWhere() == null || !query.getWhere().isConstant() ? null : query.getWhere().evaluate();
        // Rows are built when there is no WHERE, when the WHERE is not constant, or when the
        // constant is true (asBoolean defaults to true). A constant false leaves rows null, which
        // becomes an empty result.
        if (query.getWhere() == null || qualifier == null || qualifier.asBoolean(true)) {
            if (ConfigUtil.sameText("sys_catalogs", query.getTableName())) {
                // The catalog list ignores every filter and carries the custom catalog columns.
                rows = this.getCatalogsRowsAll(customCatalogs);
            } else if (ConfigUtil.sameText("sys_schemas", query.getTableName())) {
                rows = this.getSchemasRows(catalog);
            } else if (ConfigUtil.sameText("sys_tables", query.getTableName())) {
                // TableType may supply several values, collected in WHERE order by
                // resolveParameterValues, or null when it is absent.
                rows = this.getTablesRows(catalog, schemaPattern, tablePattern, this.resolveParameterValues(query, "TableType", parameters), customTables);
            } else if (ConfigUtil.sameText("sys_views", query.getTableName())) {
                rows = this.getViewsRows(catalog, schemaPattern, tablePattern, customViews);
            } else if (ConfigUtil.sameText("sys_tablesviews", query.getTableName())) {
                rows = this.getTablesViewsRows(catalog, schemaPattern, tablePattern);				
            } else if (ConfigUtil.sameText("sys_tablecolumns", query.getTableName())) {
                // IsKey true selects mode 3, which keeps only key columns and reads them through
                // getColumnMetas. Otherwise mode 1 lists every column with full details.
                rows = this.getColumnRows(catalog, schemaPattern, tablePattern, columnPattern, ConfigUtil.toBoolean(this.getFilterValue(query, "IsKey", parameters), false) ? 3 : 1, isPseudoColumn, customTableColumns);
            } else if (ConfigUtil.sameText("sys_viewcolumns", query.getTableName())) {
                // View columns use the same builder with the view custom columns, so a view row
                // differs from a table row only in its extra columns.
                rows = this.getColumnRows(catalog, schemaPattern, tablePattern, columnPattern, ConfigUtil.toBoolean(this.getFilterValue(query, "IsKey", parameters), false) ? 3 : 1, isPseudoColumn, customViewColumns);
            } else if (ConfigUtil.sameText("sys_indexes", query.getTableName())) {
                rows = this.getIndexRows(catalog, schemaPattern, tablePattern);
            } else if (ConfigUtil.sameText("sys_procedures", query.getTableName())) {
                String procedureCatalog = this.getFilterValue(query, "CatalogName", parameters);
                String procedureSchema = this.getFilterValue(query, "SchemaName", parameters);
                String procedureName = this.getFilterValue(query, "ProcedureName", parameters);
                String procedureType = this.getFilterValue(query, "ProcedureType", parameters);
                // procedureFilter is stored so getProcedureRows can apply a wildcard name such as
                // 'Get%' after fetching; an exact name goes to the connection through
                // patternBuilder instead.
                this.procedureFilter = procedureName;
                rows = this.getProcedureRows(procedureCatalog, procedureSchema, this.procedureFilter == null || ConfigUtil.hasWildcards(this.procedureFilter, patternBuilder) ? null : patternBuilder.toString(), procedureType);
            } else if (ConfigUtil.sameText("sys_procedureparameters", query.getTableName())) {
                String parameterCatalog = this.getFilterValue(query, "CatalogName", parameters);
                String parameterSchema = this.getFilterValue(query, "SchemaName", parameters);
                String parameterProcedure = this.getFilterValue(query, "ProcedureName", parameters);
                String parameterColumn = this.getFilterValue(query, "ColumnName", parameters);
                this.procedureFilter = parameterProcedure;
                // The parameter listing narrows by procedure name in the same way, and the
                // ColumnName value is passed on for an exact parameter filter.
                rows = this.getProcedureParameterRows(parameterCatalog, parameterSchema, this.procedureFilter == null || ConfigUtil.hasWildcards(this.procedureFilter, patternBuilder) ? null : patternBuilder.toString(), parameterColumn);
            } else if (ConfigUtil.sameText("sys_keycolumns", query.getTableName())) {
                boolean isFk = ConfigUtil.toBoolean(this.getFilterValue(query, "IsForeignKey", parameters), false);
                // Mode 2, the default, returns primary keys and then foreign keys. IsForeignKey
                // true switches to 4 and IsKey true to 3. For example WHERE IsKey = 'true' yields
                // only primary-key rows; IsForeignKey wins when both are set.
                limit = 2;
                if (isFk) {
                    limit = 4;
                } else if (ConfigUtil.toBoolean(this.getFilterValue(query, "IsKey", parameters), false)) {
                    limit = 3;
                }

                rows = this.getKeyColumnRows(catalog, schemaPattern, tablePattern, columnPattern, limit, isPseudoColumn, (List)null);
            } else if (ConfigUtil.sameText("sys_foreignkeys", query.getTableName())) {
                // Imported foreign keys (5) are the default; only the exact text
                // FOREIGNKEY_TYPE_EXPORT, compared without case, switches to the exported listing
                // (6).
                limit = 5;
                if (ConfigUtil.sameText("FOREIGNKEY_TYPE_EXPORT", this.getFilterValue(query, "ForeignKeyType", parameters))) {
                    limit = 6;
                }

                rows = this.getForeignKeyRows(catalog, schemaPattern, tablePattern, columnPattern, limit, isPseudoColumn, (List)null);
            } else if (!ConfigUtil.sameText("sys_connection_props", query.getTableName()) && !ConfigUtil.sameText("sys_connection_properties", query.getTableName())) {
                if (ConfigUtil.sameText("sys_sqlinfo", query.getTableName())) {
					// SQL capability rows are filtered by getInfoRows when the WHERE is a single
					// column comparison.
					rows = getInfoRows(query.getWhere(), this.connection);
                } else if (ConfigUtil.sameText("sys_querystats", query.getTableName())) {
                    String argument2 = this.getFilterValue(query, "Id", parameters);
                    String connectionId = this.getFilterValue(query, "ConnectionId", parameters);
                    // Query statistics are looked up by connection id and query id; either may be
                    // null when the WHERE does not mention it.
                    rows = this.getQueryStatsRows(connectionId, argument2);
                } else if (ConfigUtil.sameText("sys_syncstatus", query.getTableName())) {
                    String argument = this.getFilterValue(query, "Query", parameters);
                    // The Query filter, when present, is parsed as a SELECT to restrict which
                    // sync-status entries are loaded.
                    rows = this.getSyncStatusRows(argument);
                } else if (ConfigUtil.sameText("sys_identity", query.getTableName())) {
                    rows = this.getIdentityRows();
                } else if (ConfigUtil.sameText("sys_options", query.getTableName())) {
                    // Driver options come from the global settings and are filtered by a single
                    // comparison, like sys_sqlinfo.
                    rows = getConnectionInfoRows(query.getWhere());
                } else if (ConfigUtil.sameText("sys_information", query.getTableName())) {
                    rows = getServerInfoRows();
                } 
            } else {
                // Connection properties start from the driver's property table and take their
                // Value from the live connection where it has one.
                PropertyTable props = EbayDriverInfo.getConnectionProperties();
                List names = this.connection.getPropertyNames();

                int i;
				//Provide the actual value for the property correctly
                for (i = 0; i < props.size(); ++i) {

                    String name = ConfigUtil.nullToEmpty(props.getRow(i).get("PropertyName"));
                    // Rows for these three property names are skipped, so they keep whatever Value
                    // the property table already carried.
                    if (name.equalsIgnoreCase("RTK") || name.equalsIgnoreCase("OAuthClientId") || name.equalsIgnoreCase("OAuthClientSecret")) {
                        continue;
                    }
                    // Only properties that the connection reports by name overwrite the Value
                    // column; all others keep the table's value.
                    if (names.contains(name)) {
                        props.getRow(i).put("Value", this.connection.getPropertyValue(name));
                    }
                }

                // Session properties are stored on the connection under names that begin with
                // "_persist_". Each one becomes an extra row unless its lower-cased name contains
                // one of the three excluded words.
                for (i = 0; i < names.size(); ++i) {
                    String argumentName = ((String)names.get(i)).toLowerCase();
                    if (argumentName.startsWith("_persist_") && !argumentName.contains("rtk") && !argumentName.contains("oauthclientid") && !argumentName.contains("oauthclientsecret")) {
                        // The values are positional and must follow the property table's column
                        // order: the name, a fixed description, the type String, two empty fields,
                        // the Session category, false, the current value, two True flags and the
                        // name again.
                        ArrayList values = new ArrayList();
                        values.add(argumentName);
                        values.add("This is a session property, used to save information about this connection.");
                        values.add("String");
                        values.add("");
                        values.add("");
                        values.add("Session");
                        values.add("false");
                        values.add(this.connection.getPropertyValue(argumentName));
                        values.add("True");
                        values.add("True");
                        values.add(argumentName);
                        props.addRow((String[])values.toArray(new String[values.size()]), PropertyTable.DEFAULT_FLAGS);
                    }
                }

                // normalize runs after all rows are added and before toList, so the session rows
                // are treated like the driver's own properties.
                props.normalize();
                rows = props.toList();
            }
        }

        // A null rows value, from a constant-false WHERE or an unmatched name in the inner branch,
        // becomes an empty list so callers always get a result set.
        return new QueryResultSet(rows == null ? new ArrayList() : rows, query, this.connection, null);
    }


    /**
     * Builds one row per catalog the connection reports. Each custom column is filled from the
     * entry by its target name. A failed catalog fetch is rethrown as a ConfigException carrying
     * the cause's message.
     */
    private List<ConfigSource> getCatalogsRowsAll(List<CustomColumn> targetOptions) throws ConfigException {
        NameValueSet[] intervalSet = null;
        try {
            intervalSet = this.connection.getCatalogs();
        } catch (Exception e) {
            throw new ConfigException("GetSchemas", ConfigUtil.messageOf(e), e);
        }

        List rows = new ArrayList();
        // A null catalog array from the connection gives an empty list, not an error.
        if (intervalSet != null) {
            for (NameValueSet interval : intervalSet) {
                ConfigSource source = RowSetFactory.createRowSet();
                source.put("CatalogName", interval.getName());
                if (targetOptions != null) {

                    for (CustomColumn sourceColumn : targetOptions)
                    {
                        source.put(sourceColumn.sourceName, interval.a(sourceColumn.targetName));
                    }
                }
                rows.add(source);
            }
        }

        return rows;
    }

    /**
     * Lists schemas for the given catalog, or for every catalog when it is null and the connection
     * allows that. The entry's name becomes CatalogName and its value becomes SchemaName.
     */
    private List<ConfigSource> getSchemasRows(String catalog) throws ConfigException
    {
        SchemaInfo[] intervalSet = null;
        try {
           intervalSet = this.connection.getSchemas(catalog);
        } catch (Exception e) {
            throw new ConfigException("GetCatalogs", ConfigUtil.messageOf(e), e);
        }

        List rows = new ArrayList();
        if (intervalSet != null) {
            for (SchemaInfo interval : intervalSet) {
                ConfigSource source = RowSetFactory.createRowSet();
                source.put("CatalogName", interval.getName());
                source.put("SchemaName", interval.getValue());
                rows.add(source);
            }
        }

        return rows;
    }

    /**
     * Fetches table entries with options taken from the connection and the global settings,
     * filters them further by wildcard, and copies the fixed fields plus each custom column from
     * the entry's properties.
     */
    private List<ConfigSource> getTablesRows(String catalog, String schema, String table, String[] tableTypes, List<CustomColumn> customCols) throws ConfigException {
        TableQueryOptions options = new TableQueryOptions();
        // The per-connection ExpandCatalogSchemas flag defaults to true. Sorting reads only the
        // global settings, also defaulting to true.
        options.expandCatalogSchemas = this.connection.getNamedFlag(DriverOption.ExpandCatalogSchemas, true);
        options.skipCache = false;
        options.sortTables = DriverSettings.GLOBAL.getNamedFlag(DriverOption.SortTables, true);
        //ebay has customized table
        TableInfoList tables = null;
        try {
            // Any value set for CustomizedTableTypeExtension in the global settings switches the
            // fetch to getTablesExt; the argument list is the same either way.
            if (DriverSettings.GLOBAL.getNamedValue(DriverOption.CustomizedTableTypeExtension, (String) null) != null) {
                //ebay customized table
                tables = this.connection.getTablesExt(catalog, schema, table, tableTypes, options);
            }
            else {
                tables = this.connection.getTables(catalog, schema, table, tableTypes, options);
            }
        } catch (Exception e) {
            throw new ConfigException("", ConfigUtil.messageOf(e), e);
        }

        // A null builder makes hasWildcards a pure test. The filter runs only for wildcard text,
        // because exact names were already passed to the connection as the pattern.
        if (ConfigUtil.hasWildcards(this.schemaFilter, (StringBuilder)null)) {
            if (this.schemaFilter != null) {
                tables.applyFilter(5, this.schemaFilter, "SchemaName");
            }
        }

        if (ConfigUtil.hasWildcards(this.tableFilter, (StringBuilder)null)) {
            if (this.tableFilter != null) {
                tables.applyFilter(5, this.tableFilter, "TableName");
            }
        }

        List rows = new ArrayList();

        for(int i = 0; i < tables.size(); ++i) {
            ConfigSource source = RowSetFactory.createRowSet();
            TableInfo info = tables.getEntry(i);
            source.put("CatalogName", info.getCatalog());
            source.put("SchemaName", info.getSchema());
            source.put("TableName", info.getTable());
            source.put("TableType", info.getTableType());
            source.put("Description", info.getDescription());
            // Each custom column's output value is the table entry's property named by targetName,
            // which is null when the entry lacks it.
            if (customCols != null) {
                Iterator iterator = customCols.iterator();

                while(iterator.hasNext()) {
                    CustomColumn customColumn = (CustomColumn)iterator.next();
                    source.put(customColumn.sourceName, info.getProperty(customColumn.targetName));
                }
            }
            rows.add(source);
        }

        return rows;
    }

	/**
	 * Reports the outcome of the connection's last batch, one row per affected record. The
	 * operation label comes from the statement type, and the Id column comes from the target
	 * table's first key column. The rows are read from the batch itself, or from the
	 * LastResultInfo rows when the batch holds none. With no last batch the list is empty.
	 */
	private List<ConfigSource> getIdentityRows() throws Exception
    {
        LastBatch batch = connection.getLastBatch();
        List rows = new ArrayList();
        if (batch != null) {
            // An empty string comes back when the target has no key or its columns cannot be read;
            // the code then falls back to a field literally named "Id".
            String targetIdColumn = getPrimaryKeyColumn(batch.getTarget(), connection);
            List resultRows = batch.getRows();
            String batchName = batch.getBatchName();
            Statement2 statement = batch.getStatement();
            // Statement types other than the four checked, and a null statement, keep the label
            // UNKNOWN.
            String operation = "UNKNOWN";
            if (statement != null) {
                if (statement.getStatementType() == StatementType.INSERT)
                    operation = "INSERTED";
                else if (statement.getStatementType() == StatementType.UPDATE)
                    operation = "UPDATED";
                else if (statement.getStatementType() == StatementType.DELETE)
                    operation = "DELETED";
                else if (statement.getStatementType() == StatementType.UPSERT)
                    operation = "UPSERTED";
            }
            if (resultRows != null) {
                Iterator i = resultRows.iterator();
                while (i.hasNext()) {
                    ConfigSource resultSource = (ConfigSource) i.next();
                    ConfigSource source = RowSetFactory.createRowSet();
                    // With a target key column of OrderID, for example, the value of the result
                    // field OrderID is written to the Id column.
                    source.put("Id", resultSource.get(ConfigUtil.isEmpty(targetIdColumn) ? "Id" : targetIdColumn));
                    source.put("Batch", batchName);
                    source.put("Operation", operation);
                    // A Success value that is absent or not a boolean counts as a failure. Message
                    // is set only when ErrorMessage is non-empty: a status code 404 with message
                    // Not found gives "404:Not found", and a message without a status code gives
                    // just "FAILED".
                    if (!ConfigUtil.toBoolean(resultSource.get("Success"), false)) {
                        String message = resultSource.get("ErrorMessage");
                        String statusCode = resultSource.get("ErrorStatusCode");
                        if (!ConfigUtil.isEmpty(message))
                            source.put("Message", ConfigUtil.isEmpty(statusCode) ? "FAILED" : statusCode + ":" + message);
                    }
                    rows.add(source);
                }
            }
            else {
                //Without batch rows the results are read from the LastResultInfo result set
                BulkRowsManager manager = connection.getBulkRowsManager();
                // The bulk rows manager is asked for its LastResultInfo result set, which is read
                // by column position.
                RecordSource results = null;
                TableMeta resultMetas;
                try {
                    results = manager.queryRows("LastResultInfo");
                    resultMetas = new TableMeta(results.getColumns());
                }
                catch (Exception e) {
                    // If the stored result cannot be queried, the rows collected so far are
                    // returned (an empty list) instead of an error.
                    return rows;
                }
                try {
                    int successIndex = resultMetas.indexOf("Success", null);
                    int statusIndex = resultMetas.indexOf("ErrorStatusCode", null);
                    int messageIndex = resultMetas.indexOf("ErrorMessage", null);
                    // idIndex stays -1 when the key column is unknown; those rows then carry no Id
                    // value at all.
                    int idIndex = ConfigUtil.isEmpty(targetIdColumn) ? -1 : resultMetas.indexOf(targetIdColumn, null);
                    while (results.next()) {
                        ConfigSource source = RowSetFactory.createRowSet();
                        if (idIndex > -1) {
                            source.put("Id", (String) results.getValue(idIndex, 12));
                        }
                        source.put("Batch", batchName);
                        source.put("Operation", operation);
                        // The Success column is read as a Boolean; a false value builds the same
                        // status-code-and-message text as the batch-row path.
                        if (!(Boolean) results.getValue(successIndex, 16)) {

                            String message = (String) results.getValue(messageIndex, 12);
                            String statusCode = (String) results.getValue(statusIndex, 12);
                            if (!ConfigUtil.isEmpty(message)) {
                                source.put("Message", ConfigUtil.isEmpty(statusCode) ? "FAILED" : statusCode + ":" + message);
                            }
                        }
                        rows.add(source);
                    }
                } finally {
                    try {
                        results.close();
                    } catch (Exception ee) {}
                }
            }
        }
        return rows;
    }

	

    /**
     * Turns each index entry into a row, converting the booleans, type and ordinal to text with +
     * "". Wildcard schema and table filters are applied after fetching, as in getTablesRows.
     */
    private List<ConfigSource> getIndexRows(String catalog, String schema, String table) throws ConfigException {
        Object rows = null;
        IndexInfoList indexes = this.connection.getIndexes(catalog, schema, table);
        if (ConfigUtil.hasWildcards(this.schemaFilter, (StringBuilder)null)) {
            if (this.schemaFilter != null) {
                indexes.applyFilter(5, this.schemaFilter, "SchemaName");
            }
        }

        if (ConfigUtil.hasWildcards(this.tableFilter, (StringBuilder)null)) {
            if (this.tableFilter != null) {
                indexes.applyFilter(5, this.tableFilter, "TableName");
            }
        }

        List results = new ArrayList();

        for(int i = 0; i < indexes.size(); ++i) {
            IndexInfo index = indexes.getEntry(i);

            ConfigSource source = RowSetFactory.createRowSet();

            source.put("CatalogName", index.getCatalog());
            source.put("SchemaName", index.getSchema());
            source.put("TableName", index.getTable());
            source.put("IndexName", index.getIndexName());
            source.put("ColumnName", index.getColumnName());
            source.put("IsUnique", index.isUnique() + "");
            source.put("IsPrimary", index.isPrimary() + "");
            source.put("Type", index.getType() + "");
            source.put("SortOrder", index.getSortOrder());
            source.put("Ordinal_Position", index.getOrdinal() + "");
            results.add(source);
        }

        return results;
    }

    /**
     * Lists views with the same filtering as tables. IsUpdateable is computed with the type forced
     * to VIEW, so a view defaults to "false" unless its IsUpdateable property says otherwise.
     */
    private List<ConfigSource> getViewsRows(String catalog, String schema, String table, List<CustomColumn> customCols) throws ConfigException {
        TableInfoList views = connection.getViews(catalog, schema, table);
        if (ConfigUtil.hasWildcards(this.schemaFilter, (StringBuilder)null)) {
            if (this.schemaFilter != null) {
                views.applyFilter(5, this.schemaFilter, "SchemaName");
            }
        }

        if (ConfigUtil.hasWildcards(this.tableFilter, (StringBuilder) null)) {
            if (this.tableFilter != null) {
                views.applyFilter(5, this.tableFilter, "TableName");
            }
        }

        List rows = new ArrayList();

        for (int i = 0; i < views.size(); ++i) {
            ConfigSource source = RowSetFactory.createRowSet();
            TableInfo pi = views.getEntry(i);
            source.put("CatalogName", pi.getCatalog());
            source.put("SchemaName", pi.getSchema());
            source.put("TableName", pi.getTable());
            source.put("TableType", pi.getTableType());
            source.put("Description", pi.getDescription());
            source.put("IsUpdateable", isUpdateable(pi, "VIEW"));
            if (customCols != null) {
                Iterator iterator = customCols.iterator();
                while (iterator.hasNext()) {
                    CustomColumn customColumn = (CustomColumn) iterator.next();
                    source.put(customColumn.sourceName, pi.getProperty(customColumn.targetName));
                }
            }
            rows.add(source);
        }
        return rows;
    }

    /**
     * Returns tables and views in one list. Each row is a positional Vector bound to
     * columnIndexMap rather than a named put, so the value order must follow tablesViewsMetadata:
     * six fixed columns, then the table custom columns, then the view custom columns.
     */
    private List<ConfigSource> getTablesViewsRows(String catalog, String schema, String table) throws ConfigException {
        TableInfoList tabViews = connection.getTablesViews(catalog, schema, table, false);
        if (ConfigUtil.hasWildcards(this.schemaFilter, (StringBuilder)null)) {
            if (this.schemaFilter != null) {
                tabViews.applyFilter(5, this.schemaFilter, "SchemaName");
            }
        }

        if (ConfigUtil.hasWildcards(this.tableFilter, (StringBuilder) null) ) {
            if (this.tableFilter != null) {
                tabViews.applyFilter(5, this.tableFilter, "TableName");
            }
        }

        // Sorting follows the connection's SortTables flag, default true, not the global setting
        // used by getTablesRows.
        if (this.connection.getNamedFlag(DriverOption.SortTables, true)) {
            tabViews.sort();
        }

        List rows = new ArrayList();

        for (int i = 0; i < tabViews.size(); ++i) {
            Vector values = new Vector(columnIndexMap.size());
            TableInfo pi = tabViews.getEntry(i);
            values.add(pi.getCatalog());//CatalogName
            values.add(pi.getSchema());//SchemaName
            values.add(pi.getTable());//TableName
            values.add(pi.getTableType());//TableType
            values.add(pi.getDescription());//Description
            // Passing null makes isUpdateable use the entry's own type, so tables default to
            // "true" and views to "false".
            values.add(isUpdateable(pi, null));//IsUpdateable
            // Only an entry whose type is TABLE (compared without case) fills the table custom
            // slots; every other type fills the view slots. With one table column and one view
            // column, a view row ends [..., IsUpdateable, null, viewProperty].
            boolean isTable = ConfigUtil.sameText("TABLE", pi.getTableType());
            if (customTables != null) {
                Iterator tabiterator = customTables.iterator();
                while (tabiterator.hasNext()) {
                    CustomColumn customColumn = (CustomColumn)tabiterator.next();
                    if (isTable)
                        values.add(pi.getProperty(customColumn.targetName));
                    else
                        values.add(null);
                }
            }
            if (customViews != null) {
                Iterator viewiterator = customViews.iterator();
                while (viewiterator.hasNext()) {
                    CustomColumn customColumn = (CustomColumn)viewiterator.next();
                    if (isTable)
                        values.add(null);
                    else
                        values.add(pi.getProperty(customColumn.targetName));
                }
            }
            ConfigSource row = RowSetFactory.createRowSet();
            row.setColumnMap(columnIndexMap);
            row.setValues(values);
            rows.add(row);
        }
        return rows;
    }

    /**
     * Lists columns for the matched tables. Mode 2 and above read key-aware metadata through
     * getColumnMetas, and mode 1 reads full column details through getColumns. The result is then
     * narrowed by wildcard filters, pseudo-column rules, key-only mode and an exact column name.
     * Fetch errors are logged at level 1 and give an empty list instead of an exception.
     */
    private List<ConfigSource> getColumnRows(String catalog, String schema, String table, String column, int mode, boolean getPseudoColumns, List<CustomColumn> customCols) throws ConfigException {
        TableMeta metas = new TableMeta();
        ColumnDescriptor[] allColumns;
        // Mode 3 casts the metadata to KeyTableMeta further down, so it must come from
        // getColumnMetas; mode 1 never reaches that cast.
        if (mode >= 2) {
            try {
                metas = this.connection.getColumnMetas(catalog, schema, table);
            } catch (Exception e) {
                connection.logError(ApplicationException.messageOf(e), 1);
            }
        } else {
            ColumnOptions options = new ColumnOptions();
            // Mode 1 asks for details and types but not keys, so IsKey reflects only what
            // getColumns sets.
            options.withDetails = true;
            options.withKeys = false;
            options.withTypes = true;
            //The API call column is only listed when ShowAPICallColumn is set.
            if (connection.getOption("ShowAPICallColumn", false)) {
                options.withApiCall = true;
            }
            try {
                allColumns = this.connection.getColumns(catalog, schema, table, options);
                metas = new TableMeta(allColumns);
            } catch (Exception e) {
                connection.logError(ApplicationException.messageOf(e), 1);
            }
        }

        if (ConfigUtil.hasWildcards(this.schemaFilter, (StringBuilder)null)) {
            if (this.schemaFilter != null) {
                metas.applyFilter(5, this.schemaFilter, "SchemaName");
            }
        }

        if (ConfigUtil.hasWildcards(this.tableFilter, (StringBuilder)null)) {
            if (this.tableFilter != null) {
                metas.applyFilter(5, this.tableFilter, "TableName");
            }
        }

        if (ConfigUtil.hasWildcards(this.columnFilter, (StringBuilder)null)) {
            if (this.columnFilter != null) {
                metas.applyFilter(5, this.columnFilter, "ColumnName");
            }
        }

        // PseudoColumns lists the pseudo columns that should also appear in a normal listing;
        // ColumnFactory.parseNames picks out the names that apply to this table.
        String pseudoColumns = this.connection.getPropertyValue("PseudoColumns");
        List pseudoColumnNames = ColumnFactory.parseNames(pseudoColumns, table);
        List rows = new ArrayList();

        for(int i = 0; i < metas.size(); ++i) {
            ConfigSource source = RowSetFactory.createRowSet();
            ColumnDescriptor meta = metas.getColumn(i);
            boolean isPseudoColumn = ConfigUtil.toBoolean(meta.getProperty("IsPseudoColumn"), false);
            // A row is kept when three tests pass. First, in pseudo mode only pseudo columns pass,
            // and otherwise regular columns pass along with pseudo columns named in PseudoColumns.
            // Second, in mode 3 the column must be a key. Third, a given column name must match
            // without case. For example, with getPseudoColumns false, a pseudo column listed in
            // PseudoColumns is kept.
            if ((getPseudoColumns ? isPseudoColumn : !isPseudoColumn || ColumnFactory.contains(pseudoColumnNames, meta.getColumnName())) && (mode != 3 || ((KeyTableMeta)metas).isKeyAt(i)) && (column == null || ConfigUtil.sameText(column, metas.nameAt(i)))) {
                source.put("CatalogName", meta.getCatalogName());
                source.put("SchemaName", meta.getSchemaName());
                source.put("TableName", meta.getTableName());
                source.put("ColumnName", meta.getColumnName());
                int dataType = meta.getDataType();
                source.put("DataType", dataType + "");
                source.put("DataTypeName", SqlTypes.typeNameOf(meta));
                // A value of -1 means the size is unknown, so Length, NumericScale and
                // NumericPrecision are set only for values of 0 or more and are otherwise left
                // unset.
                if (meta.getLength() > -1) {
                    source.put("Length", meta.getLength() + "");
                }

                if (meta.getNumericScale() > -1) {
                    source.put("NumericScale", meta.getNumericScale() + "");
                }

                source.put("IsNullable", meta.isNullable() + "");
                source.put("Description", meta.getDescription());
                source.put("Ordinal", meta.getOrdinal() + "");
                source.put("IsAutoIncrement", meta.isAutoIncrement() + "");
                source.put("IsGeneratedColumn", meta.isGeneratedColumn() + "");
                source.put("IsOwnedByDb", meta.isOwnedByDb() + "");
                source.put("IsReadOnly", meta.isReadOnly() + "");
                source.put("IsKey", meta.isKey() + "");
                // PrimaryKeyName is copied only for key columns; other rows leave it unset.
                if (meta.isKey()) {
                    source.put("PrimaryKeyName", meta.getProperty("PrimaryKeyName"));
                }
                source.put("IsArray", ConfigUtil.toBoolean(meta.getProperty("IsArray"), false) ? "true" : "false");
                source.put("IsPseudoColumn", isPseudoColumn ? "true" : "false");

                if (meta.getNumericPrecision() > -1) {
                    source.put("NumericPrecision", meta.getNumericPrecision() + "");
                }

                // Custom column values come from the column metadata's properties, keyed by each
                // entry's target name.
                if (customCols != null) {
                    Iterator iterator = customCols.iterator();

                    while(iterator.hasNext()) {
                        CustomColumn customColumn = (CustomColumn)iterator.next();
                        source.put(customColumn.sourceName, meta.getProperty(customColumn.targetName));
                    }
                }

                source.put("IsHidden", meta.isHidden() + "");

                // In key-only mode these flags are written last and replace the IsKey value set
                // above, so every row in this mode reports a key.
                if (mode == 3) {
                    source.put("IsKey", "true");
                    source.put("IsForeignKey", "false");
                }

                rows.add(source);
            }
        }
        return rows;
    }

    /**
     * Dispatches on the mode chosen by execute: 4 gives imported foreign keys only, 3 gives
     * primary keys only, and any other value gives primary-key rows followed by imported
     * foreign-key rows in one list.
     */
    private List<ConfigSource> getKeyColumnRows(String catalog, String schema, String table, String column, int mode, boolean getPseudoColumns, List<CustomColumn> customCols) throws Exception {
		List rows;
        if (mode == 4) {
            return this.getForeignKeyRows(catalog, schema, table, column, 5, getPseudoColumns, customCols);
        } else if (mode == 3) {
            return this.getPrimaryKeyRows(catalog, schema, table);
        } else {
            // getPrimaryKeyRows returns a new ArrayList, so the foreign-key rows can be appended
            // to it in place.
            rows = this.getPrimaryKeyRows(catalog, schema, table);
            rows.addAll(this.getForeignKeyRows(catalog, schema, table, column, 5, getPseudoColumns, customCols));
            return rows;
        }
    }

    /**
     * Keeps the key columns of the matching tables in their original order and turns them into key
     * rows. Unlike getColumnRows, errors from getColumnMetas are not caught here.
     */
    private List<ConfigSource> getPrimaryKeyRows(String catalog, String schema, String table) throws ConfigException {
        TableMeta metas = this.connection.getColumnMetas(catalog, schema, table);
        TableMeta setKey = new TableMeta();

        for (ColumnDescriptor meta : metas.toArray()) {
            if (meta.isKey()) {
                setKey.addColumn(meta);
            }
        }

        return toPrimaryKeyRows(setKey.toArray());
    }

    /**
     * Mode 6 requests exported keys (argument 2) and tags the rows FOREIGNKEY_TYPE_EXPORT. Any
     * other mode requests imported keys (argument 1) and tags them FOREIGNKEY_TYPE_IMPORT. A fetch
     * error is logged and leaves the empty array, so the result is an empty list.
     */
    private List<ConfigSource> getForeignKeyRows(String catalog, String schema, String table, String column, int mode, boolean getPseudoColumns, List<CustomColumn> customCols) throws ConfigException {
        ForeignKeyInfo[] fks = new ForeignKeyInfo[0];
        if (mode == 6) {
            try {
                fks = this.connection.getForeignKeys(catalog, schema, table, 2);
            } catch (Exception e) {
                this.connection.logError(ApplicationException.messageOf(e), 1);
            }

            return toForeignKeyRows(fks, "FOREIGNKEY_TYPE_EXPORT");
        } else {
            try {
                fks = this.connection.getForeignKeys(catalog, schema, table, 1);
            } catch (Exception e) {
                this.connection.logError(ApplicationException.messageOf(e), 1);
            }

            return toForeignKeyRows(fks, "FOREIGNKEY_TYPE_IMPORT");
        }
    }

    /**
     * Fetches procedures by exact name, or all procedures when the name is null. Wildcard schema
     * and name filters and an exact ProcedureType filter are applied afterwards.
     */
    private List<ConfigSource> getProcedureRows(String catalog, String schema, String name, String type) throws ConfigException {
        ProcedureInfoList procedures = this.connection.getProcedures(catalog, schema, name, false);
        if (ConfigUtil.hasWildcards(this.schemaFilter, (StringBuilder)null)) {
            if (this.schemaFilter != null) {
                procedures.applyFilter(5, this.schemaFilter, "SchemaName");
            }
        }

        if (ConfigUtil.hasWildcards(this.procedureFilter, (StringBuilder)null)) {
            if (this.procedureFilter != null) {
                procedures.applyFilter(5, this.procedureFilter, "ProcedureName");
            }
        }

        // The type filter runs whenever a ProcedureType value was given, whether or not it
        // contains wildcards.
        if (!ConfigUtil.isEmpty(type)) {
            procedures.applyFilter(5, type, "ProcedureType");
        }

        List rows = new ArrayList();

        for(int i = 0; i < procedures.size(); ++i) {
            ConfigSource source = RowSetFactory.createRowSet();
            ProcedureInfo pi = procedures.getEntry(i);
            source.put("CatalogName", pi.getCatalog());
            source.put("SchemaName", pi.getSchema());
            source.put("ProcedureName", pi.getName());
            source.put("Description", pi.getDescription());
            source.put("ProcedureType", pi.getType());
            rows.add(source);
        }

        return rows;
    }

    /**
     * Lists parameters of the matching procedures. Wildcard filters for schema, procedure and
     * column run after fetching, plus an exact ColumnName filter when one was given. The
     * NumbericScale key matches the layout column of the same spelling, so the two must change
     * together.
     */
    private List<ConfigSource> getProcedureParameterRows(String catalog, String schema, String procedureName, String column) throws ConfigException {
        ProcedureParamList params = this.connection.getProcedureParams(catalog, schema, procedureName);
        if (ConfigUtil.hasWildcards(this.schemaFilter, (StringBuilder)null)) {
            if (this.schemaFilter != null) {
                params.applyFilter(5, this.schemaFilter, "SchemaName");
            }
        }

        if (ConfigUtil.hasWildcards(this.procedureFilter, (StringBuilder)null)) {
            if (this.procedureFilter != null) {
                params.applyFilter(5, this.procedureFilter, "ProcedureName");
            }
        }

        if (ConfigUtil.hasWildcards(this.columnFilter, (StringBuilder)null)) {
            if (this.columnFilter != null) {
                params.applyFilter(5, this.columnFilter, "ColumnName");
            }
        }

        if (!ConfigUtil.isEmpty(column)) {
            params.applyFilter(5, column, "ColumnName");
        }

        List rows = new ArrayList();

        for(int i = 0; i < params.size(); ++i) {
            ConfigSource source = RowSetFactory.createRowSet();
            ProcedureParamInfo pi = params.getEntry(i);
            source.put("CatalogName", pi.getCatalog());
            source.put("SchemaName", pi.getSchema());
            source.put("ProcedureName", pi.getProcedure());
            source.put("ColumnName", pi.getColumn());
            source.put("Direction", pi.getDirection() + "");
            source.put("DataType", pi.getDataType() + "");
            source.put("DataTypeName", pi.getDataTypeName());
            source.put("NumericPrecision", pi.getPrecision() + "");
            source.put("Length", pi.getLength() + "");
            source.put("NumbericScale", pi.getScale() + "");
            source.put("IsNullable", pi.isNullable() + "");
            source.put("IsRequired", pi.isRequired() + "");
            source.put("IsArray", ConfigUtil.toBoolean(pi.getProperty("IsArray"), false) ? "true" : "false");
            source.put("Description", pi.getDescription());
            source.put("Ordinal", pi.getOrdinal() + "");
            rows.add(source);
        }

        return rows;
    }

    /**
     * Gets the cached entries for the given connection id and query id from CacheRegistry and
     * converts each one to a row.
     */
    private List<ConfigSource> getQueryStatsRows(String connectionId, String queryId) throws ConfigException {
        List rows = new ArrayList();
        CacheEntry[] entries = CacheRegistry.find(connectionId, queryId);

        for (CacheEntry entry : entries) {
            rows.add(toQueryStatRow(entry));
        }

        return rows;
    }

    /**
     * Opens the sync-status table for this connection and its data source and loads the status
     * entries, restricted by the parsed SELECT when Query text was given and called with null
     * otherwise. It then reads one row per entry with moveNext.
     */
    private List<ConfigSource> getSyncStatusRows(String selectSql) throws Exception {
        List rows = new ArrayList();
        SelectClause query = null;
        if (!ConfigUtil.isEmpty(selectSql)) {
            // The Query filter text is parsed as a full statement here, so text that does not
            // parse raises an exception from execute.
            Statement2 statement = Statement2.parse(selectSql);
            query = statement.getSelect();
        }

        SyncStatusTable table = SyncStatusTable.open(this.connection, this.connection.getDataSource());
        table.loadStatus(query);

        while(table.moveNext()) {
            ConfigSource source = RowSetFactory.createRowSet();
            source.put("ReplicateId", table.getReplicateId());
            source.put("Query", table.getQuery());
            source.put("Source", table.getSourceValue());
            source.put("Destination", table.getDestinationValue());
            source.put("Other", table.getOther());
            // Timestamps use a pattern with a literal T and a numeric zone offset. Absent times,
            // and absent Info and Status values, are left unset rather than written as empty text.
            if (table.getLastModTime() != null) {
                source.put("LastModTime", table.getLastModTime().format("yyyy-MM-dd'T'HH:mm:ssZ"));
            }

            if (table.getLastRunTime() != null) {
                source.put("LastRunTime", table.getLastRunTime().format("yyyy-MM-dd'T'HH:mm:ssZ"));
            }

            source.put("AffectedRows", table.getAffectedRows() + "");
            if (table.getInfo() != null) {
                source.put("Info", table.getInfo());
            }

            if (table.getStatus() != null) {
                source.put("Status", table.getStatus());
            }

            rows.add(source);
        }

        return rows;
    }

    /**
     * Copies one cache entry into a row. The start time uses a pattern without a zone, unlike the
     * sync-status times, and a null start time stays null.
     */
    private static ConfigSource toQueryStatRow(CacheEntry entry) throws ConfigException {
        ConfigSource source = RowSetFactory.createRowSet();
        source.put("Id", entry.id);
        source.put("ConnectionId", entry.connectionId);
        source.put("Sql", entry.sql);
        source.put("IsRunning", entry.running ? "true" : "false");
        source.put("StartTime", entry.startTime == null ? null : entry.startTime.format("yyyy-MM-dd HH:mm:ss"));
        source.put("AffectedRows", entry.affectedRows + "");
        return source;
    }

    /**
     * Builds the sys_catalogs layout on first use: CatalogName, then one string column per custom
     * catalog entry, numbered in order by index. The custom list is read once here, so settings
     * changed after the first build do not reach the layout.
     */
    private TableMeta catalogsMetadata() throws ConfigException {
        synchronized(LOCK) {
            if (catalogsColumns == null) {
                catalogsColumns = new ArrayList();
                int index = 0;
                catalogsColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_catalogs", "CatalogName", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));

                ensureCustomCatalogs();
                if (customCatalogs != null) {
                    Iterator iterator = customCatalogs.iterator();

                    while(iterator.hasNext()) {
                        CustomColumn customColumn = (CustomColumn)iterator.next();
                        catalogsColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_catalogs", customColumn.sourceName, "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                    }
                }
            }
        }

        return new TableMeta(catalogsColumns.toArray(new ColumnDescriptor[catalogsColumns.size()]));
    }

    /**
     * The schema layout has just CatalogName and SchemaName, in the same order getSchemasRows
     * fills them.
     */
    private TableMeta schemasMetadata() throws ConfigException {
        synchronized(LOCK) {
            if (schemasColumns == null) {
                schemasColumns = new ArrayList();
                int index = 0;
                schemasColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_schemas", "CatalogName", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                schemasColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_schemas", "SchemaName", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
            }
        }

        return new TableMeta(schemasColumns.toArray(new ColumnDescriptor[schemasColumns.size()]));
    }

    /**
     * Builds the sys_tablesviews layout and, in the same locked step, the name-to-position map
     * that the positional rows from getTablesViewsRows rely on.
     */
    private TableMeta tablesViewsMetadata() throws ConfigException {
        synchronized(LOCK) {
            if (tablesViewsColumns == null) {
                tablesViewsColumns = new ArrayList();
                int index = 0;
                tablesViewsColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_tablesviews", "CatalogName", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                tablesViewsColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_tablesviews", "SchemaName", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                tablesViewsColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_tablesviews", "TableName", "512", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                tablesViewsColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_tablesviews", "TableType", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                tablesViewsColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_tablesviews", "Description", "512", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                tablesViewsColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_tablesviews", "IsUpdateable", "3", index++, "boolean", false, true, (String)null, "", "", "", false, (String)null, false));
                // The combined custom list is also stored in the static field, keeping the
                // table-then-view order that getTablesViewsRows repeats.
                customTableViewColumns = combineCustomColumns();
                if (customTableViewColumns != null) {
                    Iterator iterator = customTableViewColumns.iterator();
                    while (iterator.hasNext()) {
                        CustomColumn customColumn = (CustomColumn)iterator.next();
                        tablesViewsColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_tablesviews", customColumn.sourceName, "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                    }
                }
                // index ends equal to the number of columns added, so every column gets an entry:
                // six fixed plus two custom gives positions 0 to 7.
                columnIndexMap = new HashMap();
                for (int j = 0; j < index; j++) {
                    columnIndexMap.put(tablesViewsColumns.get(j).getColumnName().toLowerCase(), j);
                }
            }
        }
        return new TableMeta(tablesViewsColumns.toArray(new ColumnDescriptor[tablesViewsColumns.size()]));
    }


    /**
     * The sys_tables layout: five fixed columns, then the custom table columns, which
     * getTablesRows fills by name from each table's properties.
     */
    private TableMeta tablesMetadata() throws ConfigException {
        synchronized(LOCK) {
            if (tablesColumns == null) {
                tablesColumns = new ArrayList();
                int index = 0;
                tablesColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_tables", "CatalogName", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                tablesColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_tables", "SchemaName", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                tablesColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_tables", "TableName", "512", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                tablesColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_tables", "TableType", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                tablesColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_tables", "Description", "512", index++, "string", false, true, "true", "", "", "", false, (String)null, false));
                ensureCustomTables();
                if (customTables != null) {
                    Iterator iterator = customTables.iterator();

                    while(iterator.hasNext()) {
                        CustomColumn customColumn = (CustomColumn)iterator.next();
                        tablesColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_tables", customColumn.sourceName, "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                    }
                }
            }
        }

        return new TableMeta(tablesColumns.toArray(new ColumnDescriptor[tablesColumns.size()]));
    }

	
    /**
     * The sys_views layout adds IsUpdateable after the five table columns, then the custom view
     * columns.
     */
    private TableMeta viewsMetadata() throws ConfigException {
        synchronized(LOCK) {
            if (viewsColumns == null) {
                viewsColumns = new ArrayList();
                int index = 0;
                viewsColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_views", "CatalogName", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                viewsColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_views", "SchemaName", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                viewsColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_views", "TableName", "512", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                viewsColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_views", "TableType", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                viewsColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_views", "Description", "512", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                viewsColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_views", "IsUpdateable", "3", index++, "boolean", false, true, (String)null, "", "", "", false, (String)null, false));
                ensureCustomViews();
                if (customViews != null) {
                    Iterator iterator = customViews.iterator();

                    while(iterator.hasNext()) {
                        CustomColumn customColumn = (CustomColumn)iterator.next();
                        viewsColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_views", customColumn.sourceName, "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                    }
                }
            }
        }

        return new TableMeta(viewsColumns.toArray(new ColumnDescriptor[viewsColumns.size()]));
    }

    /**
     * Ten fixed columns for sys_information, with the same names that getServerInfoRows writes
     * into its single row.
     */
    private TableMeta informationMetadata() throws ConfigException {
        synchronized(LOCK) {
            if (informationColumns == null) {
                informationColumns = new ArrayList();
                int index = 0;
                informationColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_information", "Product", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                informationColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_information", "Version", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                informationColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_information", "Datasource", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                informationColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_information", "NodeId", "512", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                informationColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_information", "HelpURL", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                informationColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_information", "License", "512", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                informationColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_information", "Location", "4096", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                informationColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_information", "Environment", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                informationColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_information", "DataSyncVersion", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                informationColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_information", "DataSyncCategory", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
            }
        }

        return new TableMeta(informationColumns.toArray(new ColumnDescriptor[informationColumns.size()]));
    }

    /**
     * Parses the custom table columns first so addColumns can append them after the fixed column
     * set.
     */
    private TableMeta tableColumnsMetadata() throws ConfigException {
        synchronized(LOCK) {
            if (tableColumnsCache == null) {
                tableColumnsCache = new ArrayList();
                ensureCustomTableColumns();
                addColumns(tableColumnsCache, "CData", "Ebay", "sys_tablecolumns", customTableColumns);
            }
        }
        return new TableMeta(tableColumnsCache.toArray(new ColumnDescriptor[tableColumnsCache.size()]));
    }

    /**
     * Same as the table variant, but the extra columns come from the custom view-column setting.
     */
    private TableMeta viewColumnsMetadata() throws ConfigException {
        synchronized(LOCK) {
            if (viewColumnsCache == null) {
                viewColumnsCache = new ArrayList();
				ensureCustomViewColumns();
                addColumns(viewColumnsCache, "CData", "Ebay", "sys_viewcolumns", customViewColumns);
            }
        }
        return new TableMeta(viewColumnsCache.toArray(new ColumnDescriptor[viewColumnsCache.size()]));
    }
	
    /**
     * Appends the shared column-listing layout: eighteen fixed columns, then IsPseudoColumn, then
     * one string column per custom entry. The index counter numbers them in order from 0.
     */
    private static void addColumns(List<ColumnDescriptor> columns, String namespace, String packageName, String tableName, List<CustomColumn> customColumns) throws ConfigException {
        int index = 0;
        columns.add(ColumnFactory.createColumn(namespace, packageName, tableName, "CatalogName", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
        columns.add(ColumnFactory.createColumn(namespace, packageName, tableName, "SchemaName", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
        columns.add(ColumnFactory.createColumn(namespace, packageName, tableName, "TableName", "512", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
        columns.add(ColumnFactory.createColumn(namespace, packageName, tableName, "ColumnName", "512", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
        columns.add(ColumnFactory.createColumn(namespace, packageName, tableName, "DataType", "12", index++, "int", false, true, (String)null, "", "", "", false, (String)null, false));
        columns.add(ColumnFactory.createColumn(namespace, packageName, tableName, "DataTypeName", "32", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
        columns.add(ColumnFactory.createColumn(namespace, packageName, tableName, "Length", "12", index++, "int", false, true, (String)null, "", "", "", false, (String)null, false));
        columns.add(ColumnFactory.createColumn(namespace, packageName, tableName, "NumericScale", "5", index++, "int", false, true, (String)null, "", "", "", false, (String)null, false));
        columns.add(ColumnFactory.createColumn(namespace, packageName, tableName, "IsNullable", "3", index++, "boolean", false, true, (String)null, "", "", "", false, (String)null, false));
        columns.add(ColumnFactory.createColumn(namespace, packageName, tableName, "Description", "1024", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
        columns.add(ColumnFactory.createColumn(namespace, packageName, tableName, "Ordinal", "12", index++, "int", false, true, (String)null, "", "", "", false, (String)null, false));
        columns.add(ColumnFactory.createColumn(namespace, packageName, tableName, "IsAutoIncrement", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
        columns.add(ColumnFactory.createColumn(namespace, packageName, tableName, "IsGeneratedColumn", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
        columns.add(ColumnFactory.createColumn(namespace, packageName, tableName, "IsReadOnly", "3", index++, "boolean", false, true, (String)null, "", "", "", false, (String)null, false));
        columns.add(ColumnFactory.createColumn(namespace, packageName, tableName, "IsKey", "3", index++, "boolean", false, true, (String)null, "", "", "", false, (String)null, false));
        columns.add(ColumnFactory.createColumn(namespace, packageName, tableName, "NumericPrecision", "12", index++, "int", false, true, (String)null, "", "", "", false, (String)null, false));
        columns.add(ColumnFactory.createColumn(namespace, packageName, tableName, "IsHidden", "3", index++, "boolean", false, true, (String)null, "", "", "", false, (String)null, false));
        columns.add(ColumnFactory.createColumn(namespace, packageName, tableName, "IsArray", "3", index++, "boolean", false, true, (String)null, "", "", "", false, (String)null, false));
        // The IsPseudoColumn column is created with the longer overload so that it carries
        // IsPseudoColumn=true as a column property, the same property getColumnRows reads to tell
        // pseudo columns apart.
        Hashtable subrowProps = new Hashtable();
        subrowProps.put("IsPseudoColumn", "true");
        columns.add(ColumnFactory.createColumn(namespace, packageName, tableName, "IsPseudoColumn", "3", index++, "boolean", false, true, (String)null, "", "", "", false, (String)null, false, false, (ColumnDescriptor[])null, subrowProps));
        if (customColumns != null) {
            Iterator iterator = customColumns.iterator();
            while (iterator.hasNext()) {
                CustomColumn customColumn = (CustomColumn)iterator.next();
                columns.add(ColumnFactory.createColumn(namespace, packageName, tableName, customColumn.sourceName, "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
            }
        }
    }


    /**
     * Layout for the last-batch report; its four names match the keys written by getIdentityRows.
     */
    private TableMeta identityMetadata() throws ConfigException {
        synchronized(LOCK) {
            if (identityColumns == null) {
                identityColumns = new ArrayList();
                int index = 0;
                identityColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_identity", "Id", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                identityColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_identity", "Batch", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                identityColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_identity", "Operation", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                identityColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_identity", "Message", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
            }
        }
        return new TableMeta(identityColumns.toArray(new ColumnDescriptor[identityColumns.size()]));
    }

    /**
     * Layout for sys_indexes. Type and Ordinal_Position are declared short, while getIndexRows
     * supplies them as text.
     */
    private TableMeta indexesMetadata() throws ConfigException {
        synchronized(LOCK) {
            if (indexesColumns == null) {
                indexesColumns = new ArrayList();
                int index = 0;
                indexesColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_indexes", "CatalogName", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                indexesColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_indexes", "SchemaName", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                indexesColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_indexes", "TableName", "512", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                indexesColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_indexes", "IndexName", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                indexesColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_indexes", "ColumnName", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                indexesColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_indexes", "IsUnique", "3", index++, "boolean", false, true, (String)null, "", "", "", false, (String)null, false));
                indexesColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_indexes", "IsPrimary", "3", index++, "boolean", false, true, (String)null, "", "", "", false, (String)null, false));
                indexesColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_indexes", "Type", "12", index++, "short", false, true, (String)null, "", "", "", false, (String)null, false));
                indexesColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_indexes", "SortOrder", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                indexesColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_indexes", "Ordinal_Position", "12", index++, "short", false, true, (String)null, "", "", "", false, (String)null, false));
            }
        }
        return new TableMeta(indexesColumns.toArray(new ColumnDescriptor[indexesColumns.size()]));
    }

    /**
     * Five columns for sys_procedures, matching the keys set in getProcedureRows.
     */
    private TableMeta proceduresMetadata() throws ConfigException {
        synchronized(LOCK) {
            if (proceduresColumns == null) {
                proceduresColumns = new ArrayList();
                int index = 0;
                proceduresColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_procedures", "CatalogName", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                proceduresColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_procedures", "SchemaName", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                proceduresColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_procedures", "ProcedureName", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                proceduresColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_procedures", "Description", "512", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                proceduresColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_procedures", "ProcedureType", "512", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
            }
        }
        return new TableMeta(proceduresColumns.toArray(new ColumnDescriptor[proceduresColumns.size()]));
    }

    /**
     * Fifteen columns for sys_procedureparameters, in the order getProcedureParameterRows puts
     * them, including the NumbericScale spelling.
     */
    private TableMeta procedureParametersMetadata() throws ConfigException {
        synchronized(LOCK) {
            if (procedureParametersColumns == null) {
                procedureParametersColumns = new ArrayList();
                int index = 0;
                procedureParametersColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_procedureparameters", "CatalogName", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                procedureParametersColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_procedureparameters", "SchemaName", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                procedureParametersColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_procedureparameters", "ProcedureName", "512", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                procedureParametersColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_procedureparameters", "ColumnName", "512", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                procedureParametersColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_procedureparameters", "Direction", "12", index++, "int", false, true, (String)null, "", "", "", false, (String)null, false));
                procedureParametersColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_procedureparameters", "DataType", "12", index++, "int", false, true, (String)null, "", "", "", false, (String)null, false));
                procedureParametersColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_procedureparameters", "DataTypeName", "32", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                procedureParametersColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_procedureparameters", "NumericPrecision", "12", index++, "int", false, true, (String)null, "", "", "", false, (String)null, false));
                procedureParametersColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_procedureparameters", "Length", "12", index++, "int", false, true, (String)null, "", "", "", false, (String)null, false));
                procedureParametersColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_procedureparameters", "NumbericScale", "5", index++, "int", false, true, (String)null, "", "", "", false, (String)null, false));
                procedureParametersColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_procedureparameters", "IsNullable", "3", index++, "boolean", false, true, (String)null, "", "", "", false, (String)null, false));
                procedureParametersColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_procedureparameters", "IsRequired", "3", index++, "boolean", false, true, (String)null, "", "", "", false, (String)null, false));
                procedureParametersColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_procedureparameters", "IsArray", "3", index++, "boolean", false, true, (String)null, "", "", "", false, (String)null, false));
                procedureParametersColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_procedureparameters", "Description", "512", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                procedureParametersColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_procedureparameters", "Ordinal", "12", index++, "int", false, true, (String)null, "", "", "", false, (String)null, false));
            }
        }
        return new TableMeta(procedureParametersColumns.toArray(new ColumnDescriptor[procedureParametersColumns.size()]));
    }

    /**
     * Layout shared by primary-key and foreign-key rows in sys_keycolumns. Primary-key rows leave
     * the ForeignKeyName and Referenced* columns unset.
     */
    private TableMeta keyColumnsMetadata() throws ConfigException {
        synchronized(LOCK) {
            if (keyColumnsColumns == null) {
                keyColumnsColumns = new ArrayList();
                int index = 0;
                keyColumnsColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_keycolumns", "CatalogName", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                keyColumnsColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_keycolumns", "SchemaName", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                keyColumnsColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_keycolumns", "TableName", "512", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                keyColumnsColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_keycolumns", "ColumnName", "512", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                keyColumnsColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_keycolumns", "IsKey", "3", index++, "boolean", false, true, (String)null, "", "", "", false, (String)null, false));
                keyColumnsColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_keycolumns", "IsForeignKey", "3", index++, "boolean", false, true, (String)null, "", "", "", false, (String)null, false));
                keyColumnsColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_keycolumns", "PrimaryKeyName", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                keyColumnsColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_keycolumns", "ForeignKeyName", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                keyColumnsColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_keycolumns", "ReferencedCatalogName", "512", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                keyColumnsColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_keycolumns", "ReferencedSchemaName", "512", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                keyColumnsColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_keycolumns", "ReferencedTableName", "512", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                keyColumnsColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_keycolumns", "ReferencedColumnName", "512", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
            }
        }

        return new TableMeta(keyColumnsColumns.toArray(new ColumnDescriptor[keyColumnsColumns.size()]));
    }

    /**
     * The same columns as sys_keycolumns plus ForeignKeyType, which tells imported keys from
     * exported ones.
     */
    private TableMeta foreignKeysMetadata() throws ConfigException {
        synchronized(LOCK) {
            if (foreignKeyColumns == null) {
                foreignKeyColumns = new ArrayList();
                int index = 0;
                foreignKeyColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_foreignkeys", "CatalogName", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                foreignKeyColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_foreignkeys", "SchemaName", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                foreignKeyColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_foreignkeys", "TableName", "512", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                foreignKeyColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_foreignkeys", "ColumnName", "512", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                foreignKeyColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_foreignkeys", "IsKey", "3", index++, "boolean", false, true, (String)null, "", "", "", false, (String)null, false));
                foreignKeyColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_foreignkeys", "IsForeignKey", "3", index++, "boolean", false, true, (String)null, "", "", "", false, (String)null, false));
                foreignKeyColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_foreignkeys", "PrimaryKeyName", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                foreignKeyColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_foreignkeys", "ForeignKeyName", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                foreignKeyColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_foreignkeys", "ReferencedCatalogName", "512", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                foreignKeyColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_foreignkeys", "ReferencedSchemaName", "512", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                foreignKeyColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_foreignkeys", "ReferencedTableName", "512", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                foreignKeyColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_foreignkeys", "ReferencedColumnName", "512", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                foreignKeyColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_foreignkeys", "ForeignKeyType", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
            }
        }
        return new TableMeta(foreignKeyColumns.toArray(new ColumnDescriptor[foreignKeyColumns.size()]));
    }

    /**
     * Ten columns for connection properties, filled from the driver's property table and the
     * session rows built in execute.
     */
    private TableMeta connectionPropsMetadata() throws ConfigException {
        synchronized(LOCK) {
            if (connectionPropsColumns == null) {
                connectionPropsColumns = new ArrayList();
                int index = 0;
                connectionPropsColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_connection_props", "Name", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                connectionPropsColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_connection_props", "ShortDescription", "2000", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                connectionPropsColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_connection_props", "Type", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                connectionPropsColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_connection_props", "Values", "2000", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                connectionPropsColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_connection_props", "Default", "2000", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                connectionPropsColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_connection_props", "Category", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                connectionPropsColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_connection_props", "Required", "3", index++, "boolean", false, true, (String)null, "", "", "", false, (String)null, false));
                connectionPropsColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_connection_props", "Value", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                connectionPropsColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_connection_props", "IsSessionProperty", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                connectionPropsColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_connection_props", "IsSensitive", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));

            }
        }

        return new TableMeta(connectionPropsColumns.toArray(new ColumnDescriptor[connectionPropsColumns.size()]));
    }

    /**
     * NAME and VALUE in upper case, matching the keys that infoRow writes.
     */
    private TableMeta sqlInfoMetadata() throws ConfigException {
        synchronized(LOCK) {
            if (sqlInfoColumns == null) {
                sqlInfoColumns = new ArrayList();
                int index = 0;
                sqlInfoColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_sqlinfo", "NAME", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                sqlInfoColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_sqlinfo", "VALUE", "2000", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
            }
        }

        return new TableMeta(sqlInfoColumns.toArray(new ColumnDescriptor[sqlInfoColumns.size()]));
    }

    /**
     * Layout for query statistics. Id is created with the flag set to true at the position where
     * every other column passes false.
     */
    private TableMeta queryStatsMetadata() throws ConfigException {
        synchronized(LOCK) {
            if (queryStatsColumns == null) {
                queryStatsColumns = new ArrayList();
                int index = 0;
                queryStatsColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_querystats", "Id", "255", index++, "string", true, true, (String)null, "", "", "", false, (String)null, false));
                queryStatsColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_querystats", "Sql", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                queryStatsColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_querystats", "StartTime", "255", index++, "timestamp", false, true, (String)null, "", "", "", false, (String)null, false));
                queryStatsColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_querystats", "IsRunning", "3", index++, "boolean", false, false, (String)null, "", "", "", false, (String)null, false));
                queryStatsColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_querystats", "AffectedRows", "255", index++, "long", false, false, (String)null, "", "", "", false, (String)null, false));
            }
        }

        return new TableMeta(queryStatsColumns.toArray(new ColumnDescriptor[queryStatsColumns.size()]));
    }

    /**
     * Layout for sync status; Other is created with the same flag that Id sets in the
     * query-statistics layout.
     */
    private TableMeta syncStatusMetadata() throws ConfigException {
        synchronized(LOCK) {
            if (syncStatusColumns == null) {
                syncStatusColumns = new ArrayList();
                int index = 0;
                syncStatusColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_syncstatus", "ReplicateId", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                syncStatusColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_syncstatus", "Source", "4000", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                syncStatusColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_syncstatus", "Destination", "4000", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                syncStatusColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_syncstatus", "Query", "4000", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                syncStatusColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_syncstatus", "LastModTime", "255", index++, "timestamp", false, true, (String)null, "", "", "", false, (String)null, false));
                syncStatusColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_syncstatus", "LastRunTime", "255", index++, "timestamp", false, true, (String)null, "", "", "", false, (String)null, false));
                syncStatusColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_syncstatus", "Status", "255", index++, "string", false, false, (String)null, "", "", "", false, (String)null, false));
                syncStatusColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_syncstatus", "Info", "255", index++, "string", false, false, (String)null, "", "", "", false, (String)null, false));
                syncStatusColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_syncstatus", "AffectedRows", "255", index++, "long", false, false, (String)null, "", "", "", false, (String)null, false));
                syncStatusColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_syncstatus", "Other", "4000", index++, "string", true, true, (String)null, "", "", "", false, (String)null, false));
            }
        }
        return new TableMeta(syncStatusColumns.toArray(new ColumnDescriptor[syncStatusColumns.size()]));
    }

    /**
     * Name and Value, matching the keys that propertyRow writes for each global option.
     */
    private TableMeta optionsMetadata() throws ConfigException {
        synchronized(LOCK) {
            if (optionsColumns == null) {
                optionsColumns = new ArrayList();
                int index = 0;
                optionsColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_options", "Name", "255", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
                optionsColumns.add(ColumnFactory.createColumn("CData", "Ebay", "sys_options", "Value", "2000", index++, "string", false, true, (String)null, "", "", "", false, (String)null, false));
            }
        }
        return new TableMeta(optionsColumns.toArray(new ColumnDescriptor[optionsColumns.size()]));
    }

    /**
     * Returns the name of the first key column of the query's target table, in column order, so
     * only the first part of a composite key is used. It returns an empty string for a null
     * source, a table with no key, or any failure reading its columns.
     */
    public static String getPrimaryKeyColumn(SqlSource query, Connection3 connection) {
        String primaryKey = "";

        try {
            if (query != null) {
                ColumnDescriptor[] metas = connection.getTableColumns(query.getCatalog(), query.getSchema(), query.getName());

                for (ColumnDescriptor meta : metas) {
                    if (meta.isKey()) {
                        return meta.getColumnName();
                    }
                }
            }
        } catch (Exception ex) {
            return primaryKey;
        }
        return primaryKey;
    }

    /**
     * Reads the global setting for the given option as a list of "source = target" strings and
     * parses each into a CustomColumn. For example "ShipCost = ShippingCost" adds an output column
     * ShipCost that is filled from the property ShippingCost. Entries with an empty side are
     * skipped; trailing tokens or parse failures raise a ConfigException. If the setting is absent
     * the result is an empty list, which callers cache just like a parsed one.
     */
    private static List<CustomColumn> parseCustomColumns(DriverOption option) throws ConfigException {
        String[] options = DriverSettings.GLOBAL.getNamedValues(option);
        if (options == null) {
            return new ArrayList();
        } else {
            List customColumns = new ArrayList();

            for (String customOption : options) {
                ApiSession session = new ApiSession(customOption);

                try {
                    String sourceName = session.nextPair().value;
                    session.expect("=");
                    String targetName = session.nextPair().value;
                    // Anything after the target name, for example "A = B C", makes the entry
                    // invalid.
                    if (!session.atEnd()) {
                        throw new ConfigException("ParseReference", Messages.format("CustomizedSysTableOrViewColumns value is invalid."));
                    }

                    if (!ConfigUtil.isEmpty(sourceName) && !ConfigUtil.isEmpty(targetName)) {
                        // CustomColumn is an inner class and needs an enclosing instance, so a
                        // provider is built with a null connection, which the constructor accepts.
                        customColumns.add((new SysMetadataProvider((Connection3)null)).new CustomColumn(sourceName, targetName));
                    }
                } catch (Exception ex) {
                    // Every failure, including the invalid-value error thrown just above, is
                    // rewrapped with its message and cause.
                    throw new ConfigException("", ConfigUtil.messageOf(ex), ex);
                }
            }

            return customColumns;
        }
    }

    /**
     * Turns foreign keys into rows flagged IsKey false and IsForeignKey true. The Pk* fields
     * supply the row's own catalog, schema, table and column. A null referenced catalog or schema
     * is replaced by the connection's default.
     */
    private List<ConfigSource> toForeignKeyRows(ForeignKeyInfo[] keys, String foreignKeyType) throws ConfigException {
        List rows = new ArrayList();
        for (ForeignKeyInfo key : keys) {
            ConfigSource source = RowSetFactory.createRowSet();
            source.put("CatalogName", key.getPkCatalog());
            source.put("SchemaName", key.getPkSchema());
            source.put("TableName", key.getPkTable());
            source.put("ColumnName", key.getPkColumn());
            source.put("IsKey", "false");
            source.put("IsForeignKey", "true");
            source.put("PrimaryKeyName", key.getPkName());
            source.put("ForeignKeyName", key.getFkName());
            String referencedCatalog = key.getRefCatalog();
            source.put("ReferencedCatalogName", referencedCatalog != null ? referencedCatalog : this.connection.getDefaultCatalog());
            String referencedSchema = key.getRefSchema();
            source.put("ReferencedSchemaName", referencedSchema != null ? referencedSchema : this.connection.getDefaultSchema());
            source.put("ReferencedTableName", key.getRefTable());
            source.put("ReferencedColumnName", key.getRefColumn());
            source.put("ForeignKeyType", foreignKeyType);
            rows.add(source);
        }

        return rows;
    }

    /**
     * Key columns become rows flagged IsKey true. PrimaryKeyName is set only when the column
     * metadata carries a non-empty name.
     */
    private static List<ConfigSource> toPrimaryKeyRows(ColumnDescriptor[] keys) throws ConfigException {
        List rows = new ArrayList();

        for (ColumnDescriptor key : keys) {
            ConfigSource source = RowSetFactory.createRowSet();
            source.put("CatalogName", key.getCatalogName());
            source.put("SchemaName", key.getSchemaName());
            source.put("TableName", key.getTableName());
            source.put("ColumnName", key.getColumnName());
            source.put("IsKey", "true");
            source.put("IsForeignKey", "false");
            String keyName = key.getProperty("PrimaryKeyName");
            if (!ConfigUtil.isEmpty(keyName)) {
                source.put("PrimaryKeyName", keyName);
            }

            rows.add(source);
        }

        return rows;
    }

    /**
     * Keeps rows whose named field matches. The operator LIKE (compared without case) uses
     * ConfigUtil.matchesLike, and = compares the value without case. Any other operator, such as
     * <>, matches nothing and gives an empty list. Rows without the field are always dropped. For
     * example NAME = 'count' keeps the row named COUNT.
     */
    private static List<ConfigSource> filterRows(String name, String operator, String filterValue, List<ConfigSource> rows) throws ConfigException {
        List matched = new ArrayList();
        for (ConfigSource source : rows) {
            String value = source.get(name);
            if (value != null) {
                boolean matches = false;
                if (operator.equalsIgnoreCase("LIKE")) {
                    matches = ConfigUtil.matchesLike(value, filterValue);
                } else if (operator.equals("=")) {
                    matches = value.equalsIgnoreCase(filterValue);
                }
                if (matches) {
                    matched.add(source);
                }
            }
        }
        return matched;
    }

    /**
     * Builds every SQL capability row and applies the WHERE only when it is one comparison of a
     * named column with a literal or parameter wrapper. Any other WHERE shape returns all rows
     * unfiltered.
     */
    private List<ConfigSource> getInfoRows(AbstractRowSource filter, Request2 connection) throws ConfigException {
        List rows = getDatabaseInfoRows(connection);
        if (filter instanceof ColumnFilter) {
            ColumnFilter columnFilter = (ColumnFilter)filter;
            if (columnFilter.getExpression() instanceof NamedColumn && columnFilter.getOperator() != null && columnFilter.getValue() instanceof ExpressionWrapper) {
                try {
                    return filterRows(((NamedColumn) columnFilter.getExpression()).getName(), columnFilter.getOperator().getSymbol(), ((ExpressionWrapper) columnFilter.getValue()).getExpression().asString((String)null), rows);
                } catch (Exception ex) {
                    throw new ConfigException("", ApplicationException.messageOf(ex), ex);
                }
            }
        }
        return rows;
    }

    /**
     * Looks up a value among the capability rows by an exact, case-insensitive match on the Name
     * field and returns the Value of the first match, or null when nothing matches.
     */
    private String getConnectionPropertyValue(Request2 connection, String name) throws ConfigException {
        List info = filterRows("Name", "=", name, getDatabaseInfoRows(connection));
        if (info.size() > 0) {
            return ((ConfigSource)info.get(0)).get("Value");
        } else {
            return null;
        }
    }

    /**
     * Same single-comparison filtering as getInfoRows, applied to the rows built from the global
     * driver settings.
     */
    private static List<ConfigSource> getConnectionInfoRows(AbstractRowSource filter) throws ConfigException {
        List rows = getAllPropertyRows();
        if (filter instanceof ColumnFilter) {
            ColumnFilter columnFilter = (ColumnFilter)filter;
            if (columnFilter.getExpression() instanceof NamedColumn && columnFilter.getOperator() != null && columnFilter.getValue() instanceof ExpressionWrapper) {
                try {
                    return filterRows(((NamedColumn) columnFilter.getExpression()).getName(), columnFilter.getOperator().getSymbol(), ((ExpressionWrapper) columnFilter.getValue()).getExpression().asString((String)null), rows);
                } catch (Exception ex) {
                    throw new ConfigException("", ApplicationException.messageOf(ex), ex);
                }
            }
        }
        return rows;
    }

    /**
     * Returns exactly one row, each field read from the driver info helper by the name of its
     * column.
     */
    private List<ConfigSource> getServerInfoRows() throws ConfigException {
        List rows = new ArrayList();
		ConfigSource source = RowSetFactory.createRowSet();
		source.put("Product", EbayDriverInfo.getInfoValue("Product"));
		source.put("Version", EbayDriverInfo.getInfoValue("Version"));
		source.put("Datasource", EbayDriverInfo.getInfoValue("Datasource"));
		source.put("NodeId", EbayDriverInfo.getInfoValue("NodeId"));
		source.put("HelpURL", EbayDriverInfo.getInfoValue("HelpURL"));
		source.put("License", EbayDriverInfo.getInfoValue("License"));
		source.put("Location", EbayDriverInfo.getInfoValue("Location"));
		source.put("Environment", EbayDriverInfo.getInfoValue("Environment"));
		source.put("DataSyncVersion", EbayDriverInfo.getInfoValue("DataSyncVersion"));
		source.put("DataSyncCategory", EbayDriverInfo.getInfoValue("DataSyncCategory"));
		rows.add(source);
        return rows;
    }

    /**
     * Builds the NAME/VALUE rows of SQL capabilities from the connection's capability flags and
     * named options plus the driver info helper. Values are fixed lists such as "YES"/"NO" or
     * comma-separated feature names. The method reads this.connection for everything except the
     * enhanced-SQL check, which uses the connection argument.
     */
    private List<ConfigSource> getDatabaseInfoRows(Request2 connection) throws ConfigException {
        List rows = new ArrayList();
        String value1 = "";
        if (hasCapability("aggs")) {
            value1 = "AVG, COUNT, MAX, MIN, SUM, DISTINCT";
        }
        rows.add(infoRow("AGGREGATE_FUNCTIONS", value1));
        rows.add(infoRow("COUNT", hasCapability("count") ? "YES" : "NO"));
        // The identifier quote characters default to [ and ] when the connection does not set
        // them.
        rows.add(infoRow("IDENTIFIER_QUOTE_OPEN_CHAR", this.connection.getNamedValue(DriverOption.IdentifierOpenQuote, "[")));
        rows.add(infoRow("IDENTIFIER_QUOTE_CLOSE_CHAR", this.connection.getNamedValue(DriverOption.IdentifierCloseQuote, "]")));
        StringBuilder operatorsBuilder = new StringBuilder();
        if (getSupportedOperators() != null) {
            for (String op : getSupportedOperators()) {
                if (operatorsBuilder.length() > 0) {
                    operatorsBuilder.append(", ");
                }

                operatorsBuilder.append(op);
            }
        }

        rows.add(infoRow("SUPPORTED_OPERATORS", operatorsBuilder.toString()));
        // GROUP_BY stays NO without the groupby capability. Otherwise it is NO_RELATION or
        // EQUALS_SELECT, with ", SQL_GB_COLLATE" added when collation is supported; groupby plus
        // groupbycollate alone gives "EQUALS_SELECT, SQL_GB_COLLATE".
        value1 = "NO";
        if (hasCapability("groupby")) {
            String value2 = "";
            if (hasCapability("groupbynorelation")) {
                value1 = "NO_RELATION";
            } else {
                value1 = "EQUALS_SELECT";
            }

            if (hasCapability("groupbycollate")) {
                value1 = value1 + ", SQL_GB_COLLATE";
            }
        }

        rows.add(infoRow("GROUP_BY", value1));
        value1 = "";
        // When both capabilities are present, joins takes precedence over joinsfull, so the
        // shorter list is reported.
        if (hasCapability("joins")) {
            value1 = "LEFT, RIGHT, FULL, INNER";
        } else if (hasCapability("joinsfull")) {
            value1 = "NESTED, LEFT, RIGHT, INNER, NOT_ORDERED, ALL_COMPARISON_OPS";
        }

        // Without either join capability both join rows report NO, and the empty value1 is not
        // used.
        rows.add(infoRow("OJ_CAPABILITIES", !hasCapability("joins") && !hasCapability("joinsfull") ? "NO" : value1));
        rows.add(infoRow("OUTER_JOINS", !hasCapability("joins") && !hasCapability("joinsfull") ? "NO" : "YES"));
        value1 = "";
        // Subqueries follow the same pattern: subqueries wins over subqueriesfull, and NO is
        // reported when neither is present.
        if (hasCapability("subqueries")) {
            value1 = "COMPARISON, EXISTS, IN";
        } else if (hasCapability("subqueriesfull")) {
            value1 = "COMPARISON, EXISTS, IN, CORRELATED_SUBQUERIES, QUANTIFIED";
        }

        rows.add(infoRow("SUBQUERIES", !hasCapability("subqueries") && !hasCapability("subqueriesfull") ? "NO" : value1));
        // Each function list comes from a connection option, normalized to upper case, with a
        // built-in default list when the option is empty.
        rows.add(infoRow("STRING_FUNCTIONS", normalizeStringFunctions(this.connection.getNamedString(DriverOption.StringFunctions))));
        rows.add(infoRow("NUMERIC_FUNCTIONS", normalizeNumericFunctions(this.connection.getNamedString(DriverOption.NumericFunctions))));
        rows.add(infoRow("TIMEDATE_FUNCTIONS", normalizeTimeDateFunctions(this.connection.getNamedString(DriverOption.TimeDateFunctions))));
        rows.add(infoRow("REPLICATION_SKIP_TABLES", this.connection.getNamedValue(DriverOption.ReplicationSkipTables, (String)null)));
        rows.add(infoRow("REPLICATION_TIMECHECK_COLUMNS", this.connection.getNamedValue(DriverOption.ReplicationTimeCheckColumns, (String)null)));
        rows.add(infoRow("IDENTIFIER_PATTERN", this.connection.getNamedValue(DriverOption.IdentifierPattern, (String)null)));
        rows.add(infoRow("SUPPORT_TRANSACTION", this.connection.getNamedFlag(DriverOption.SupportTransaction, false) ? "YES" : "NO"));
        // The dialect row is added only when the raw option is set and is not an ApiContext; any
        // other value is cast to String.
        Object dialect = this.connection.getNamedRaw(DriverOption.Dialect);
        if (dialect != null && !(dialect instanceof ApiContext)) {
            rows.add(infoRow("DIALECT", (String)dialect));
        }

        rows.add(infoRow("KEY_PROPERTIES", this.connection.getNamedValue(DriverOption.KeyProperties, (String)null)));
        rows.add(infoRow("SUPPORTS_MULTIPLE_SCHEMAS", this.connection.getNamedFlag(DriverOption.SupportsMultipleSchemas, false) ? "YES" : "NO"));
        rows.add(infoRow("SUPPORTS_MULTIPLE_CATALOGS", this.connection.getNamedFlag(DriverOption.SupportsMultipleCatalogs, false) ? "YES" : "NO"));
		//For DataSync: get the version of datasync that the product is currently integrating with.
		rows.add(infoRow("DataSyncVersion".toUpperCase(), EbayDriverInfo.getInfoValue("DataSyncVersion")));
		//For DataSync: get the category of datasync that the product is currently integrating with.
		rows.add(infoRow("DataSyncCategory".toUpperCase(), EbayDriverInfo.getInfoValue("DataSyncCategory")));
		// The enhanced-SQL flag is written as lower-case true or false, unlike the YES/NO rows
		// around it.
		rows.add(infoRow("SUPPORTSENHANCEDSQL", isEnhancedSqlSupported(connection) ? "true" : "false"));
        // Batch operations count as supported when any one of bulk insert, update or delete is
        // available.
        boolean isBulkOperation = this.connection.hasCapability("bulkinsert") || this.connection.hasCapability("bulkupdate") || this.connection.hasCapability("bulkdelete");
        rows.add(infoRow("SUPPORTS_BATCH_OPERATIONS", isBulkOperation ? "YES" : "NO"));

        rows.add(infoRow("SQL_CAP", getSqlCap()));

        // The preferred cache option is read as an object and cast to String.
        rows.add(infoRow("PREFERRED_CACHE_OPTIONS", (String)this.connection.getNamedObject(DriverOption.PreferredCacheOptions)));
                        
        rows.add(infoRow("ENABLE_EF_ADVANCED_QUERY", DriverSettings.GLOBAL.getNamedFlag(DriverOption.EnableEFAdvancedQuery, false) ? "YES" : "NO"));

        return rows;
    }

        /**
         * Turns every DriverOption with a non-null global value into a Name/Value row. Strings,
         * booleans and integers use toString, a string array is joined with commas and no spaces
         * (["a","b"] gives "a,b"), and other value types are skipped.
         */
        private static List<ConfigSource> getAllPropertyRows() throws ConfigException
    {
        ArrayList rows = new ArrayList();
        DriverOption[] opts = DriverOption.values();

        if(opts != null)
        {
            for(int i = 0; i < opts.length; ++i)
            {
                DriverOption opt = opts[i];
                Object optValue = DriverSettings.GLOBAL.getRawValue(opt);
                if(optValue != null)//filter out all null values.
                {
                    if((optValue instanceof String) || (optValue instanceof Boolean) || (optValue instanceof Integer))
                    {
                        rows.add(propertyRow(opt.name(), optValue.toString()));
                    }
                    else if(optValue instanceof String[])
                    {
                        StringBuffer sb = new StringBuffer();
                        String[] strValues = (String[])optValue;
                        for(int ii = 0; ii < strValues.length; ++ii)
                        {
                            if(ii != 0)
                            {
                                sb.append(",");
                            }
                            sb.append(strValues[ii]);
                        }
                        rows.add(propertyRow(opt.name(), sb.toString()));
                    }
                }
            }
        }
        return rows;
    }

	 /**
	  * Walks the chain of data providers beneath the connection through getDataAccess and reports
	  * true if any link is an ExecModel. The walk ends when a link returns null or getDataAccess
	  * throws.
	  */
	 private static boolean isEnhancedSqlSupported(Request2 connection) {
        boolean isEnhancedSql = false;

        DataProvider currentConnection = connection.getConnection();
        while (currentConnection != null) {
            if (currentConnection instanceof ExecModel)
                isEnhancedSql = true;
            try {
                currentConnection = currentConnection.getDataAccess();
            } catch (Exception e) {
                //no inner-connection
                currentConnection = null;
            }
        }
        return isEnhancedSql;
    }

    /**
     * Splits the configured list on commas, trims and upper-cases each name, and rejoins them with
     * commas and no spaces, so " left , rtrim" becomes "LEFT,RTRIM". An empty or null setting
     * gives the built-in default list.
     */
    private static String normalizeStringFunctions(String str) {
        if (!ConfigUtil.isEmpty(str)) {
            StringBuilder sb = new StringBuilder();

            for (String name : ConfigUtil.split(str, ",")) {
                name = name.trim();
                if (sb.length() > 0) {
                    sb.append(",");
                }

                sb.append(name.toUpperCase());
            }

            return sb.toString();
        } else {
            return "ASCII,CHAR,CONCAT,LEFT,LTRIM,REPLACE,RIGHT,RTRIM,SOUNDEX,SPACE,SUBSTRING";
        }
    }

    /**
     * Same normalization as the string functions, with its own default list of numeric functions.
     */
    private static String normalizeNumericFunctions(String str) {
        if (!ConfigUtil.isEmpty(str)) {
            StringBuilder sb = new StringBuilder();

            for (String name : ConfigUtil.split(str, ",")) {
                name = name.trim();
                if (sb.length() > 0) {
                    sb.append(",");
                }

                sb.append(name.toUpperCase());
            }

            return sb.toString();
        } else {
            return "ABS,ACOS,ASIN,ATAN,CEILING,COS,COT,DEGREES,EXP,FLOOR,LOG,LOG10,PI,POWER,RADIANS,RAND,ROUND,SIGN,SIN,SQRT,TAN";
        }
    }

    /**
     * Same normalization again; the default date and time list is shorter than the other two.
     */
    private static String normalizeTimeDateFunctions(String str) {
        if (!ConfigUtil.isEmpty(str)) {
            StringBuilder sb = new StringBuilder();

            for (String name : ConfigUtil.split(str, ",")) {
                name = name.trim();
                if (sb.length() > 0) {
                    sb.append(",");
                }

                sb.append(name.toUpperCase());
            }

            return sb.toString();
        } else {
            return "CURRENT_DATE,CURRENT_TIMESTAMP,MONTH,YEAR";
        }
    }

    /**
     * Keys are upper-case NAME and VALUE, matching the sys_sqlinfo layout and the field names
     * filterRows uses for that table.
     */
    private static ConfigSource infoRow(String name, String value) throws ConfigException {
        ConfigSource source = RowSetFactory.createRowSet();
        source.put("NAME", name);
        source.put("VALUE", value);
        return source;
    }

    /**
     * Keys are Name and Value, matching the sys_options layout.
     */
    private static ConfigSource propertyRow(String name, String value) throws ConfigException {
        ConfigSource source = RowSetFactory.createRowSet();
        source.put("Name", name);
        source.put("Value", value);
        return source;
    }

    /**
     * Reads capability flags from this provider's own connection.
     */
    private boolean hasCapability(String capabilityName) {
        return this.connection.hasCapability(capabilityName);
    }

    private static String getSqlCap() {
        return EbayDriverInfo.getSqlCap();
    }

    /**
     * Uses the given type, or the entry's own type when the given one is empty. Views default to
     * "false" and all other types to "true", and the entry's IsUpdateable property overrides the
     * default. For example, a TABLE without the property gives "true".
     */
    private static String isUpdateable(TableInfo info, String tableType) throws ConfigException {
        if (ConfigUtil.isEmpty(tableType)) {
            tableType = info.getTableType();
        }

        boolean defaultValue;
        if (ConfigUtil.sameText("VIEW", tableType)) {
            defaultValue = false;
        } else {
            defaultValue = true;
        }

        return ConfigUtil.toBoolean(info.getProperty("IsUpdateable"), defaultValue) ? "true" : "false";
    }

    /**
     * Operators come from the driver info helper; a null array leaves SUPPORTED_OPERATORS empty.
     */
    private static String[] getSupportedOperators() {
        return EbayDriverInfo.getOperators();
    }
    /**
     * Makes sure both custom lists are parsed, then returns the table entries followed by every
     * view entry. getTablesViewsRows fills its values in the same order.
     */
    private static List<CustomColumn> combineCustomColumns() throws ConfigException {
        ensureCustomTables();
        ensureCustomViews();
        List customColumns = new ArrayList();
        for (CustomColumn tableItem : customTables) {
            customColumns.add(tableItem);
        }

        for (CustomColumn viewItem : customViews) {
            for (CustomColumn existingItem : (List<CustomColumn>) customColumns) {
                if (existingItem.matchesName(viewItem)) {
                    ;
                }
            }

            customColumns.add(viewItem);
        }

        return customColumns;
    }
    /**
     * Each ensure method parses its setting once and keeps the result, even an empty list. The
     * metadata methods call them while holding LOCK.
     */
    private static void ensureCustomCatalogs() throws ConfigException {
        if (customCatalogs == null) {
            customCatalogs = parseCustomColumns(DriverOption.CustomizedSysCatalogs);
        }
    }

    private static void ensureCustomTables() throws ConfigException {
        if (customTables == null) {
            customTables = parseCustomColumns(DriverOption.CustomizedSysTables);
        }
    }

    private static void ensureCustomViews() throws ConfigException {
        if (customViews == null) {
            customViews = parseCustomColumns(DriverOption.CustomizedSysViews);
        }
    }

    private static void ensureCustomTableColumns() throws ConfigException {
        if (customTableColumns == null) {
            customTableColumns = parseCustomColumns(DriverOption.CustomizedSysTableColumns);
        }
    }

    private static void ensureCustomViewColumns() throws ConfigException {
        if (customViewColumns == null) {
            customViewColumns = parseCustomColumns(DriverOption.CustomizedSysViewColumns);
        }
    }

    /**
     * Collects every value given for the field in WHERE. Named parameters are resolved from the
     * parameter list, and a parameter that cannot be found raises a "400" error. Literals are
     * turned into strings. The result is null when the field does not appear.
     */
    private String[] resolveParameterValues(Criteria query, String fieldName, ParameterList parameters) throws Exception {
        Expression[] values = FilterBuilder.findValues(query.getWhere(), fieldName);
        if (values != null && values.length != 0) {
            String[] results = new String[values.length];

            for(int i = 0; i < values.length; ++i) {
                if (Strings.isParameter(values[i])) {
                    Parameter param = FilterBuilder.findParam(parameters, ((ExpressionWrapper)values[i]).getName());
                    if (param == null) {
                        throw ErrorFactory.create("400", Messages.format("Parameter {0} was not found in the parameter collection.", new Object[]{((ExpressionWrapper)values[i]).getName()}));
                    }

                    results[i] = FilterBuilder.textOf(param);
                } else {
                    SqlConstants qualifier = ((ExpressionWrapper) values[i]).getExpression();
                    if (qualifier.getType() == DataType.NULL) {
                        results[i] = null;
                    }

                    results[i] = qualifier.asString((String)null);
                }
            }

            return results;
        } else {
            return null;
        }
    }

    /**
     * Looks up the filter without the column-name flag; see getNamedFilterValue.
     */
    private String getFilterValue(Criteria query, String fieldName, ParameterList parameters) throws Exception {
        return this.getNamedFilterValue(query, fieldName, parameters, false);
    }

    /**
     * Looks up a filter value under the select-list column's name first, then under its alias when
     * they differ. For example, with TableName selected as T, the lookup tries TableName and then
     * T if nothing is found.
     */
    private String getNamedFilterValue(Criteria query, String fieldName, ParameterList parameters, boolean useColumnName) throws Exception {
        String name = fieldName;
        String alias = fieldName;

        // a filter may refer to the column by its alias or by its name
        for (Column column : query.getColumns()) {
            if (fieldName.equalsIgnoreCase(column.getAlias()) || fieldName.equalsIgnoreCase(column.getName())) {
                name = column.getName();
                alias = column.getAlias();
                break;
            }
        }
        String value = this.resolveFilterValue(query, name, parameters, useColumnName);
        if (value == null && !name.equalsIgnoreCase(alias)) {
            return this.resolveFilterValue(query, alias, parameters, useColumnName);
        }
        return value;
    }

    /**
     * Returns null when no filter is found for the field or when the literal is SQL NULL. A
     * parameter must exist in the list or a "400" error is thrown. Any other literal is returned
     * as text.
     */
    private String resolveFilterValue(Criteria query, String fieldName, ParameterList parameters, boolean useColumnName) throws Exception {
        Expression fieldValue = FilterBuilder.findValue(query.getWhere(), fieldName, useColumnName);
        if (fieldValue == null) {
            return null;
        } else if (Strings.isParameter(fieldValue)) {
            Parameter param = FilterBuilder.findParam(parameters, ((ExpressionWrapper)fieldValue).getName());
            if (param == null) {
                throw ErrorFactory.create("400", Messages.format("Parameter {0} was not found in the parameter collection.", new Object[]{((ExpressionWrapper)fieldValue).getName()}));
            } else {
                return FilterBuilder.textOf(param);
            }
        } else {
            SqlConstants qualifier = ((ExpressionWrapper) fieldValue).getExpression();
            if (qualifier.getType() == DataType.NULL) {
                return null;
            } else {
                return qualifier.asString((String)null);
            }
        }
    }

    /**
     * One custom output column: sourceName is the column added to a sys table, and targetName is
     * the property read from each metadata entry to fill it.
     */
    private class CustomColumn {
        public String sourceName;
        public String targetName;

        public CustomColumn(String sourceName, String targetName) {
            this.sourceName = sourceName;
            this.targetName = targetName;
        }

        /**
         * Two entries match when their source names are equal without regard to case; target names
         * are not compared.
         */
        public boolean matchesName(SysMetadataProvider.CustomColumn other) {
            if (ConfigUtil.sameText(this.sourceName, other.sourceName)) {
                return true;
            } else {
                return false;
            }
        }
    }
}
