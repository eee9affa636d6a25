/*
 * Runs queries for a wrapped DataProvider, choosing for each request between three paths: passing
 * it straight through, a planned execution of SELECTs that a QueryEvaluator may take over wholly
 * or in part, and a select-then-update path for UPDATEs with joins. openCursor sends a select
 * through the top of the connection's data-access chain and parks its pending parameters and table
 * reference in fields for execute. Metadata and transaction calls go to overridable methods that
 * by default forward to the data source. Static trace state prints execution contexts to standard
 * output when enabled.
 */
package DordeNor;

import java.util.ArrayList;
import java.util.List;

public class ExecModel implements StatementFactory2 {
    /**
     * The wrapped provider; only the protected constructor leaves it null, which is why the
     * default overridables check it before forwarding.
     */
    private DataProvider dataSource;
    private Connection3 connection;
    /**
     * True when the data source can itself create statements; prepareStatement and execute then
     * hand it queries that are not TableSourceQuery instances.
     */
    private boolean delegatesToProvider;
    /**
     * Shared with every cursor this model creates; execute prepares it before planning a SELECT,
     * and clearContext empties it.
     */
    private ExecContext context = new ExecContext();
    private ExecOptions options;
    private SqlSource tableRef;
    /**
     * Set by openCursor for the length of its call and taken by the next non-passthrough execute,
     * which resets it to null so the parameters are used once.
     */
    private PendingParameters pendingParams = null;
    /**
     * Sequential number taken from the static counter at construction, 0 for the first model; it
     * only labels trace output.
     */
    private int instanceId = instanceCount++;

    private static int instanceCount;
    /**
     * Without a connection no extensions are registered, and execute treats every request as
     * passthrough because the connection is null.
     */
    public ExecModel(DataProvider dataSource) {
        this.dataSource = dataSource;
        Guard.check(this.dataSource != null, "You should pass data source instance to ExecModel c-tor");
        // A subclass passing itself would make every forwarded call come back into this same
        // object.
        Guard.check(this.dataSource != this, "When class is inherited, you cannot use 'this' instance as argument value in c-tor. You should override ExecModel methods instead.");

        this.delegatesToProvider = this.dataSource instanceof StatementFactory2;
        this.options = ExecOptions.DEFAULT;
    }

    public ExecModel(Connection3 connection, DataProvider dataSource) {
        this(connection, dataSource, ExecOptions.DEFAULT);
    }

    public ExecModel(Connection3 connection, DataProvider dataSource, ExecOptions options) {
        this.connection = connection;
        this.dataSource = dataSource;
        Guard.check(this.dataSource != null, "You should pass data source instance to ExecModel c-tor");
        Guard.check(this.dataSource != this, "When class is inherited, you cannot use 'this' instance as argument value in c-tor. You should override ExecModel methods instead.");
        this.delegatesToProvider = this.dataSource instanceof StatementFactory2;
        // Only this constructor adds the query extensions to the connection.
        registerExtensions();
        this.options = options;
    }

    /**
     * Leaves no data source, so a subclass using it must override the overridables, whose default
     * versions fail their Guard check without one.
     */
    protected ExecModel(Connection3 connection) {
        this.connection = connection;
        this.dataSource = null;
        this.options = ExecOptions.DEFAULT;
    }

    @Override
    public Connection3 getMetadata() {
        return connection;
    }

    @Override
    public ExecOptions getOptions() {
        return options;
    }

    @Override
    public DataProvider getDelegate() {
        // Casts the connection to DataAccessConnection; statements sent here start at the top of
        // its data-access chain instead of going straight to the wrapped data source.
        return ((DataAccessConnection) getMetadata()).getTopDataAccess();
    }

    @Override
    public Cursor prepareStatement(TableSource query, SqlSource tableRef, CursorOptions options) throws Exception {
        return shouldDelegate(query) ? ((StatementFactory2) dataSource).prepareStatement(query, tableRef, options) : this.createCursor(query, tableRef, options);
    }

