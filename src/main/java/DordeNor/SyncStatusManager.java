package DordeNor;

public class SyncStatusManager {
    private static String statusTableName = "CDATA_SYNC_STATUS";
    private static String backupTableName = "CDATA_SYNC_STATUS_BACKUP";
    private static StatusHandler[] statusHandlers = {new StatusHandlerV4(), new StatusHandlerV3(), new StatusHandlerV2(), new StatusHandlerV1()};
    private EbayConnectionBase connection;
    private DataProvider dataSource;
    private TableName statusTable;
    private TableName backupTable;
    private DialectHelper dialectHelper;

    public SyncStatusManager(EbayConnectionBase connection, DataProvider dataSource, DialectHelper dialectHelper) {
        this.connection = connection;
        this.dialectHelper = dialectHelper;
        this.dataSource = dataSource;
        String catalog = this.connection.aj();
        String schema = this.connection.ak();
        this.statusTable = new TableName(catalog, schema, statusTableName);
        this.backupTable = new TableName(catalog, schema, backupTableName);
    }

    public int writeStatus(SyncContext psc, String name, String value) throws Exception {
        int result = 0;
        StatusHandler statusHandler = findHandler(this.statusTable);
        if (statusHandler == null) {
            StatusHandler backupHandler = findHandler(this.backupTable);
            if (backupHandler != null) {
                StatusRow status = null;
                try {
                    status = backupHandler.a(psc, name, value);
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
        } else if (statusHandler.a()) {
            StatusHandler backupHandler2 = findHandler(this.backupTable);
            if (backupHandler2 != null) {
                StatusRow status2 = null;
                try {
                    status2 = backupHandler2.a(psc, name, value);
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
            StatusHandler backupHandler3 = findHandler(this.backupTable);
            if (backupHandler3 != null) {
                backupHandler3.c();
            }
            StatusHandler backupHandler5 = null;
            try {
                backupHandler5 = backupOldStatus(statusHandler);
            } catch (Exception ex5) {
                throw new Exception("Failed to backup the old status row.", ex5);
            }
            StatusRow status3 = null;
            try {
                status3 = backupHandler5.a(psc, name, value);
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

    public boolean needsUpgrade() {
        StatusHandler statusHandler = findHandler(this.statusTable);
        return statusHandler != null && !statusHandler.a();
    }

    static StatusHandler firstHandler() {
        return statusHandlers[0];
    }

    private StatusHandler findHandler(TableName tableName) {
        ColumnMeta[] columns = null;
        try {
            columns = this.dataSource.c(tableName.a(), tableName.b(), tableName.c());
        } catch (Exception e) {
            return null;
        }
        for (StatusHandler statusHandler : statusHandlers) {
            if (statusHandler.a(columns)) {
                return statusHandler.a(this.connection, this.dataSource, tableName, this.dialectHelper);
            }
        }
        return null;
    }

    private int saveRow(StatusHandler statusHandler, StatusRow statusRow, SyncContext psc, String name, String value) throws Exception {
        if (statusHandler == null) {
            StatusHandler statusHandler2 = firstHandler().a(this.connection, this.dataSource, this.statusTable, this.dialectHelper);
            statusHandler2.b();
            statusHandler2.a(statusRow);
        } else if (statusHandler.a()) {
            if (statusHandler.a(psc, name, value) != null) {
                statusHandler.b(statusRow);
            } else {
                statusHandler.a(statusRow);
            }
        } else {
            throw new Exception("Internal error: The 'CDATA_SYNC_STATUS' table is not the latest version.");
        }
        return 1;
    }

    private StatusHandler backupOldStatus(StatusHandler oldStatusHandler) throws Exception {
        if (oldStatusHandler == null) {
            throw new Exception("Internal error: The 'CDATA_SYNC_STATUS' table does not exist.");
        }
        if (oldStatusHandler.a()) {
            throw new Exception("Internal error: The 'CDATA_SYNC_STATUS' table is already the latest version.");
        }
        TableCopier.a(this.dataSource, this.statusTable, this.backupTable);
        return oldStatusHandler.a(this.connection, this.dataSource, this.backupTable, this.dialectHelper);
    }
}
