/*
 * Handles a nine-column replication status table. matches compares an existing table's columns
 * with COLUMNS, and create returns a new instance bound to a connection, session, table and
 * catalog. load selects the status row for a query, source and destination, where the query is
 * keyed by filter text built from a column-less copy of the request; it wraps the row in a
 * StatusRow owned by this handler. getValue then maps field names onto that row by fixed position
 * and derives _id and ReplicateId from the query.
 */
package DordeNor;

import java.sql.Types;

class ReplicationStatusTable extends StatusHandler {

    /**
     * Positions in a loaded row; they must follow the order of COLUMNS.
     */
    private static final int SOURCE_INDEX = 0;
    private static final int DESTINATION_INDEX = 1;
    private static final int QUERY_INDEX = 2;
    private static final int LAST_MOD_TIME_INDEX = 3;
    private static final int LAST_RUN_TIME_INDEX = 4;
    private static final int STATUS_INDEX = 5;
    private static final int INFO_INDEX = 6;
    private static final int AFFECTED_ROWS_INDEX = 7;
    private static final int OTHER_INDEX = 8;

    /**
     * The types are java.sql.Types codes: 12 VARCHAR, 93 TIMESTAMP and 4 INTEGER.
     */
    private static ColumnDescriptor[] COLUMNS = new ColumnDescriptor[] {
            new ColumnDescriptor(1, "", "", "", "", "Source", null, 12, 4000, -1, -1, false, false, false, true, true, false, false, null, null, null),
            new ColumnDescriptor(2, "", "", "", "", "Destination", null, 12, 4000, -1, -1, false, false, false, true, true, false, false, null, null, null),
            new ColumnDescriptor(3, "", "", "", "", "Query", null, 12, 4000, -1, -1, false, false, false, true, true, false, false, null, null, null),
            new ColumnDescriptor(4, "", "", "", "", "LastModTime", null, 93, 20, -1, -1, false, false, false, true, true, false, false, null, null, null),
            new ColumnDescriptor(5, "", "", "", "", "LastRunTime", null, 93, 20, -1, -1, false, false, false, true, true, false, false, null, null, null),
            new ColumnDescriptor(6, "", "", "", "", "Status", null, 12, 1, -1, -1, false, false, false, true, true, false, false, null, null, null),
            new ColumnDescriptor(7, "", "", "", "", "Info", null, 12, 4000, -1, -1, false, false, false, true, true, false, false, null, null, null),
            new ColumnDescriptor(8, "", "", "", "", "AffectedRows", null, 4, 11, 10, 0, false, false, false, true, true, false, false, null, null, null),
            new ColumnDescriptor(9, "", "", "", "", "Other", null, 12, 4000, -1, -1, false, false, false, true, true, false, false, null, null, null)
    };

    private EbayConnectionBase connection;
    private DataProvider session;
    private CryptoProviderFactory catalog;
    private SqlSource table;

    @Override
    public boolean isCurrent() {
        // True when the first handler that SyncStatusManager returns is of this class.
        return SyncStatusManager.firstHandler() instanceof ReplicationStatusTable;
    }

    @Override
    public boolean matches(ColumnDescriptor[] cdsc) {
        return columnsMatch(COLUMNS, cdsc);
    }

    @Override
    public StatusHandler create(EbayConnectionBase connection, DataProvider session, SqlSource table, CryptoProviderFactory catalog) {
        // Instances used for matching carry no connection or table, so a bound copy is built here.
        ReplicationStatusTable tbl = new ReplicationStatusTable();
        tbl.connection = connection;
        tbl.session = session;
        tbl.table = table;
        tbl.catalog = catalog;
        return tbl;
    }

    @Override
    public void dropTable() throws Exception {
        SyncStatusTable.dropTable(session, table, false);
    }