    @Override
    public void setCatalog(String catalog) {
        // Logs the given text as an executed query at level 3, tagged with the connection's
        // _userconnection property; with no logger it does nothing.
        Connection3 cx = getMetadata();
        LogSink2 tw = cx.getLogger();
        if (tw != null) {
            String userCx = cx.getProperty("_userconnection");
            String message = Messages.format("Executing query: [{0}].", new Object[]{catalog});
            tw.logWithArgs(3, "", "[Connection: {0}]\t{1}", new String[]{userCx, message});
        }
    }

    /**
     * A TableSourceQuery gets a TableCursor built from the query itself; anything else gets a
     * QueryCursor built from tableRef, and both share this model's context.
     */
    private Cursor createCursor(TableSource query, SqlSource tableRef, CursorOptions options) throws Exception {
        if (query instanceof TableSourceQuery) {
            final TableSourceQuery tableSource = (TableSourceQuery)query;
            return new TableCursor(dataSource, this, tableSource, options, context);
        } else {
            return new QueryCursor(dataSource, this, tableRef, options, context);
        }
    }


    public static boolean traceFlag = false;
    /**
     * Switch for all tracing: enterContext, exitContext and the trace prints in execute and
     * openCursor do nothing while it is false.
     */
    public static boolean traceEnabled = false;

    /**
     * Id of the one context whose full result rows exitContext prints; ids start at 1, so the
     * default 0 dumps none.
     */
    public static int currentContextId = 0;
    /**
     * Copied from traceEnabled when the class loads, so setting traceEnabled later does not turn
     * this on.
     */
    public static boolean logUnsupported = ExecModel.traceEnabled;
    /**
     * Stack of {label, id} pairs for contexts entered and not yet exited.
     */
    public static List<Object[]> contextLog = new ArrayList<Object[]>();

    private static int contextCounter = 0;
    /**
     * Id of the most recently closed context, compared with the top entry so the same id is not
     * closed twice.
     */
    private static int lastClosedContext = 0;

    public static void enterContext(String tableRef) throws Exception {
        if (!traceEnabled) {
            return;
        }
        // Ids are numbered 1, 2, 3 and so on across all models, since the counter is static.
        contextCounter++;

        System.out.println(String.format("<< Entering context #%d " + " [%s]>>", contextCounter, tableRef));
        contextLog.add(new Object[]{tableRef, contextCounter});
    }

    public static void exitContext(Exception exc, RecordSource rdr) throws Exception {

        if (!traceEnabled) {
            return;
        }
        if (contextLog.size() == 0) {
            return;
        }

        Object[] contextRef = contextLog.get(contextLog.size() - 1);

        if (lastClosedContext == (Integer)contextRef[1]) {
            return;
        }

        lastClosedContext = (Integer)contextRef[1];
        contextLog.remove(contextLog.size() - 1);

        if (exc != null) {
            System.out.println(String.format("<< Exception while getting context #%d [%s] result (%s)>>", contextRef[1], contextRef[0], exc));
            return;
        }

        System.out.println(String.format("<< Getting context #%d [%s] result >>", contextRef[1], contextRef[0]));

        // Rows are printed only for the context chosen by currentContextId.
        if (contextRef == null || (Integer)contextRef[1] != currentContextId) {
            return;
        }

        // Prints a header such as "#00000 | A | B " and then one line per row such as "#00001
        // |1|<NULL>"; reading the rows advances rdr, the same reader the caller receives.
        ColumnDescriptor[] fields = rdr.getColumns();
        String str = String.format("#%05d ", 0);
        int i;
        for (i = 0; i < fields.length; i++) {
            str = String.format("%s| %s ", str, fields[i].getName());
        }
        System.out.println(str);
        try {
            i = 0;
            while (rdr.next()) {
                str = String.format("#%05d ", ++i);
                for (int j = 0; j < fields.length; j++) {
                    Object v = rdr.getValue(j);
                    str = String.format("%s|%s", str, v == null ? "<NULL>" : v);
                }
                System.out.println(str);
            }
        } catch (Exception ee) {
            // A failure while reading rows is rethrown as a plain Exception that carries only the
            // original message.
            throw new Exception("[Tracing info] Getting resultset has been interrupted by exception: " + ee.getMessage());
        }

    }

