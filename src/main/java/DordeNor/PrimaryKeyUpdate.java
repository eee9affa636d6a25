/*
 * Runs an UPDATE whose WHERE clause the provider cannot apply directly by first finding the keys
 * of the affected rows and then updating by key. prepareExecution validates the SET columns. It
 * then either rewrites the filter to use keys, when non-key WHERE columns are forbidden, or stores
 * in mode3 the strategy picked by chooseMode: 0 runs the statement unchanged, 1 loads key rows
 * into a memory table and issues one UPDATE from it, and 2 issues one UPDATE per key row. Key rows
 * come from the filter's IN list when it targets the single key, otherwise from a key query built
 * with the original filter. The inherited fields query, connection, tableRef, params and
 * columnMetas are shared by every step, and columnMetas is loaded lazily by whichever step needs
 * it first.
 */
package DordeNor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

class PrimaryKeyUpdate extends InsertStatementExecutor {
    /**
     * Column attribute name. A true value marks a non-key column that may appear in the WHERE
     * clause next to the keys without forcing the key-based path.
     */
    public static String isValidInWhereAttribute = "IsValidInWhere";

    /**
     * In mode 0 the statement runs as written. Otherwise the key rows are fetched first and then
     * applied in bulk (mode 1) or one row at a time (any other mode). The key result is closed in
     * finally only after the update has consumed it.
     */
    @Override
    protected RecordSource createResult() throws Exception {
        if (mode3 == 0) {
            return super.executeDirect();
        }
        RecordSource result = null;
        try {
            result = executeViaMemoryTable();
            if (mode3 == 1)
                return readRows(result);
            return executeRowByRow(result, null);
        } finally {
            if (result != null) {
                result.close();
            }
        }
    }

    @Override
    protected void onInit() throws Exception {
        super.onInit();
        // Once initialized, an UPDATE is refused when connection.supports(4) is false.
        if (initialized && !connection.supports(4) && query.getUpdateStatement() != null) {
            throw ErrorFactory.create("UpdateStatement", "The provider does not allow the \"{0}\" operation.", new Object[]{"UPDATE"});
        }
    }

    @Override
    protected void prepareExecution() throws Exception {
        // Passthrough connections skip every rewrite and keep the current mode.
        if (connection.isPassthrough()) {
            return;
        }

        applyDatetimeFormat();
        // applyRewrites loads the column metadata first, and the table reference is recomputed
        // only when a rewrite changed the query.
        if (applyRewrites())
            tableRef = this.computeTableRef();

        // Checks that each SET column is writable. This does nothing when there is a subquery or
        // no metadata for the table.
        collectKeyColumns(connection, query.getUpdateStatement(), columnMetas);

        // When non-key columns are forbidden in WHERE, the filter is rewritten to keys and the
        // query is replaced only if it changed. mode3 is not chosen on this branch.
        if (!connection.getBooleanProperty("AllowNonKeyColumnInWhereClause", true)) {
            if (columnMetas == null) {
                columnMetas = connection.getTableMetas(query.getTableSource());
            }
            KeyFilterRewriter visitor = new KeyFilterRewriter(columnMetas, this.computeTableRef(), true);
            if (visitor.rewrite(query))
                replaceQuery(query);
        } else {
            mode3 = chooseMode(getSqlBuilder(), query.getTableSource());
        }
    }

    @Override
    public boolean applyRewrites() throws Exception {
        // The metadata is loaded here so that collectKeyColumns and checkTableKeys later find it.
        if (null == columnMetas) {
            columnMetas = connection.getTableMetas(query.getTableSource());
        }
        return super.applyRewrites();
    }

    @Override
    protected boolean hasTableSource() {
        // True only for an UPDATE that has a subquery, which chooseMode then runs directly.
        return query != null && query.getUpdateStatement() != null && query.getUpdateStatement().getSubquery() != null;
    }

    @Override
    protected SqlSource getSourceTable() {
        if (query != null && query.getUpdateStatement() != null && query.getUpdateStatement().getSubquery() != null)
            return query.getUpdateStatement().getSubquery().getTable();

        return null;
    }

    @Override
    protected boolean isBulkInsertMode() {
        // Bulk needs BULK_UPDATE batch support and a BatchOperationMode other than General,
        // compared ignoring case.
        return Utils.matches(connection.getBatchSupport(query.getTableSource()), "BULK_UPDATE")
                && !Utils.equalsIgnoreCase("General", connection.getNamedValue(DriverOption.BatchOperationMode, null));
    }