    @Override
    public StatusRow load(TableSource request, String source, String destination) throws Exception {
        String sql = ConfigUtil.format("SELECT {0} FROM {1}", new String[] {
                columnList(COLUMNS), table.getTableName() });

        ParameterList parameters = new ParameterList();
        String query = buildFilterText(request);

        // With source and destination both given, rows stored with a NULL destination also match.
        // With only a source, the destination must be NULL. Otherwise both must be NULL, so a
        // destination given without a source is ignored.
        if (source != null && destination != null) {
            sql += " WHERE Query = @p1 AND Source = @p2 AND (Destination = @p3 OR Destination IS NULL)";

            // All parameters are bound as VARCHAR, and p1 is always the request's filter text.
            parameters.add(new Parameter("p1", Types.VARCHAR, query));
            parameters.add(new Parameter("p2", Types.VARCHAR, source));
            parameters.add(new Parameter("p3", Types.VARCHAR, destination));
        } else if (source != null) {
            sql += " WHERE Query = @p1 AND Source = @p2 AND Destination IS NULL";

            parameters.add(new Parameter("p1", Types.VARCHAR, query));
            parameters.add(new Parameter("p2", Types.VARCHAR, source));
        } else {
            sql += " WHERE Query = @p1 AND Source IS NULL AND Destination IS NULL";

            parameters.add(new Parameter("p1", Types.VARCHAR, query));
        }

        Object[] row = fetchRow(session, sql, parameters);

        // Without a matching row this returns null.
        if (row != null) {
            StatusRow handlerRow = new StatusRow(COLUMNS, row);

            handlerRow.setOwner(this);
            handlerRow.setQuery(request);

            return handlerRow;
        } else {
            return null;
        }
    }

    @Override
    public Object getValue(String name, StatusRow row) throws Exception {
        // _id combines the query's table text with keys built from the connection for source and
        // destination.
        if (name.equals("_id")) {
            String sourceId = SyncStatusTable.buildKeyFromProperties(connection);

            String destinationId = SyncStatusTable.buildSyncKey(connection);

            return SyncStatusTable.computeKey(getTableText(row.getQuery()), sourceId, destinationId);
        } else if (name.equals("ReplicateId")) {
            return getTableText(row.getQuery());
        } else if (name.equals("Source")) {
            return row.values[SOURCE_INDEX];
        } else if (name.equals("Destination")) {
            // A row stored without a destination reports the key built from the current
            // connection.
            if (row.values[DESTINATION_INDEX] == null) {
                return SyncStatusTable.buildSyncKey(connection);
            } else {
                return row.values[DESTINATION_INDEX];
            }
        } else if (name.equals("Query")) {
            return row.values[QUERY_INDEX];
        } else if (name.equals("LastModTime")) {
            return row.values[LAST_MOD_TIME_INDEX];
        } else if (name.equals("LastRunTime")) {
            return row.values[LAST_RUN_TIME_INDEX];
        } else if (name.equals("Status")) {
            return row.values[STATUS_INDEX];
        } else if (name.equals("Info")) {
            return row.values[INFO_INDEX];
        } else if (name.equals("AffectedRows")) {
            return row.values[AFFECTED_ROWS_INDEX];
        } else if (name.equals("Other")) {
            return row.values[OTHER_INDEX];
        } else {
            // Any other field name fails.
            throw new Exception("Unknown status table field.");
        }
    }

    /**
     * Works on a clone so the request keeps its columns. The column list is emptied, so queries
     * that differ only in selected columns give the same filter text, which is hashed when long.
     */
    private static String buildFilterText(TableSource request) throws Exception {
        TableSource copy = (TableSource) request.clone();

        copy.setColumns(new CloneableList<Column>());
        return SyncStatusTable.hashIfLong(SyncStatusTable.serializeQuery(copy));
    }

    /**
     * Prefers the query's SQL text, hashed when long; when that yields null, it hashes a
     * column-less clone of the query instead.
     */
    private static String getTableText(TableSource query) throws Exception {
        String text = query.getSql();

        text = SyncStatusTable.hashIfLong(text);
        if (text != null) {
            return text;
        }

        TableSource copy = (TableSource) query.clone();
        copy.setColumns(new CloneableList<Column>());

        text = SyncStatusTable.computeQueryHash(copy);
        return text;
    }

}