    /**
     * Runs an ExecutionReader inside a trace context and closes the context in finally, handing it
     * any exception so the trace records it before it propagates. The tableRef argument only
     * labels the context; the reader gets the field set by openCursor.
     */
    private RecordSource executeTracked(SelectClause selectExpr, ParameterList params, int dataSourceOrdinal, ExecutionPlan tracker, PendingParameters pendingParams, String tableRef) throws Exception {

        Exception exc = null;
        ExecutionReader rdr = new ExecutionReader(connection, this);

        try {
            enterContext(tableRef);
            rdr.execute(selectExpr, params, dataSourceOrdinal, tracker, pendingParams, this.tableRef);
        } catch (Exception e) {
            exc = e;
            throw e;
        } finally {
            exitContext(exc, rdr);
        }

        return rdr;
    }

    /**
     * Turns an UPDATE with joins into a SELECT that returns each new value and every column of the
     * target table. It then issues one single-table UPDATE per selected row, matched on those
     * columns, and returns the summed update counts as an EmptyResult.
     */
    private RecordSource executeSelectForUpdate(UpdateStatement q, ParameterList par, int ord) throws Exception {
        SqlSource tblref = q.getTable();
        CloneableList init = q.getJoins();

        // let`s build select query from update
        CloneableList colExprs = q.getColumns();
        CloneableList columns = new CloneableList();
        for(Object sc : colExprs) {
            CloneableList col = new CloneableList();
            col.add(((Column)sc).getInnerExpression());
            // Each SET expression becomes a select column named Expr0, Expr1 and so on, in order,
            // so index i lines up with colExprs.get(i).
            columns.add(new NamedColumn("Expr" + columns.size(), (Expression) col.get(0)));
        }
        // The wildcard adds the target table's columns after the SET values; these columns are
        // used to find each row again.
        columns.add(new WildcardColumn(tblref));

        Criteria selectExpr = new Criteria(columns, null, q.getCriteria(), q.getOrdering(), null, 0, null, 0, -1, 0, 0, true, null);
        selectExpr.setJoins(init);
        selectExpr.setLimit(q.getLimit());

        // No pending parameters are passed, and the label only names the trace context.
        RecordSource rdr = executeTracked(selectExpr, par, 0, new ExecutionPlan(q, this.getMetadata(), this.options), null, "select for update");
        StringBuilder upd = new StringBuilder("UPDATE ");
        upd.append(tblref).append(" SET ");

        // build parameters and the SET clause
        ParameterList params = new ParameterList();
        ColumnDescriptor[] fields = rdr.getColumns();
        for(int i = 0; i < fields.length; i++) {
            // Parameters are named 1, 2, ... by select position. For SET a and b on a table with
            // columns c and d, this gives UPDATE t SET [a]=@1, [b]=@2, and each row then adds
            // WHERE [c]=@3 AND [d]=@4.
            String name = ((Integer)(i + 1)).toString();
            params.add(new Parameter(name, fields[i].getDataType(), null));
            if (i < colExprs.size()) {
                if (i > 0) {
                    upd.append(", ");
                }
                upd.append("[").append(((Column)colExprs.get(i)).getColumnName()).append("]");
                upd.append("=@").append(name);
            }
        }

        // enumerate select result and execute statement
        int res = 0;
        DataProvider dataSource = this.getDelegate();
        while(rdr.next()) {
            StringBuilder sql = new StringBuilder().append(upd).append(" WHERE ");
            for(int i = 0; i < fields.length; i++) {
                Parameter param = params.get(i);
                Object v = rdr.getValue(i);
                param.setValue(v);
                // Only table columns go into the WHERE clause; the AND is skipped for the first of
                // them, at i equal to the number of SET values.
                if (i >= colExprs.size()) {
                    if (i > colExprs.size()) {
                        sql.append(" AND ");
                    }
                    sql.append("[").append(fields[i].getName()).append("]");
                    // In SQL a null never matches with =, so IS NULL is written instead; the
                    // parameter is still set and sent with the others.
                    if (v == null) {
                        sql.append(" IS NULL");
                    } else {
                        sql.append("=@").append(param.getName());
                    }
                }
            }
            // execute statement
            setCatalog(sql.toString());
            // Each per-row UPDATE goes through the top of the data-access chain, with the whole
            // parameter list bound by name.
            ServiceRequest updAccess = new ServiceRequest(Statement2.parse(sql.toString()), 1);
            RecordSource r = dataSource.execute(updAccess, params, ord);
            res +=  r.getUpdateCount();
        }

        // return the total number of updated rows
        return new EmptyResult(res);
    }