    /**
     * Produces UPDATE table (columns) (SELECT columns FROM memory table). Here columns are the
     * formatted SET columns followed by each key column in brackets. Example: SET columns Name and
     * Qty with key Id give a list ending in ", [Id]", and the same list is used on both sides.
     */
    @Override
    protected String buildInsertSql(CloneableList<? extends Expression> columns, ColumnDescriptor[] rwColumns) throws Exception {
        CryptoProviderFactory sb = CryptoProviderFactory.create();
        String collist = sb.formatColumnList(columns);

        // add rowid columns
        StringBuilder sbValues = new StringBuilder(collist);
        for (ColumnDescriptor cd : rwColumns) {
            sbValues.append(", [").append(cd.getName()).append("]");
        }
        collist = sbValues.toString();
        sbValues.setLength(0);

        String tableName = sb.formatTableName(tableRef);
        sbValues.append("UPDATE ").append(tableName).append(" (").append(collist).append(")");
        // The source is the memory table derived from tableRef, which readRows has just filled.
        sbValues.append(" (SELECT ").append(collist).append(" FROM ").append(sb.formatTableName(DependencyFinder.toMemoryTable(tableRef)));
        sbValues.append(")");

        return sbValues.toString();
    }

    /**
     * Checks are tried in order, and the first match returns mode 0: a temp table, a subquery,
     * updates without keys allowed, complete analyzer support, or a filter matching the keys.
     * Otherwise mode 1 is returned when bulk is possible and every SET value is a literal, and
     * mode 2 in all other cases.
     */
    @Override
    protected int chooseMode(Request request, TableSource si) throws Exception {
        if (SessionManager.isTempTable(this.tableRef))
            return 0;

        if (hasTableSource()) {
            return 0;
        }

        if (connection.getBooleanOption(DriverOption.AllowUpdatesWithoutKey, false)) {
            return 0;
        }

        RequestContext2 rc = connection.getAnalyzer().createContext(new ServiceRequest(query, resultType, null, null));

        if (SupportLevel.Complete == rc.getSupportLevel())
            return 0;

        // key columns
        CloneableList<Column> cols = new CloneableList<Column>();

        // non-key columns that are valid in the where clause
        CloneableList<Column> cols2 = new CloneableList<Column>();
        for (ColumnDescriptor col : this.getColumns(request)) {
            String cname = col.getName();

            // A missing attribute counts as false.
            boolean validInWhere = Utils.toBoolean(col.getAttribute(isValidInWhereAttribute), false);
            if (col.isKey()) {
                cols.add(new NamedColumn(cname, cname));
            } else {
                if (validInWhere) {
                    cols2.add(new NamedColumn(cname, cname));
                }
            }
        }

        // Even on the direct path, checkTableKeys throws unless the WHERE clause covers every key
        // of the table.
        if (matchesKeyColumns(si.getFilter(), cols, cols2)) {
            if (columnMetas == null)
                columnMetas = connection.getTableMetas(query.getTableSource());
            checkTableKeys(query.getUpdateStatement(), columnMetas);
            return 0;
        }

        if (isBulkInsertMode() && allColumnsAreKeys(si)) {
            return 1;
        }

        return 2;
    }

    /**
     * Renders a clone of the UPDATE with its SET list replaced by cols and its WHERE removed;
     * executeRowByRow appends a WHERE per row. Cloning leaves the query itself unchanged.
     */
    protected String buildKeySelectSql(CloneableList<Column> cols) throws Exception {
        UpdateStatement update = (UpdateStatement) getQuery().getUpdateStatement().clone();

        CryptoProviderFactory sb = CryptoProviderFactory.create();
        update.setColumns(cols);
        update.setFilter((AbstractRowSource) null);
        String sql = sb.toSql(update);

        return sql;
    }

    /**
     * Renders a Criteria over tableRef that lists the key columns and keeps the statement's
     * filter. Running it yields the keys of the rows to update. A table without key columns cannot
     * take this path.
     */
    protected String buildKeyUpdateSql(CloneableList<Column> cols) throws Exception {
        if (cols.size() == 0) {
            throw new Exception("This update, delete or upsert operation requires a primary key.");
        }
        AbstractRowSource f = getQuery().getTableSource().getFilter();

        Criteria ba = new Criteria(null);
        ba.setColumns(cols);

        ba.setTable(tableRef);
        if (f != null)
            ba.setFilter(f);

        CryptoProviderFactory sb = CryptoProviderFactory.create();
        String sql = sb.toSql(ba);

        return sql;
    }

