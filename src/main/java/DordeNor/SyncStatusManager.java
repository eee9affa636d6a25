/*
 * Stores a sync status row in a status table in the connection's default catalog and schema, and
 * upgrades that table when its layout is outdated. findHandler recognizes a table's layout from
 * its columns, using the handler list. writeStatus loads the row from the backup table and chooses
 * how to save it based on the state of the main table; saveRow then creates the table, updates or
 * inserts. An outdated main table is first moved into the backup table, and the main table is then
 * recreated.
 */
package DordeNor;

public class SyncStatusManager {
    private static String statusTableName = "CDATA_SYNC_STATUS";
    private static String backupTableName = "CDATA_SYNC_STATUS_BACKUP";
    /**
     * Order matters: findHandler takes the first handler whose columns match, and firstHandler's
     * entry is also the one used to create a missing main table.
     */
    private static StatusHandler[] statusHandlers = {new ReplicationStatusTable2(), new ReplicationStatusTable()};
    private EbayConnectionBase connection;
    private DataProvider dataSource;
    private SqlSource statusTable;
    private SqlSource backupTable;
    private CryptoProviderFactory dialectHelper;

    public SyncStatusManager(EbayConnectionBase connection, DataProvider dataSource, CryptoProviderFactory dialectHelper) {
        this.connection = connection;
        this.dialectHelper = dialectHelper;
        this.dataSource = dataSource;
        String catalog = this.connection.getDefaultCatalog();
        String schema = this.connection.getDefaultSchema();
        this.statusTable = new SqlSource(catalog, schema, statusTableName);
        this.backupTable = new SqlSource(catalog, schema, backupTableName);
    }

    /**
     * Returns 1 when a row was saved and 0 when nothing was, which happens when no recognized
     * backup table exists or it holds no matching row. Without a recognized main table, the row is
     * copied into a newly created one; with a current one, the row is updated or inserted.
     */
    public int writeStatus(TableSource psc, String name, String value) throws Exception {
        int result = 0;
        StatusHandler statusHandler = findHandler(this.statusTable);
        if (statusHandler == null) {
            StatusHandler backupHandler = findHandler(this.backupTable);
            if (backupHandler != null) {
                StatusRow status = null;
                try {
                    status = backupHandler.load(psc, name, value);
                } catch (Exception ex) {
                    throw new Exception("Unable to query the status table.", ex);
                }
                if (status != null) {
                    try {
                        result = saveRow(statusHandler, status, psc, name, value);
                    } catch (Exception ex2) {
                        throw new Exception("Unable to update the 'CDATA_SYNC_STATUS' table.", ex2);
                    }
                }
            }
        } else if (statusHandler.isCurrent()) {
            StatusHandler backupHandler2 = findHandler(this.backupTable);
            if (backupHandler2 != null) {
                StatusRow status2 = null;
                try {
                    status2 = backupHandler2.load(psc, name, value);
                } catch (Exception ex3) {
                    throw new Exception("Unable to query the status table.", ex3);
                }
                if (status2 != null) {
                    try {
                        result = saveRow(statusHandler, status2, psc, name, value);
                    } catch (Exception ex4) {
                        throw new Exception("Unable to update the 'CDATA_SYNC_STATUS' table.", ex4);
                    }
                }
            }
        } else {
            // Any earlier backup is dropped first so that the outdated main table can be moved
            // into its place.
            StatusHandler backupHandler3 = findHandler(this.backupTable);
            if (backupHandler3 != null) {
                backupHandler3.dropTable();
            }
            StatusHandler backupHandler5 = null;
            try {
                backupHandler5 = backupOldStatus(statusHandler);
            } catch (Exception ex5) {
                throw new Exception("Failed to backup the old status row.", ex5);
            }
            StatusRow status3 = null;
            try {
                status3 = backupHandler5.load(psc, name, value);
            } catch (Exception ex6) {
                throw new Exception("Unable to query the status table.", ex6);
            }
            if (status3 != null) {
                try {
                    // the outdated table now lives in the backup, so the row goes into a newly created table
                    result = saveRow(null, status3, psc, name, value);
                } catch (Exception ex7) {
                    throw new Exception("Unable to update the 'CDATA_SYNC_STATUS' table.", ex7);
                }
            }
        }
        return result;
    }

    /**
     * False when the main table is missing or its layout is not recognized.
     */
    public boolean needsUpgrade() {
        StatusHandler statusHandler = findHandler(this.statusTable);
        return statusHandler != null && !statusHandler.isCurrent();
    }

    static StatusHandler firstHandler() {
        return statusHandlers[0];
    }

    /**
     * Returns null when the column lookup fails, as it does for a missing table, or when no
     * handler recognizes the columns. Otherwise it returns a handler bound to this table.
     */
    private StatusHandler findHandler(SqlSource tableName) {
        ColumnDescriptor[] columns = null;
        try {
            columns = this.dataSource.fetchColumns(tableName.getCatalog(), tableName.getSchema(), tableName.getName());
        } catch (Exception e) {
            return null;
        }
        for (StatusHandler statusHandler : statusHandlers) {
            if (statusHandler.matches(columns)) {
                return statusHandler.create(this.connection, this.dataSource, tableName, this.dialectHelper);
            }
        }
        return null;
    }

    /**
     * A null handler means there is no main table, so one is created in the first handler's layout
     * before the insert. A current table gets an update when a row matching psc, name and value
     * exists, and an insert otherwise. Returns 1 whenever no exception occurs.
     */
    private int saveRow(StatusHandler statusHandler, StatusRow statusRow, TableSource psc, String name, String value) throws Exception {
        if (statusHandler == null) {
            StatusHandler statusHandler2 = firstHandler().create(this.connection, this.dataSource, this.statusTable, this.dialectHelper);
            statusHandler2.createTable();
            statusHandler2.insert(statusRow);
        } else if (statusHandler.isCurrent()) {
            if (statusHandler.load(psc, name, value) != null) {
                statusHandler.update(statusRow);
            } else {
                statusHandler.insert(statusRow);
            }
        } else {
            throw new Exception("Internal error: The 'CDATA_SYNC_STATUS' table is not the latest version.");
        }
        return 1;
    }

    /**
     * Requires an existing main table whose layout is outdated. Moves it to the backup name and
     * returns a handler of the same kind bound to the backup table.
     */
    private StatusHandler backupOldStatus(StatusHandler oldStatusHandler) throws Exception {
        if (oldStatusHandler == null) {
            throw new Exception("Internal error: The 'CDATA_SYNC_STATUS' table does not exist.");
        }
        if (oldStatusHandler.isCurrent()) {
            throw new Exception("Internal error: The 'CDATA_SYNC_STATUS' table is already the latest version.");
        }
        TableCopier.moveTable(this.dataSource, this.statusTable, this.backupTable);
        return oldStatusHandler.create(this.connection, this.dataSource, this.backupTable, this.dialectHelper);
    }
}