    @Override
    public RecordSource openCursor(final SelectClause selectExpr, final ParameterList params, final int dataSourceOrdinal, PendingParameters pendingParams, SqlSource tblref) throws Exception
    {
        // Only Criteria and TableSourceQuery statements are accepted here.
        if (!QueryClassifier.isSelectable(selectExpr)) {
            throw new Exception("Provider doesn't support query: " +  selectExpr);
        }

        DataProvider dataSource = this.getDelegate();
        // These fields are read by execute and executeTracked if the chain reaches this model.
        // They are cleared in finally so a finished or failed call leaves nothing for later
        // requests.
        this.pendingParams = pendingParams;
        this.tableRef = tblref;


        try {

            if (traceEnabled) {
                System.out.println("*** Executing via IDataAccess chain top entry *** " + selectExpr);
            }
            setCatalog(selectExpr.toString());
            Statement2 internalBobSelectQuery = new Statement2(selectExpr);
            ServiceRequest top_dataAccess = new ServiceRequest(internalBobSelectQuery, 1);
            return dataSource.execute(top_dataAccess, params, dataSourceOrdinal);

        } finally {
            this.pendingParams = null;
            this.tableRef = null;
        }

    }

    @Override
    public void close() throws Exception {
        // The data source is closed before the connection is released.
        dataSource.close();
        ConnectionCleanup.release(connection);
    }

    @Override
    public void release() throws Exception {
        dataSource.release();
    }

    @Override
    public DataProvider getDataAccess() throws Exception {
        return dataSource;
    }