    /**
     * Returns false as soon as a SET column's value is missing or not a literal. A null source or
     * a null column list counts as true.
     */
    private boolean allColumnsAreKeys(TableSource si) {
        if (si == null)
            return true;

        {
            CloneableList<Column> columns = si.getColumns();
            if (columns != null) {
                for (Column col1 : columns) {
                    Expression value = col1.getValueExpression();
                    if (value != null && value.isLiteral()) {
                    } else {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * A non-null result from the IN-list shortcut avoids a query; otherwise the key query runs
     * with the statement's own parameters.
     */
    private RecordSource executeViaMemoryTable() throws Exception {
        RecordSource result = buildDummyUpdateResult(query.getTableSource());
        if (result != null)
            return result;

        return executeInsertRow(buildKeyUpdateStatement(), params);
    }

    // builds rows of key values when the filter is a single key column IN a list
    private RecordSource buildDummyUpdateResult(TableSource si) throws Exception {
        // Only key columns are collected, and the shortcut below needs exactly one.
        TableMeta tableMeta = new TableMeta();
        for (ColumnDescriptor columnMeta : getColumns(getSqlBuilder())) {
            if (columnMeta.isKey()) {
                tableMeta.addColumn(columnMeta);
            }
        }

        QueryResultSet result = null;
        List rows = new ArrayList();
        AbstractRowSource qf = si.getFilter();
        // Applies only when the whole filter is a single IN test on the one key column with an
        // array operand. Example: WHERE Id IN (1, 2) builds two rows, with Id set to the formatted
        // 1 and the formatted 2.
        if (qf != null && qf instanceof ColumnFilter && ((ColumnFilter) qf).getColumn() instanceof NamedColumn && ((ColumnFilter) qf).getOperator() == Operator.IN) {
            ColumnFilter cf = (ColumnFilter) qf;
            NamedColumn nc = (NamedColumn) cf.getColumn();
            if (tableMeta.getColumnCount() == 1 && nc.getName().equals(tableMeta.getKeyColumn(0).getName())) {
                // create the input rows for the operation
                Expression op = cf.getOperand();
                if (op instanceof ExprArray) {
                    ExprArray array = (ExprArray) op;
                    for (Expression item : array.getItems()) {
                        ExpressionWrapper wrapper = (ExpressionWrapper) item;
                        ConfigSource row = RowSetFactory.createRowSet();
                        row.set(nc.getName(), connection.getValueFormatter().format(wrapper.getValue()));
                        rows.add(row);
                    }
                }
            }
        }

        // When the shortcut does not apply, rows stay empty and null is returned, so the caller
        // runs the key query instead.
        if (rows.size() > 0) {
            ColumnDescriptor c = tableMeta.getColumn(0);
            ColumnDescriptor cc = ColumnDescriptor.create(-1, null, null, tableMeta.getColumn(0).getName(), tableMeta.getColumn(0).getName(), c);

            // A one-column result shaped like a select from Dummy carries the in-memory rows in
            // the same form as a query result.
            TableSource cr = new Criteria(null);// dummy sql select
            {
                cr.setTable(new SqlSource("Dummy"));
                CloneableList<Column> cl = new CloneableList<Column>();
                NamedColumn ne = new NamedColumn(c.getName());
                ResultColumn chr = new ResultColumn(cc);
                chr.name = c.getName();
                ne.setBinding(chr);
                cl.add(ne);
                cr.setColumns(cl);
            }

            result = new QueryResultSet(cr, connection, null);
            {
                result.setRows(rows);
                result.initialize();
            }
        }
        return result;
    }

    private Statement2 buildKeyUpdateStatement() throws Exception {
        CloneableList<Column> cols = new CloneableList<Column>();
        for (ColumnDescriptor col : this.getColumns(getSqlBuilder())) {
            String cname = col.getName();
            if (col.isKey()) {
                cols.add(new NamedColumn(cname, cname));
            }
        }
        return Statement2.parse(buildKeyUpdateSql(cols));
    }

    /**
     * For an UPDATE or DELETE without a subquery, requires a WHERE clause in which
     * FilterBuilder.findValue finds every key column of the table, plus at least one key.
     * Otherwise it throws. Other statement types and missing metadata are accepted without checks.
     */
    private static void checkTableKeys(TableSource tgt, Hashtable<String, TableMeta> tableMetas) throws Exception {
        if (tgt == null)
            return;

        if (tableMetas == null)
            return;

        boolean hasSource = false;
        if (tgt instanceof UpdateStatement) {
            hasSource = (((UpdateStatement) tgt).getSubquery() != null);
        } else if (tgt instanceof DeleteStatement) {
            hasSource = (((DeleteStatement) tgt).getSubquery() != null);
        }

        if (hasSource)
            return;

        if (tgt instanceof UpdateStatement || tgt instanceof DeleteStatement) {
        } else {
            return;
        }

        // Metadata is keyed by the lower-cased table name.
        TableMeta tableMeta = tableMetas.get(tgt.getTableName().toLowerCase());

        AbstractRowSource qf = tgt.getFilter();

        if (qf == null) {
            throw ErrorFactory.create("ExecuteException", "The WHERE clause of the statement must compare every key column of the table [{0}].", new Object[] { tgt.getTableName() });
        }

        int keyColumnCount = 0;
        boolean allKeyColumnsInQueryFilter = true;
        for (int i = 0; i < tableMeta.getColumnCount(); i++) {
            if (tableMeta.isKey(i)) {
                keyColumnCount++;
                if (FilterBuilder.findValue(qf, tableMeta.getColumnName(i), true) == null) {
                    allKeyColumnsInQueryFilter = false;
                    break;
                }
            }
        }

        if (keyColumnCount == 0 || !allKeyColumnsInQueryFilter) {
            throw ErrorFactory.create("ExecuteException", "The WHERE clause of the statement must compare every key column of the table [{0}].", new Object[] { tgt.getTableName() });
        }
    }

    /**
     * Calls checkWritable for each SET column when the table's metadata is known. Subqueries and
     * unknown tables are skipped.
     */
    private static void collectKeyColumns(EbayConnectionBase connection, UpdateStatement stmt, Hashtable<String, TableMeta> tableMetas) throws Exception {
        if (stmt == null)
            return;
        if (tableMetas == null)
            return;
        if (stmt.getSubquery() != null)
            return;

        TableMeta tableMeta = tableMetas.get(stmt.getTableName().toLowerCase());
        if (tableMeta == null)
            return;

        for (Column col : stmt.getColumns()) {
            checkWritable(connection, col, tableMeta);
        }
    }

    /**
     * Recursively requires every BinaryFilter node to use op; any other node type is accepted as a
     * leaf.
     */
    private static boolean hasOnlyAndOperators(Expression f, LogicalOperator op) {
        if (f instanceof BinaryFilter) {
            BinaryFilter qf1 = (BinaryFilter) f;
            if (qf1.getLogicalOperator() != op)
                return false;

            if (hasOnlyAndOperators(qf1.getLeft(), op) && hasOnlyAndOperators(qf1.getRight(), op))
                return true;

            return false;
        }
        return true;
    }

    /**
     * Requires every ColumnFilter leaf to use op; other leaf types pass. Example: A = 1 AND B > 2
     * fails on B.
     */
    private static boolean hasOnlyEqualOperators(Expression f, Operator op) {
        if (f instanceof BinaryFilter) {
            BinaryFilter qf1 = (BinaryFilter) f;
            if (!hasOnlyEqualOperators(qf1.getLeft(), op) || !hasOnlyEqualOperators(qf1.getRight(), op))
                return false;
        } else if (f instanceof ColumnFilter) {
            ColumnFilter cf = (ColumnFilter) f;
            if (cf.getOperator() != op)
                return false;
        }
        return true;
    }

    /**
     * Accepts AND-joined equality tests that name every key column and, beyond that, only columns
     * valid in WHERE. Example with keys {Id} and valid {Region}: Id=1 AND Region='x' gives 1+1,
     * equal to 2 names, so true. Id=1 AND Name='y' gives 1+0, not 2, so false.
     */
    private boolean matchesKeyColumns(AbstractRowSource qf, CloneableList<Column> keyColumns, CloneableList<Column> otherColumns) {
        // check for simple query
        // check for only key columns in the query filter

        // first ensure we only have ands and binary filters
        if (!hasOnlyAndOperators(qf, LogicalOperator.And)) {
            return false;
        }

        if (!hasOnlyEqualOperators(qf, Operator.EQUAL))
            return false;

        // We have a valid query but no key columns. Look at all the data
        if (keyColumns.size() == 0)
            return true;

        // valid query. now then next make sure that all key columns are in the filter
        List<Column> qcols = FilterBuilder.filterColumns(qf);
        // A non-empty key list needs at least one filter column to match against.
        if (qcols == null || qcols.size() == 0)
            return false;

        // index the filter columns by name
        Hashtable<String, Column> columnSet = new Hashtable<String, Column>();
        // Names are lower-cased, so a column tested twice or in a different case counts once in
        // the comparison below.
        for (Column c : qcols) {
            columnSet.put(c.getName().toLowerCase(), c);
        }

        // all key columns must be in the query filter
        for (Column c : keyColumns) {
            if (!columnSet.containsKey(c.getName().toLowerCase()))
                return false;
        }

        int similarCount = 0;
        for (Column c : otherColumns) {
            if (columnSet.containsKey(c.getName().toLowerCase())) {
                similarCount++;
            }
        }

        // Any filter column that is neither a key nor valid in WHERE makes the counts differ.
        if ((keyColumns.size() + similarCount) != columnSet.size()) {
            return false;
        }

        // key columns and query columns match. ok
        return true;
    }

    /**
     * Keeps the table columns that are keys or that match a SET column ignoring case, in table
     * order. The labelled continue moves on after the first match, so a column is added only once.
     */
    private ColumnDescriptor[] filterColumns(CloneableList<Column> cols, ColumnDescriptor[] columnMetas) throws Exception {
        ArrayList<ColumnDescriptor> columns = new ArrayList<ColumnDescriptor>();
        outer:
        for (ColumnDescriptor columnMeta : columnMetas) {
            if (columnMeta.isKey()) {
                columns.add(columnMeta);
            } else if (cols != null) {
                for (Column c : cols) {
                    if (c.getName().equalsIgnoreCase(columnMeta.getName())) {
                        columns.add(columnMeta);
                        continue outer;
                    }
                }
            }
        }
        return columns.toArray(new ColumnDescriptor[columns.size()]);
    }

    /**
     * Maps each SET column, lower-cased, and then each key column, as named, to consecutive
     * positions. Each SET constant is recorded formatted, or as NULL when it is not a constant.
     * Example: SET A=1, B=2 with key Id gives a→0, b→1, Id→2, and the leading values are the
     * formatted 1 and 2.
     */
    private void indexColumns(CloneableList<Column> cols, ColumnDescriptor[] rowIdMetas, HashMap map, Vector modeParams) throws Exception {
        int index = 0;
        if (cols != null) {
            ValueFormatter df = connection.getValueFormatter();
            for (Column col : cols) {
                SqlConstants value1 = col.getConstant();
                String entry = value1 == null ? "NULL" : df.format(value1.getValue());
                map.put(col.getName().toLowerCase(), index++);
                modeParams.add(entry);
            }
        }

        if (rowIdMetas != null) {
            for (ColumnDescriptor col : rowIdMetas) {
                map.put(col.getName(), index++);
            }
        }
    }

    /**
     * Drops columns that are also named in excl, ignoring case. An empty outcome is returned as
     * null, not as an empty list.
     */
    private CloneableList<Column> excludeColumns(CloneableList<Column> columns, ColumnDescriptor[] excl) {
        if (columns == null)
            return null;

        CloneableList<Column> cols2 = new CloneableList<Column>();
        for (Column col : columns) {
            String c = col.getName();
            boolean found = false;
            for (ColumnDescriptor cd : excl) {
                found = c.equalsIgnoreCase(cd.getName());
                if (found)
                    break;
            }
            if (!found) {
                cols2.add(col);
            }
        }
        return cols2.size() == 0 ? null : cols2;
    }

    /**
     * Loads every key row into a memory table and then picks the cheapest update. No rows returns
     * an empty result, one row drops the table and updates that row directly, and several rows
     * issue one UPDATE from the table. The finally drops and resets the table in every case.
     */
    private RecordSource readRows(RecordSource rs) throws Exception {
        BulkRowsManager interopTable = connection.getBulkRowsManager();
        try {
            // get all columns in the dataset
            ColumnDescriptor[] columnMetas = rs.getColumns();
            CloneableList<Column> columns = getQuery().getTableSource().getColumns();
            // SET columns that are also key columns are removed, so each column appears once in
            // the row layout.
            columns = excludeColumns(columns, columnMetas);

            // The memory table's shape comes from the connection's column list for tableRef,
            // filtered to keys and SET columns.
            ColumnDescriptor[] filteredTableMetas = connection.getTableColumns(tableRef.getCatalog(), tableRef.getSchema(), tableRef.getTableName());
            ColumnDescriptor[] rwColumns = filterColumns(columns, filteredTableMetas);

            interopTable.createTable(tableRef, rwColumns);


            ValueFormatter df = connection.getValueFormatter();
            HashMap map = new HashMap();
            Vector modeParams = new Vector();

            // Positions must match the values each row builds below: SET values first, then key
            // values.
            indexColumns(columns, columnMetas, map, modeParams);

            // load the rows into the memory table
            List params = new ArrayList();
            int rowCount = 0;
            while (rs.next()) {
                // Cleared per row, so after the loop params holds the raw key values of the last
                // row read.
                params.clear();
                ConfigSource row = RowSetFactory.createRowSet();
                row.setModified(true);
                // Each row starts from a copy of the formatted SET values and then appends its
                // formatted key values.
                Vector validParams = (Vector) modeParams.clone();
                for (int i = 0; i < rs.getColumnCount(); i++) {
                    Object value = rs.getValue(i);
                    params.add(value);
                    validParams.add(df.format(value));
                }
                row.setColumnIndexes(map);
                row.setValues(validParams);
                interopTable.insertRow(tableRef, row);
                rowCount++;
            }

            // No key rows means no row matched, so nothing is updated.
            if (rowCount == 0) {
                return new EmptyResult(0);
            }

            // if there's only one row the use row-by-row update
            if (rowCount == 1) {
                // rs is exhausted at this point, so executeRowByRow relies on params, the raw
                // values of the only row.
                interopTable.dropTable(tableRef);
                return executeRowByRow(rs, params);
            }

            // there are multiple rows, so update from the memory table
            String sql = buildInsertSql(columns, columnMetas);

            // The memory-table UPDATE is built from the same reduced column list that shaped each
            // inserted row.
            finishTransaction(isUseNewBatch("DROP_MEMORY_TABLE"));
            return executeInsertRow(Statement2.parse(sql), null);
        } finally {
            interopTable.dropTable(tableRef);
            interopTable.reset();
        }
    }

    /**
     * Issues one statement per key row: the key-less UPDATE plus a WHERE on every key column, with
     * the update counts summed. A null key value becomes IS NULL and adds no parameter.
     */
    private RecordSource executeRowByRow(RecordSource rs, List params) throws Exception {
        ColumnDescriptor[] columnMetas = rs.getColumns();

        CloneableList<Column> columns = getQuery().getTableSource().getColumns();
        columns = excludeColumns(columns, columnMetas);
        String sql = buildKeySelectSql(columns);
        int rows = 0;
        ParameterList queryParams = this.params;

        ParameterList tmpQueryParams;
        List<Object[]> values = new ArrayList<Object[]>();
        // Passed values, the single row from readRows, come first; rows still unread in rs follow.
        if (params != null && params.size() > 0)
            values.add(params.toArray());
        while (rs.next()) {
            Object[] row = new Object[columnMetas.length];
            for (int i = 0; i < columnMetas.length; i++) {
                row[i] = rs.getValue(i);
            }
            values.add(row);
        }
        for (int i = 0; i < values.size(); i++) {
            StringBuilder sb = new StringBuilder(sql).append(" WHERE ");
            tmpQueryParams = new ParameterList();
            // Numbering continues after the statement's own parameters. Example: two existing
            // parameters and keys Id=7, Part=null give [Id]=@3 AND [Part] IS NULL, and only @3 is
            // added.
            int paramIndex =queryParams.size()+1;
            for (Parameter param:queryParams)
            {
                tmpQueryParams.add(param);
            }
            Object[] row = values.get(i);
            for (int k = 0; k < rs.getColumnCount(); k++) {
                Object value = row[k];

                if (k > 0)
                    sb.append(" AND ");

                sb.append("[").append(columnMetas[k].getName()).append("]");

                if (value == null) {
                    sb.append(" IS NULL");
                } else {
                    String paramName = Integer.valueOf(paramIndex++).toString();
                    tmpQueryParams.add(new Parameter(paramName, columnMetas[k].getDataType(), value));
                    sb.append("=").append("@" + paramName);
                }
            }
            String rowSql = sb.toString();

            RecordSource columnValues = null;
            // Each per-row result is closed even when its execution fails.
            try {
                columnValues = executeInsertRow(Statement2.parse(rowSql), tmpQueryParams);
                rows += columnValues.getUpdateCount();
            } finally {
                if (columnValues != null)
                    columnValues.close();
            }
        }
        return new EmptyResult(rows);
    }
}
