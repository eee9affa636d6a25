/*
 * Writes rows from a record source into a table of the cache database. It first brings the table's
 * schema in line with the source columns, then moves the rows with a batch writer chosen by the
 * bulk write mode. execute runs resolveColumns, which may drop, back up, create or alter the
 * table, and then transferRows. transferRows may truncate, pick a writer, and send any rows the
 * writer reports as duplicated keys to a second, update writer. A TableState object carries the
 * resolved columns, the created, truncated and altered flags, and any table backup between these
 * steps. It survives across execute calls only while options.keepState is true.
 */
package DordeNor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class CacheTableWriter implements RowTransferAction
{
    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_ONE = 1;
    public static final int LEVEL_TWO = 2;
    public static final int LEVEL_THREE = 3;
    public static final int LEVEL_FOUR = 4;
    public static final int LEVEL_FIVE = 5;

    public static final String TEMP_TABLE_NAME = "cdata_temporary_table";

    /**
     * Session that every DDL statement and every batch writer created here runs against.
     */
    protected DatabaseSession cacheProvider;
    /**
     * May be null; each logging path in this class checks for null before using it, though the
     * writers receive it unchanged.
     */
    protected LogSink2 logger;
    /**
     * Passed unchanged to each batch writer that createTransferer builds.
     */
    protected int batchSize;
    /**
     * Per-table progress shared by resolveColumns, truncateTable and transferRows; null until the
     * first execute and reset to null when execute ends without keepState.
     */
    protected TableState state;
    private int defaultMode;
    /**
     * Zero means no override is set, so getMode falls back to defaultMode.
     */
    private int modeOverride;

    /**
     * Default mode 1 maps to UpsertBatchWriter in createTransferer, unless optimizeMode lowers it
     * to insert only.
     */
    public CacheTableWriter(DatabaseSession cacheProvider, LogSink2 logger, int batchSize)
    {
        this(cacheProvider, logger, batchSize, 1);
    }

    public CacheTableWriter(DatabaseSession cacheProvider, LogSink2 logger, int batchSize, int defaultMode)
    {
        this.cacheProvider = cacheProvider;
        this.logger = logger;
        this.batchSize = batchSize;
        this.defaultMode = defaultMode;
        this.modeOverride = 0;
        this.state = null;
    }

    /**
     * Example: defaultMode 1 with setMode(4) yields 4; a later setMode(0) makes getMode return 1
     * again.
     */
    public int getMode()
    {
        if (this.modeOverride == 0)
            return this.defaultMode;
        else
            return this.modeOverride;
    }

    /**
     * Any non-zero value wins over the constructor's mode for later transfers; passing 0 clears
     * the override.
     */
    public void setMode(int mode)
    {
        this.modeOverride = mode;
    }

    public void beforeTransfer(SqlSource tableName)
    {
    }

    public void afterTransfer(SqlSource tableName)
    {
    }

    /**
     * Column resolution and row transfer are gated separately, so one call can prepare the schema
     * without moving rows. Rows move only when options.action exceeds 1, and the transfer needs
     * state.columns from this call or from an earlier keepState call.
     */
    @Override
    public BatchResult execute(RecordSource rowSource, SqlSource tableName, WriteOptions options) throws Exception
    {
        // Created lazily so that a state kept by an earlier keepState call, with its columns,
        // flags and backup, is reused rather than replaced.
        if (this.state == null)
            this.state = new TableState();

        BatchResult result = new BatchResult();

        if (options.hasActionFlag(1))
        {
            this.state.columns = resolveColumns(this.state, tableName, rowSource.getColumns(), options);
        }

        if (options.action > 1)
        {
            result = transferRows(rowSource, tableName, options);
        }

        // This cleanup runs only on normal return. If transferRows throws, the exception leaves
        // execute before this point and the state, including any restored backup, stays in place.
        if (!options.keepState)
        {
            if (this.state.backup != null)
            {
                // The backup is released only after a successful transfer, so the saved copy stays
                // available for the restore in transferRows until the rows are written.
                this.state.backup.release(tableName);
                this.state.backup = null;
            }

            this.state = null;
        }

        return result;
    }

    /**
     * Truncates first if asked, then writes with the mode-selected writer. Duplicated-key rows are
     * then re-applied in mode 5, and any backup is restored if a step inside the try fails.
     */
    protected BatchResult transferRows(RecordSource rowSource, SqlSource tableName, WriteOptions options) throws Exception
    {
        int mode = getMode();

        // Mode 4 is skipped here, like the schema changes that resolveColumns skips in mode 4.
        if (4 != mode && options.hasReplaceFlag(1))
        {
            // Truncate only a table that existed before this run: altered says the table is
            // present, and a table that resolveColumns just created is already empty.
            if (this.state.altered && !this.state.created)
            {
                truncateTable(this.state, tableName, options);
            }
        }

        try
        {
            // Mode only affects writer choice under action flag 2, so it is only optimized there.
            if (options.hasActionFlag(2))
                mode = optimizeMode(this.logger, tableName, this.state, mode, options);

            AbstractBatchWriter transferer = createTransferer(options, mode);
            transferer.setOwner(this);

            // The writer receives the cache-side columns from resolveColumns, not the source
            // columns, so values are mapped onto the table's real layout.
            BatchResult result = transferer.execute(rowSource, tableName, this.state.columns, options);

            // Rows the writer could not insert because their keys already existed come back as
            // values in this map.
            HashMap duplicatedKeyMap = transferer.getKeyMap();

            if (duplicatedKeyMap != null && duplicatedKeyMap.size() > 0)
            {
                boolean dupBufferFilled = false;
                // The buffer takes the source's column layout because the map values are raw
                // source rows.
                RowBuffer dupBuffer = new RowBuffer(rowSource.getColumns());

                for (Iterator it = duplicatedKeyMap.values().iterator(); it.hasNext();)
                {
                    Object obj = it.next();

                    // Null values and values that are not Object[] rows are skipped.
                    // dupBufferFilled stays false if nothing usable is found, so no second writer
                    // is started.
                    if (obj == null)
                        continue;

                    if (obj instanceof Object[])
                    {
                        Object[] rawData = (Object[])obj;
                        dupBuffer.addRow(rawData);
                        dupBufferFilled = true;
                    }
                }

                if (dupBufferFilled)
                {
                    if (this.logger != null)
                        this.logger.log(5, "", "Starting update the duplicated rows.");

                    // Mode 5 gives ParameterizedUpdate under action flag 2. Under action flag 4
                    // alone, createTransferer ignores the mode and returns DirectBatchWriter.
                    AbstractBatchWriter dupTransferer = createTransferer(options, 5);
                    dupTransferer.setOwner(this);
                    // The result of this update pass is discarded; the caller gets only the first
                    // writer's BatchResult.
                    dupTransferer.execute(dupBuffer, tableName, this.state.columns, options);
                }
            }

            return result;
        }
        catch (Exception ex)
        {
            // A backup made earlier by resolveColumns or truncateTable is put back before the
            // exception goes up to execute.
            if (this.state.backup != null)
            {
                this.state.backup.restore(tableName);
            }

            throw ex;
        }
    }

    /**
     * Reads the existing cache columns, then reconciles the table with the source columns. The
     * table may be dropped or backed up and recreated, created, or altered in place, depending on
     * mode, options and the operations the provider allows. Returns the column list the writers
     * should use.
     */
    protected ColumnDescriptor[] resolveColumns(TableState state, SqlSource tableName, ColumnDescriptor[] columns, WriteOptions options) throws Exception
    {
        ColumnDescriptor[] cacheColumns = null;
        boolean tableExists = false;

        // Any failure while reading metadata counts as a missing table rather than aborting the
        // write.
        try
        {
            cacheColumns = this.cacheProvider.getColumns(tableName.getCatalog(), tableName.getSchema(), tableName.getTableName());
        }
        catch (Exception ex)
        {
            cacheColumns = null;
        }

        tableExists = (cacheColumns != null && cacheColumns.length > 0);

        // 模式为4时，直接将源表列与cache table列对齐，不修改表结构
        if (4 == getMode())
        {
            // In mode 4 no DDL is issued at all; the merged column list is computed only in
            // memory.
            state.altered = tableExists;

            return mergeColumns(columns, cacheColumns, options);
        }

        // With permission bit 1 an existing table is rebuilt. With backupMode 0 it is dropped when
        // provider operation 4 is allowed. Otherwise it is saved through DropTableBackup. In both
        // cases tableExists turns false so that the create branch below rebuilds it.
        if (tableExists && options.allowsSchemaChange(1))
        {
            if (options.backupMode == 0)
            {
                if (this.cacheProvider.isOperationAllowed(4))
                {
                    dropTable(tableName);
                    tableExists = false;
                }
                else
                {
                    log(2, "", "Skipped table dropping operation.", null);
                }
            }
            else
            {
                // A backup kept from an earlier keepState call is reused, so one backup object
                // handles the whole sequence.
                if (this.state.backup == null)
                {
                    state.backup = new DropTableBackup(this.cacheProvider, this.logger);
                }

                log(4, "", "Backup the table '{0}'", new String[] { tableName.getFullName() });
                state.backup.backup(tableName);
                tableExists = false;
            }
        }

        boolean schemaAltered = false;

        // Each DDL step needs its provider operation: 2 to alter an existing table, 1 to create a
        // missing one. When it is disallowed, only a warning is logged and the step is skipped.
        if (tableExists)
        {
            if (this.cacheProvider.isOperationAllowed(2))
            {
                if (alterTableSchema(tableName, columns, cacheColumns, options))
                    schemaAltered = true;
            }
            else
            {
                log(2, "", "Skipped table schema alteration operation.", null);
            }
        }
        else if (this.cacheProvider.isOperationAllowed(1))
        {
            tableName = createTable(tableName, columns, options.charSizeMultiplier);
            schemaAltered = true;
            tableExists = true;
            // created later makes transferRows skip truncation and lets optimizeMode switch to
            // insert only.
            state.created = true;
        }
        else
        {
            log(2, "", "Skipped table creation operation.", null);
        }

        // altered records whether the table exists after this step, not whether its schema
        // changed.
        state.altered = tableExists;

        if (schemaAltered)
        {
            // Columns are read again after any DDL so the writers see the types and sizes the
            // cache actually stored.
            cacheColumns = this.cacheProvider.getColumns(tableName.getCatalog(), tableName.getSchema(), tableName.getTableName());
        }

        if (cacheColumns == null || cacheColumns.length == 0)
        {
            // Example: if the table is missing and creation is not allowed, the source columns are
            // used as they stand. If creation is allowed but no columns can be read, or there are
            // no source columns, the write fails.
            if (!this.cacheProvider.isOperationAllowed(1) && columns != null && columns.length > 0)
            {
                cacheColumns = columns;
            }
            else
            {
                throw new Exception(ConfigUtil.format("Unable to retrieve the column information of '{0}' table from '{1}' cache provider.", new String[] { tableName.getTableName(), this.cacheProvider.getProviderName() }));
            }
        }

        return cacheColumns;
    }

    /**
     * With backupMode non-zero the rows are saved through TruncateTableBackup before deletion, so
     * transferRows can restore them if a later step fails.
     */
    protected void truncateTable(TableState state, SqlSource tableName, WriteOptions options) throws Exception
    {
        if (options.backupMode != 0)
        {
            if (state.backup == null)
            {
                state.backup = new TruncateTableBackup(this.cacheProvider, this.logger);
            }

            log(4, "", "Backup the table '{0}'", new String[] { tableName.getFullName() });
            state.backup.backup(tableName);

            log(4, "", "Truncate the table '{0}'.", new String[] { tableName.getFullName() });
        }

        try
        {
            ColumnLookup.truncate(this.cacheProvider, tableName);
            // Set only after a successful truncate; optimizeMode reads it to switch modes 1 and 2
            // to insert only.
            state.truncated = true;
        }
        catch (Exception ex)
        {
            log(4, "", "Unable to truncate the table '{0}'.", new String[] { tableName.getFullName() });

            throw ex;
        }
    }

    /**
     * Builds CREATE TABLE through the Sqlite dialect generator. Every column is made nullable, and
     * type 12 sizes are scaled by the multiplier: a source size of 50 with multiplier 3 gives
     * "150". Returns the same tableName it was given.
     */
    protected SqlSource createTable(SqlSource tableName, ColumnDescriptor[] columns, int charSizeMultipler) throws Exception
    {
        if (tableName == null || columns == null || columns.length < 1)
        {
            throw new Exception("Lack of table name or the column information for creating table.");
        }

        CloneableList colDefs = new CloneableList();

        for (int i = 0; i < columns.length; i++)
        {
            ColumnDef colDef = ColumnDefConverter.convert(columns[i]);
            colDef.nullable = true;

            if (columns[i].getDataType() == 12)
            {
                colDef.size = "" + columns[i].getSize() * charSizeMultipler;
            }

            colDefs.add(colDef);
        }

        CreateTableStatement createStatement = new CreateTableStatement(null);
        createStatement.setTable(tableName);
        createStatement.setColumns2(colDefs);

        CryptoProviderFactory cryptoFactory = CryptoProviderFactory.forDialect("Sqlite");

        ServiceRequest request = new ServiceRequest(Statement2.parse(cryptoFactory.generate(createStatement)), 1);
        // The parsed statement comes from request.getConnection() and is logged at level 4 with no
        // arguments.
        logQuery(this.logger, 4, request.getConnection(), null);

        RecordSource rs = null;

        try
        {
            rs = this.cacheProvider.execute(request, new ParameterList(), 0);
        }
        finally
        {
            // The result set is closed whenever one is returned, and errors from close are ignored
            // so they cannot hide the statement's own outcome. The same pattern repeats in every
            // DDL helper below.
            if (rs != null)
            {
                try
                {
                    rs.close();
                }
                catch (Exception e)
                {
                }
            }
        }

        return tableName;
    }

    /**
     * Builds DROP TABLE by appending the statement to a CryptoProviderFactory from create(),
     * instead of the Sqlite dialect generate() used by createTable.
     */
    protected void dropTable(SqlSource tableName) throws Exception
    {
        DropTableStatement table = new DropTableStatement(null);
        table.setTable(tableName);

        CryptoProviderFactory cryptoFactory = CryptoProviderFactory.create();
        cryptoFactory.append((TableSource)table);

        ServiceRequest request = new ServiceRequest(Statement2.parse(cryptoFactory.build()), 1);
        logQuery(this.logger, 4, request.getConnection(), null);

        RecordSource rs = null;

        try
        {
            rs = this.cacheProvider.execute(request, new ParameterList(), 0);
        }
        finally
        {
            if (rs != null)
            {
                try
                {
                    rs.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    /**
     * Applies the column differences in a fixed order: added, then changed, then removed. Each
     * change is gated by an allowsSchemaChange bit: 2 add, 8 rename, 32 type, 16 size, 4 drop. A
     * missing add permission aborts the write. Other missing permissions only log a warning, and
     * every failing DDL statement is logged and rethrown. Returns true if any DDL ran.
     */
    protected boolean alterTableSchema(SqlSource tableName, ColumnDescriptor[] newColumns, ColumnDescriptor[] cacheColumns, WriteOptions options) throws Exception
    {
        boolean schemaAltered = false;

        // Without both column lists there is nothing to compare, so the schema is reported
        // unchanged.
        if (newColumns == null || cacheColumns == null)
            return schemaAltered;

        ColumnDiff diff = diffColumns(newColumns, cacheColumns, options);

        for (ColumnDescriptor col : diff.added)
        {
            log(5, "", "Column [{0}] can't be found in the cache.", new String[] { col.getAlias() });

            if (options.allowsSchemaChange(2))
            {
                try
                {
                    addColumn(tableName, col, options.charSizeMultiplier);
                    log(5, "", "The column [{0}] has been added to the schema.", new String[] { col.getAlias() });
                    schemaAltered = true;
                }
                catch (Exception ex)
                {
                    log(1, "", "Unable to add the column [{0}] to the schema. {1}", new String[] { col.getAlias(), ConfigUtil.getErrorMessage(ex) });

                    throw ex;
                }
            }
            else
            {
                throw ExceptionFactory.create("", "Unable to cache data. The table schema has been modified.", new Object[0]);
            }
        }

        for (ColumnComparison col : diff.changed)
        {
            if (col.hasFlag(4))
            {
                log(5, "", "Column name [{0}] does not match the name [{1}] found in the cache.", new String[] { col.source.getAlias(), col.target.getName() });

                if (options.allowsSchemaChange(8))
                {
                    try
                    {
                        renameColumn(tableName, col.target, col.source);
                        log(5, "", "The column [{0}] has been modify from the schema.", new String[] { col.source.getAlias() });
                        schemaAltered = true;
                    }
                    catch (Exception ex)
                    {
                        log(1, "", "Unable to modify the column [{0}] from the schema. {1}", new String[] { col.source.getAlias(), ConfigUtil.getErrorMessage(ex) });

                        throw ex;
                    }
                }
                else
                {
                    log(2, "", "Skip the rename operation for column [{0}].", new String[] { col.target.getName() });
                    // A column whose rename is skipped also skips the type and size checks below,
                    // since its name still differs from the cache.
                    continue;
                }
            }

            // A type mismatch takes precedence over a size mismatch. The size branch only runs
            // when the types match, and both go through changeColumnType.
            if (col.hasFlag(2))
            {
                log(5, "", "Column [{0}] data type ({1}) mismatches to the data type found in the cache ({2}).", new String[] { col.source.getAlias(), col.source.getDataType() + "", col.target.getDataType() + "" });

                if (options.allowsSchemaChange(32))
                {
                    try
                    {
                        changeColumnType(tableName, col.target, col.source, options.charSizeMultiplier);
                        log(5, "", "The column [{0}] data type has been modified from the schema.", new String[] { col.source.getAlias() });
                        schemaAltered = true;
                    }
                    catch (Exception ex)
                    {
                        log(1, "", "Unable to modify the column [{0}] data type from the schema. {1}", new String[] { col.source.getAlias(), ConfigUtil.getErrorMessage(ex) });

                        throw ex;
                    }
                }
                else
                {
                    log(2, "", "Skip the data type alteration for column [{0}].", new String[] { col.target.getName() });
                }
            }
            else if (col.hasFlag(1))
            {
                log(2, "", "Column [{0}] size ({1}) mismatches the column size found in the cache ({2}).", new String[] { col.source.getAlias(), col.source.getSize() + "", col.target.getSize() + "" });

                if (options.allowsSchemaChange(16))
                {
                    try
                    {
                        changeColumnType(tableName, col.target, col.source, options.charSizeMultiplier);
                        log(5, "", "The column [{0}] size has been modify from the schema.", new String[] { col.source.getAlias() });
                        schemaAltered = true;
                    }
                    catch (Exception ex)
                    {
                        log(1, "", "Unable to modify the column [{0}] size from the schema. {1}", new String[] { col.source.getAlias(), ConfigUtil.getErrorMessage(ex) });

                        throw ex;
                    }
                }
                else
                {
                    log(2, "", "Skip the column size alteration for column [{0}].", new String[] { col.target.getName() });
                }
            }
        }

        for (ColumnDescriptor oldCol : diff.removed)
        {
            log(5, "", "Column [{0}] in the cache can't be found from the schema.", new String[] { oldCol.getName() });

            if (options.allowsSchemaChange(4))
            {
                try
                {
                    dropColumn(tableName, oldCol);
                    log(5, "", "The column [{0}] has been drop from the schema.", new String[] { oldCol.getAlias() });
                    schemaAltered = true;
                }
                catch (Exception ex)
                {
                    log(1, "", "Unable to drop the column [{0}] from the schema. {1}", new String[] { oldCol.getAlias(), ConfigUtil.getErrorMessage(ex) });

                    throw ex;
                }
            }
            else
            {
                log(2, "", "Skip the drop column operation for column [{0}].", new String[] { oldCol.getName() });
            }
        }

        return schemaAltered;
    }

    /**
     * Adds one nullable column through the Sqlite dialect generator, scaling type 12 sizes by the
     * multiplier just as createTable does.
     */
    protected void addColumn(SqlSource tableName, ColumnDescriptor column, int charSizeMultipler) throws Exception
    {
        if (tableName == null || column == null)
        {
            throw new Exception("Lack of table name or the column information for adding column.");
        }

        CloneableList colDefs = new CloneableList();
        ColumnDef colDef = ColumnDefConverter.convert(column);
        colDef.nullable = true;

        if (column.getDataType() == 12)
        {
            colDef.size = "" + column.getSize() * charSizeMultipler;
        }

        colDefs.add(colDef);

        AddColumnAction action = null;
        action = new AddColumnAction(colDefs, false, false);

        AlterTableStatement alterStatement = new AlterTableStatement(false, action);
        alterStatement.setTable(tableName);

        CryptoProviderFactory cryptoFactory = CryptoProviderFactory.forDialect("Sqlite");

        ServiceRequest request = new ServiceRequest(Statement2.parse(cryptoFactory.generate(alterStatement)), 1);
        logQuery(this.logger, 4, request.getConnection(), null);

        RecordSource rs = null;

        try
        {
            rs = this.cacheProvider.execute(request, new ParameterList(), 0);
        }
        finally
        {
            if (rs != null)
            {
                try
                {
                    rs.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    /**
     * Keeps the cache column's name but takes type, size and scale from the source column. For
     * type 12, size is multiplied: source 40 with multiplier 2 becomes "80"; other types keep the
     * source size.
     */
    protected void changeColumnType(SqlSource tableName, ColumnDescriptor oldColumn, ColumnDescriptor newColumn, int charSizeMultipler) throws Exception
    {
        if (tableName == null || oldColumn == null || newColumn == null)
        {
            throw new Exception("Lack of the table name or the column information for changing column data type or column size or scale.");
        }

        CloneableList alteredColList = new CloneableList();
        ColumnDef alteredCol = new ColumnDef();

        alteredCol.name = oldColumn.getName();
        alteredCol.dataType = SqlTypes.nameOf(newColumn.getDataType());

        if (newColumn.getDataType() == 12)
        {
            alteredCol.size = "" + newColumn.getSize() * charSizeMultipler;
        }
        else
        {
            alteredCol.size = "" + newColumn.getSize();
        }

        alteredCol.scale = "" + newColumn.getScale();
        alteredColList.add(alteredCol);

        ModifyColumnAction alteredColDef = null;
        alteredColDef = new ModifyColumnAction(alteredColList);

        AlterTableStatement alterStatement = new AlterTableStatement(null);
        alterStatement.setTable(tableName);
        alterStatement.addModification(alteredColDef);

        CryptoProviderFactory cryptoFactory = CryptoProviderFactory.create();
        cryptoFactory.append(alterStatement);

        ServiceRequest request = new ServiceRequest(Statement2.parse(cryptoFactory.build()), 1);
        logQuery(this.logger, 4, request.getConnection(), null);

        RecordSource rs = null;

        try
        {
            rs = this.cacheProvider.execute(request, new ParameterList(), 0);
        }
        finally
        {
            if (rs != null)
            {
                try
                {
                    rs.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    /**
     * Renames from the cache column's name to the source column's alias, the pair that
     * compareColumn flags with bit 4.
     */
    protected void renameColumn(SqlSource tableName, ColumnDescriptor oldColumn, ColumnDescriptor newColumn) throws Exception
    {
        if (tableName == null || oldColumn == null || newColumn == null)
        {
            throw new Exception("Lack of the table name or the column information for changing column name.");
        }

        NamedColumn oldCol = new NamedColumn(oldColumn.getName());
        NamedColumn newCol = new NamedColumn(newColumn.getAlias());

        RenameColumnAction alterStatement = new RenameColumnAction(oldCol, newCol);

        AlterTableStatement alterTargetStatement = new AlterTableStatement(null);
        alterTargetStatement.setTable(tableName);
        alterTargetStatement.addRename(alterStatement);

        CryptoProviderFactory cryptoFactory = CryptoProviderFactory.create();
        cryptoFactory.append(alterTargetStatement);

        ServiceRequest request = new ServiceRequest(Statement2.parse(cryptoFactory.build()), 1);

        RecordSource rs = null;

        try
        {
            rs = this.cacheProvider.execute(request, new ParameterList(), 0);
        }
        finally
        {
            if (rs != null)
            {
                try
                {
                    rs.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    protected void dropColumn(SqlSource tableName, ColumnDescriptor oldColumn) throws Exception
    {
        // The name is read before the checks, so oldColumn must be non-null. A null or empty name
        // throws instead of issuing an empty DROP COLUMN.
        String oldColumnName = oldColumn.getName();

        if (tableName == null || ConfigUtil.isNullOrEmpty(oldColumnName))
        {
            throw new Exception("Lack of the table name or the column name for dropping column.");
        }

        ColumnDef colDef = new ColumnDef();
        CloneableList colDefs = new CloneableList();
        colDefs.add(colDef);
        colDef.name = oldColumnName;

        DropColumnAction action = null;
        action = new DropColumnAction(colDefs, false);

        AlterTableStatement alterStatement = new AlterTableStatement(false, action);
        alterStatement.setTable(tableName);

        CryptoProviderFactory cryptoFactory = CryptoProviderFactory.forDialect("Sqlite");

        ServiceRequest request = new ServiceRequest(Statement2.parse(cryptoFactory.generate(alterStatement)), 1);
        logQuery(this.logger, 4, request.getConnection(), null);

        RecordSource rs = null;

        try
        {
            rs = this.cacheProvider.execute(request, new ParameterList(), 0);
        }
        finally
        {
            if (rs != null)
            {
                try
                {
                    rs.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    /**
     * Returns flag 2 on any data type difference, with no attempt to treat related types as
     * compatible.
     */
    protected int compareType(ColumnDescriptor sourceColumn, ColumnDescriptor targetColumn)
    {
        return sourceColumn.getDataType() != targetColumn.getDataType() ? 2 : 0;
    }

    /**
     * Only type 12 is checked. The cache size is divided back by the multiplier with integer
     * division: cache 300 and multiplier 3 give 100, so source 120 returns 1 and source 100
     * returns 0. A smaller source never sets the flag, so columns are only ever widened.
     */
    protected int compareSize(ColumnDescriptor sourceColumn, ColumnDescriptor targetColumn, int charSizeMultipler)
    {
        if (sourceColumn.getDataType() == 12 && sourceColumn.getSize() > targetColumn.getSize() / charSizeMultipler)
            return 1;
        else
            return 0;
    }

    /**
     * Bit 4 is set only when the source alias differs from the cache name but the source name
     * equals it, which is the name-fallback match in diffColumns. Bits combine, so a renamed
     * column with another type gives 4|2 = 6.
     */
    protected ColumnComparison compareColumn(ColumnDescriptor sourceColumn, ColumnDescriptor targetColumn, WriteOptions options)
    {
        int status = 0;

        String sourceName = sourceColumn.getName();
        String sourceAlias = sourceColumn.getAlias();
        String targetName = targetColumn.getName();

        if (!ColumnLookup.namesEqual(sourceAlias, targetName, options.caseSensitive))
        {
            if (ColumnLookup.namesEqual(sourceName, targetName, options.caseSensitive))
            {
                status = status | 0x4;
            }
        }

        status = status | compareType(sourceColumn, targetColumn);
        status = status | compareSize(sourceColumn, targetColumn, options.charSizeMultiplier);

        return new ColumnComparison(sourceColumn, targetColumn, status);
    }

    protected void log(int level, String objectName, String message, String[] args)
    {
        if (this.logger != null)
        {
            this.logger.logWithArgs(level, objectName, message, args);
        }
    }

    /**
     * Builds name='value' pairs separated by commas. Unnamed parameters get p plus their 1-based
     * position, counted over all parameters. Example: a named id with 7, then an unnamed null,
     * gives "id='7',p2='NULL'". A null or empty list gives "".
     */
    protected static String formatArgs(ParameterList args)
    {
        StringBuffer argsStr = new StringBuffer();

        if (args != null)
        {
            int count = 1;

            for (Iterator it = args.iterator(); it.hasNext();)
            {
                Parameter arg = (Parameter)it.next();

                if (argsStr.length() > 0)
                {
                    argsStr.append(",");
                }

                String argName = arg.getName() == null ? "p" + count : arg.getName();
                Object argValue = arg.getValue();

                if (argValue == null)
                {
                    argValue = "NULL";
                }

                argsStr.append(argName).append("=").append("'").append(argValue).append("'");
                count++;
            }
        }

        return argsStr.toString();
    }

    /**
     * Every call in this class passes null args, so only the query text is logged. The Args part
     * is added only when formatArgs returns a non-empty string.
     */
    protected static void logQuery(LogSink2 logger, int level, Statement2 query, ParameterList args)
    {
        if (logger == null || query == null)
        {
            return;
        }

        StringBuffer sb = new StringBuffer();
        sb.append(LogMessages.format("Executing cache query: [{0}]", new Object[] { query.getText() }));
        String argsStr = formatArgs(args);

        if (!ConfigUtil.isNullOrEmpty(argsStr))
        {
            sb.append(" ").append(LogMessages.format("Args: [{0}].", new Object[] { argsStr }));
        }

        logger.log(level, "", sb.toString());
    }

    /**
     * Only modes 1 and 2 can change, and only to 3. Example: mode 2 on a truncated table without
     * alwaysUpsert returns 3 at once. Mode 1 on an existing table with no key column logs and
     * returns 3. With a key column, the mode is returned unchanged.
     */
    private static int optimizeMode(LogSink2 logger, SqlSource tableName, TableState state, int mode, WriteOptions options)
    {
        // Modes 1 and 2 fall back to insert only (3) on a freshly created or truncated table, or when there is no primary key
        if (mode == 1 || mode == 2) {
            if (state.created || state.truncated) {
                if (!options.alwaysUpsert) {
                    mode = 3;
                    return mode;
                }
            }

            boolean hasPK = false;
            // Requires state.columns to be set, because it reads columns.length directly.
            ColumnDescriptor[] columns = state.columns;
            int count = columns.length;
            for (int index = 0; index < count; ++index) {
                ColumnDescriptor col = columns[index];
                if (col.isKey()) {
                    hasPK = true;
                    break;
                }
            }

            if (!hasPK) {
                if (logger != null) {
                    logger.log(5, "", "Optimize the action to Insert Only since there\'s no primary key found in the table \'" + tableName.getQuotedName('[', ']') + "\'");
                }

                mode = 3;
            }
        }

        return mode;
    }

    /**
     * Matches each source column to a cache column by alias first, then by name. Unmatched source
     * columns become added, and matches with non-zero flags become changed. Cache columns left in
     * the TableMeta after the matched ones are removed become removed.
     */
    private ColumnDiff diffColumns(ColumnDescriptor[] newColumns, ColumnDescriptor[] cacheColumns, WriteOptions options) throws Exception
    {
        List newColsList = new ArrayList();
        List alteredColsList = new ArrayList();
        TableMeta meta = new TableMeta(cacheColumns);

        for (ColumnDescriptor col : newColumns)
        {
            ColumnDescriptor targetColumn = null;
            int columnIdx = ColumnLookup.indexOf(cacheColumns, col.getAlias(), options.caseSensitive);

            if (columnIdx == -1)
            {
                columnIdx = ColumnLookup.indexOf(cacheColumns, col.getName(), options.caseSensitive);
            }

            if (columnIdx > -1)
            {
                targetColumn = cacheColumns[columnIdx];
                ColumnComparison diff = compareColumn(col, targetColumn, options);

                // Removing each matched cache column from the copy leaves only the unmatched ones
                // for diff.removed.
                meta.remove(targetColumn);

                if (diff.flags > 0)
                {
                    alteredColsList.add(diff);
                }
            }
            else
            {
                newColsList.add(col);
            }
        }

        ColumnDiff diff = new ColumnDiff();
        diff.added = (ColumnDescriptor[])newColsList.toArray(new ColumnDescriptor[newColsList.size()]);
        diff.changed = (ColumnComparison[])alteredColsList.toArray(new ColumnComparison[alteredColsList.size()]);
        diff.removed = meta.toArray();

        return diff;
    }

    /**
     * Action flag 2 is checked before flag 4, so when both are set the mode decides the writer.
     * Under flag 2, modes 1 to 5 each map to one writer and any other mode throws. Flag 4 alone
     * always gives DirectBatchWriter.
     */
    private AbstractBatchWriter createTransferer(WriteOptions options, int mode) throws Exception
    {
        if (options.hasActionFlag(2))
        {
            switch(mode)
            {
                case 1:
                    return new UpsertBatchWriter(this.cacheProvider, this.logger, this.batchSize);

                case 2:
                    return new MergeBatchWriter(this.cacheProvider, this.logger, this.batchSize);

                case 3:
                    return new StatementExecutor(this.cacheProvider, this.logger, this.batchSize);

                case 4:
                    return new ReplaceBatchWriter(this.cacheProvider, this.logger, this.batchSize);

                case 5:
                    return new ParameterizedUpdate(this.cacheProvider, this.logger, this.batchSize);

                default:
                    throw new Exception("Unable the transfer rows because the 'Bulk Write Mode' is not supported.");
            }
        }
        else if (options.hasActionFlag(4))
        {
            return new DirectBatchWriter(this.cacheProvider, this.logger, this.batchSize);
        }

        throw new Exception("Unable the transfer rows because the 'Bulk Transfer Action' is not supported.");
    }

    /**
     * Used in mode 4 in place of DDL. It applies the same permission bits as alterTableSchema to
     * an in-memory copy of the cache columns and returns the adjusted list. With no cache columns,
     * the source columns are returned as they stand.
     */
    private ColumnDescriptor[] mergeColumns(ColumnDescriptor[] newColumns, ColumnDescriptor[] oldColumns, WriteOptions options) throws Exception
    {
        if (oldColumns == null || oldColumns.length == 0)
            return newColumns;

        ColumnDiff diff = diffColumns(newColumns, oldColumns, options);
        TableMeta meta = new TableMeta(oldColumns);

        for (ColumnDescriptor col : diff.added)
        {
            if (options.allowsSchemaChange(2))
            {
                // Added columns join the list only with add permission; without it the write
                // aborts, just as alterTableSchema does.
                meta.add(col);
            }
            else
            {
                throw ExceptionFactory.create("", "Unable to cache data. The table schema has been modified.", new Object[0]);
            }
        }

        int idx = 0;

        for (ColumnComparison col : diff.changed)
        {
            if (col.hasFlag(4))
            {
                // As in alterTableSchema, a rename without permission also skips the type and size
                // handling for that column.
                if (!options.allowsSchemaChange(8))
                    continue;

                ColumnDescriptor oldCol = col.target;
                idx = meta.indexOf(oldCol);

                // indexOf returning -1 leaves the list unchanged, so a target missing from the
                // copy is silently ignored.
                if (idx > -1)
                {
                    // The rename replaces both name and alias with the source alias and keeps
                    // every other cache attribute.
                    meta.set(idx, ColumnDescriptor.derive(oldCol, oldCol.getCatalog(), oldCol.getSchema(), oldCol.getTableName(), oldCol.getBaseTableName(), oldCol.getBaseName(), col.source.getAlias(), col.source.getAlias(), oldCol.getDataType(), oldCol.getTypeName(), oldCol.getSize(), oldCol.getPrecision(), oldCol.getScale(), oldCol.isNullable(), oldCol.isAutoIncrement(), oldCol.isReadOnly(), oldCol.isUnique(), oldCol.isHidden(), oldCol.isKey(), oldCol.getDefaultValue(), oldCol.getDescription(), oldCol.getFlags()));
                }
            }

            boolean isVarChar = col.source.getDataType() == 12;
            // The size is scaled for type 12 so that it matches what changeColumnType would store:
            // source 40 with multiplier 2 gives 80.
            int size = isVarChar ? col.source.getSize() * options.charSizeMultiplier : col.source.getSize();

            if (col.hasFlag(2))
            {
                if (options.allowsSchemaChange(32))
                {
                    ColumnDescriptor oldCol = col.target;
                    idx = meta.indexOf(oldCol);

                    if (idx > -1)
                    {
                        // A type change takes the source's type, type name, precision, scale and
                        // the scaled size, but keeps the cache column's name, key flag and other
                        // attributes.
                        meta.set(idx, ColumnDescriptor.derive(oldCol, oldCol.getCatalog(), oldCol.getSchema(), oldCol.getTableName(), oldCol.getBaseTableName(), oldCol.getBaseName(), oldCol.getName(), oldCol.getAlias(), col.source.getDataType(), col.source.getTypeName(), size, col.source.getPrecision(), col.source.getScale(), oldCol.isNullable(), oldCol.isAutoIncrement(), oldCol.isReadOnly(), oldCol.isUnique(), oldCol.isHidden(), oldCol.isKey(), oldCol.getDefaultValue(), oldCol.getDescription(), oldCol.getFlags()));
                    }
                }
            }
            else if (col.hasFlag(1) && options.allowsSchemaChange(16))
            {
                ColumnDescriptor oldCol = col.target;
                idx = meta.indexOf(oldCol);

                if (idx > -1)
                {
                    // A size-only change replaces just the size and keeps the cache type,
                    // precision and scale.
                    meta.set(idx, ColumnDescriptor.derive(oldCol, oldCol.getCatalog(), oldCol.getSchema(), oldCol.getTableName(), oldCol.getBaseTableName(), oldCol.getBaseName(), oldCol.getName(), oldCol.getAlias(), oldCol.getDataType(), oldCol.getTypeName(), size, oldCol.getPrecision(), oldCol.getScale(), oldCol.isNullable(), oldCol.isAutoIncrement(), oldCol.isReadOnly(), oldCol.isUnique(), oldCol.isHidden(), oldCol.isKey(), oldCol.getDefaultValue(), oldCol.getDescription(), oldCol.getFlags()));
                }
            }
        }

        for (ColumnDescriptor col : diff.removed)
        {
            // Cache columns missing from the source are dropped from the list only with permission
            // 4; otherwise they stay in it.
            if (options.allowsSchemaChange(4))
            {
                meta.remove(col);
            }
        }

        return meta.toArray();
    }

    /**
     * Shared progress for one table across resolveColumns, truncateTable and transferRows, and
     * across execute calls while keepState holds.
     */
    class TableState
    {
        /**
         * Cache-side columns from resolveColumns that the writers use to map row values.
         */
        public ColumnDescriptor[] columns = null;
        /**
         * True when the table exists after resolveColumns, whether or not its schema changed.
         */
        public boolean altered = false;
        /**
         * Set when resolveColumns created the table in this state's lifetime; blocks truncation
         * and feeds optimizeMode.
         */
        public boolean created = false;
        /**
         * Set only after a successful truncate; lets optimizeMode switch modes 1 and 2 to insert
         * only.
         */
        public boolean truncated = false;
        /**
         * At most one backup at a time: a drop backup from resolveColumns or a truncate backup
         * from truncateTable. It is restored on transfer failure and released when execute ends
         * without keepState.
         */
        public TableBackup backup = null;

        public TableState()
        {
        }
    }

    /**
     * Result of diffColumns: unmatched source columns, cache columns the source lacks, and matched
     * pairs that carry difference flags.
     */
    class ColumnDiff
    {
        public ColumnDescriptor[] added;
        public ColumnDescriptor[] removed;
        public ColumnComparison[] changed;
    }
}