    @Override
    public RecordSource execute(ServiceRequest query, ParameterList params, int dataSourceOrdinal) throws Exception {

        boolean passthrough;
        // A ConnectionConfig decides passthrough itself; otherwise the QueryPassthrough property
        // decides, defaulting to false, and a missing connection always means passthrough.
        if (connection instanceof ConnectionConfig) {
            passthrough = ((ConnectionConfig)connection).isQueryPassthrough();
        } else {
            passthrough = this.connection == null || ConfigUtil.toBoolean(this.connection.getProperty("QueryPassthrough"), false);
        }

        // Passthrough requests skip planning and return before pendingParams is taken, so they
        // leave it in place.
        if (passthrough) {
            return dataSource.execute(query, params, dataSourceOrdinal);
        }

        // Taken and cleared before any work, so a later request never reuses them.
        PendingParameters pendingParams = this.pendingParams;
        this.pendingParams = null;

        // SELECTs are planned here unless shouldDelegate hands them to the data source; the other
        // branch takes everything else, including those delegated SELECTs.
        if (QueryClassifier.isSelect(query) && !shouldDelegate(query.getQuery().getStatement())) {

            String header = null;
            if (traceEnabled) {
                header = "Execmodel(" + instanceId + " instance).executeQuery()";
                System.out.println(header + " -> " + query.getQuery().getStatement());
            }

            new FunctionRewriter(connection.lookup(null), query.getQuery()).rewriteRequest(query.getQuery());
            SelectClause source = query.getQuery().getSelect();

            // A request with no select clause fails with the error it carries, or with a generic
            // one when it carries none.
            if (source == null) {
                Exception e  = query.getQuery().getError();
                if (e == null) {
                    e = new Exception("Wrong query object");
                }
                throw e;
            }

            getContext().prepare();

            ExecutionPlan tracker =  new ExecutionPlan(source, this.getMetadata(), this.options);

            // The evaluator is consulted only when openCursor left no parameters pending.
            if (pendingParams == null && dataSource instanceof QueryEvaluator) {
            	long st = System.currentTimeMillis();
                EvaluationResult evalInfo = ((QueryEvaluator)dataSource).evaluate(query);
                EvaluationStatus status = evalInfo.getStatus();
                if (traceEnabled) {
                	long dt = System.currentTimeMillis() - st;
                	String msg = String.format(" (evaluated in %d msec)", dt);
                	System.out.println("Evaluation result -> " + status + msg);
                }
                // Complete runs the whole request on the data source inside a trace context.
                // Partial and every other status are applied to the plan, passing true only for
                // the other statuses, before the plan runs.
                switch (status) {
                    case Complete:
                        RecordSource rdr = null;
                        Exception exc = null;
                        try {
                            enterContext("Execmodel bypassed");
                            rdr = dataSource.execute(query, params, dataSourceOrdinal);
                        } catch (Exception e) {
                            exc = e;
                            throw e;
                        } finally {
                            exitContext(exc, rdr);
                        }

                        return rdr;

                    case Partial:
                        tracker.apply(evalInfo, false);
                        break;

                    default:
                        tracker.apply(evalInfo, true);
                        break;
                }

                if (logUnsupported) {
                    logUnsupported(evalInfo.getUnsupported());
                }

                // a null result falls back to the tracked execution below
                RecordSource reader = tracker.execute(source, params, dataSourceOrdinal, this, connection);
                if (reader != null) {
                    return reader;
                }
            }

            // header is null unless tracing is on; it only labels the trace context.
            return executeTracked(source, params, dataSourceOrdinal, tracker, pendingParams, header);

        } else {

            // Non-select requests need a data source, so a model built with the protected
            // constructor fails here.
            if (dataSource == null) {
                throw new Exception("Provider doesn't support query: " +  query.getQuery().getText());
            }

            TableSource sourceExpression = query.getQuery().getStatement();
            if (sourceExpression instanceof UpdateStatement) {
                UpdateStatement mutationQuery = (UpdateStatement)sourceExpression;

                CloneableList joins = mutationQuery.getJoins();
                // Only UPDATEs with at least one join take the select-then-update path; every
                // other statement goes to the data source unchanged.
                if (joins != null && joins.size() > 0) {
                    return executeSelectForUpdate(mutationQuery, params, dataSourceOrdinal);
                }
            }
            return dataSource.execute(query, params, dataSourceOrdinal);
        }
    }
    /**
     * Prints one line per unsupported item, naming the operator, column or table where the item
     * has one, and the item's text otherwise.
     */
    private void logUnsupported(List<Object> expr) {
        if (expr == null) {
            return;
        }

        for(Object e : expr) {
            String h = "not supported: ";
            if (e instanceof BinaryExpr) {
                h += " operator " + ((BinaryExpr)e).getOperator();
            } else if (e instanceof ColumnExpression) {
                h += ((ColumnExpression)e).getColumnName();
            } else if (e instanceof SqlSource) {
                h += ((SqlSource)e).getName();
            } else if (e == UnsupportedFeature.PARTIAL_WHERE) {
                h += " WHERE (partial only)" ;
            } else {
                h += e;
            }
            System.out.println(h);
        }
    }

    /**
     * isSelect checks the request's statement type; isSelectable accepts the two statement kinds
     * that openCursor can run.
     */
    private static class QueryClassifier {
        public static boolean isSelect(ServiceRequest query) throws Exception
		{
			return query.getQuery().getStatementType().compareTo(StatementType.SELECT) == 0;
		}

        public static boolean isSelectable(TableSource queryInfo) {
            return (queryInfo instanceof Criteria || queryInfo instanceof TableSourceQuery);
        }
    }

    /**
     * A TableSourceQuery is never delegated; any other statement is delegated when the data source
     * implements StatementFactory2.
     */
    private boolean shouldDelegate(TableSource query) {
        return this.delegatesToProvider && !(query instanceof TableSourceQuery);
    }

    /**
     * Adds eleven query extensions to the connection; a model without a connection adds none.
     */
    private void registerExtensions() {
        if (this.connection == null) {
            return;
        }

        this.connection.addExtension(new JoinExtension());
        this.connection.addExtension(new AggregateExtension());
        this.connection.addExtension(new GroupingExtension());
        this.connection.addExtension(new SortingExtension());
        this.connection.addExtension(new FilterExtension());
        this.connection.addExtension(new ProjectionExtension());
        this.connection.addExtension(new PagingExtension());
        this.connection.addExtension(new DistinctExtension());
        this.connection.addExtension(new UnionExtension());
        this.connection.addExtension(new SubqueryExtension());
        this.connection.addExtension(new FunctionExtension());
    }


    @Override
    public RecordSource prepareQuery(ServiceRequest query) throws Exception {
        return null;
    }

    /**
     * The interface methods from here on, apart from reset, forward to overridable methods, so a
     * subclass changes their behaviour by overriding those.
     */
    @Override
    public ExecOptions getDbOptionSet() {
        return getDbOption();
    }

    @Override
    public TableInfo[] fetchViews(String catalog, String schema, String view) throws Exception {
        return getViews(catalog, schema, view);
    }

    @Override
    public CatalogInfo[] fetchCatalogs() throws Exception {
        return getCatalogs();
    }

    @Override
    public SchemaInfo[] fetchSchemas(String catalog) throws Exception {
        return getSchemaInfo(catalog);
    }

    @Override
    public void flush() throws Exception {
        flushPending();
    }

    @Override
    public boolean isAutoCommit() throws Exception {
        return getAutoCommit();
    }

    @Override
    public void changeAutoCommit(boolean value) throws Exception {
        setAutoCommit(value);
    }

    @Override
    public void begin() throws Exception {
        beginTransaction();
    }

    @Override
    public void commit() throws Exception {
        commitTransaction();
    }

    @Override
    public void rollback() throws Exception {
        rollbackTransaction();
    }

    @Override
    public int isolationLevel() throws Exception {
        return getIsolationLevel();
    }

    @Override
    public void changeIsolationLevel(int level) throws Exception {
        setIsolationLevel(level);
    }

    @Override
    public void reset() throws Exception {
        return;
    }


    @Override
    public TableInfo[] fetchTables(String catalog, String schema, String table) throws Exception {
        return getTables(catalog, schema, table);
    }

    @Override
    public ColumnDescriptor[] fetchColumns(String catalog, String schema, String column) throws Exception {
        return getColumns(catalog, schema, column);
    }

    @Override
    public IndexInfo[] fetchIndexes(String catalog, String schema, String index) throws Exception {
        return getIndexes(catalog, schema, index);
    }

    @Override
    public ProcedureInfo[] fetchProcedures(String catalog, String schema, String procedure) throws Exception {
        return getProcedures(catalog, schema, procedure);
    }

    @Override
    public ProcedureParamInfo[] fetchProcedureParameters(String catalog, String schema, String procedureParameter) throws Exception {
        return getProcedureParameters(catalog, schema, procedureParameter);
    }

    @Override
    public void clearContext() throws Exception {
        getContext().clear();
    }

    /**
     * clearContext and execute reach the context through this method, while createCursor reads the
     * field directly.
     */
    protected ExecContext getContext() {
        return this.context;
    }

    // Overridables

    protected ExecOptions getDbOption() {
        // This and the following overridables up to getViews fail through Guard when there is no
        // data source, and otherwise forward the same call to it.
        Guard.check(this.dataSource != null, "You should override the method: onGetDbOption");
        return this.dataSource.getDbOptionSet();
    }

    protected boolean getAutoCommit() throws Exception {
        Guard.check(this.dataSource != null, "You should override the method: onGetAutoCommit");
        return this.dataSource.isAutoCommit();
    }

    protected void setAutoCommit(boolean value) throws Exception {
        Guard.check(this.dataSource != null, "You should override the method: onSetAutoCommit");
        this.dataSource.changeAutoCommit(value);
    }

    protected void beginTransaction() throws Exception {
        Guard.check(this.dataSource != null, "You should override the method: onBeginTransaction");
        this.dataSource.begin();
    }

    protected void commitTransaction() throws Exception {
        Guard.check(this.dataSource != null, "You should override the method: onCommitTransaction");
        this.dataSource.commit();
    }

    protected void rollbackTransaction() throws Exception {
        Guard.check(this.dataSource != null, "You should override the method: onRollbackTransaction");
        this.dataSource.rollback();
    }

    protected int getIsolationLevel() throws Exception {
        Guard.check(this.dataSource != null, "You should override the method: onGetIsolationLevel");
        return this.dataSource.isolationLevel();
    }

    protected void setIsolationLevel(int level) throws Exception {
        Guard.check(this.dataSource != null, "You should override the method: onSetIsolationLevel");
        this.dataSource.changeIsolationLevel(level);
    }

    protected TableInfo[] getTables(String catalog, String schema, String table) throws Exception
    {
        Guard.check(this.dataSource != null, "You should override the method: onGetTables");
        return this.dataSource.fetchTables(catalog, schema, table);
    }

    protected ColumnDescriptor[] getColumns(String catalog, String schema, String column) throws Exception
    {
        Guard.check(this.dataSource != null, "You should override the method: onGetColumns");
        return this.dataSource.fetchColumns(catalog, schema, column);
    }

    protected IndexInfo[] getIndexes(String catalog, String schema, String index) throws Exception
    {
        Guard.check(this.dataSource != null, "You should override the method: onGetIndexes");
        return this.dataSource.fetchIndexes(catalog, schema, index);
    }

    protected ProcedureInfo[] getProcedures(String catalog, String schema, String procedure) throws Exception
    {
        Guard.check(this.dataSource != null, "You should override the method: onGetProcedures");
        return this.dataSource.fetchProcedures(catalog, schema, procedure);
    }

    protected ProcedureParamInfo[] getProcedureParameters(String catalog, String schema, String procedureParameter) throws Exception
    {
        Guard.check(this.dataSource != null, "You should override the method: onGetProcedureParameters");
        return this.dataSource.fetchProcedureParameters(catalog, schema, procedureParameter);
    }

    public TableInfo[] getViews(String catalog, String schema, String view) throws Exception
    {
        Guard.check(this.dataSource != null, "You should override the method: onGetViews");
        return this.dataSource.fetchViews(catalog, schema, view);
    }

    public CatalogInfo[] getCatalogs() throws Exception
    {
        return this.dataSource.fetchCatalogs();
    }

    public SchemaInfo[] getSchemaInfo(String catalog) throws Exception
    {
        return this.dataSource.fetchSchemas(catalog);
    }

    public void flushPending() throws Exception
    {
        this.dataSource.flush();
    }

}
