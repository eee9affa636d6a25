/*
 * Base class for statement objects that run one parsed query through the connection's data
 * provider and keep its result. init binds the connection, query and result type and derives the
 * table reference. prepare runs only when the connection allows prepared statements: it runs the
 * onInit, onBind and prepareExecution steps once and caches the provider's prepared result in
 * preparedCache. execute repeats those steps only when nothing was prepared, then calls
 * beginExecution, the subclass's createResult and postProcess, and holds the outcome in
 * currentResult until close. The mode field holds OR-ed bit flags, and cancel sets the cancel flag
 * that each execute clears.
 */
package DordeNor;

import java.util.Hashtable;

public abstract class AbstractQueryStatement implements CacheValue {
    protected EbayConnectionBase connection;
    protected Statement2 query;
    protected int resultType;
    protected ParameterList params = new ParameterList();
    /**
     * Bit flags describing how the statement runs; 0 is the plain mode that applyRewrites requires
     * before it adds a MaxRows limit.
     */
    protected int mode = 0;
    protected boolean forwardOnly;
    protected RecordSource currentResult;
    protected SqlSource tableRef;
    protected Hashtable<String, TableMeta> columnMetas;
    /**
     * Set only when prepare got a non-null result from the provider; while it is non-null, execute
     * skips the init, bind and rewrite steps, and close releases its stored response.
     */
    protected ServiceRequest preparedCache;
    protected int fetchSize = 6;
    protected boolean cacheable = true;
    protected boolean initialized = true;
    /**
     * True only while prepare runs, which makes applyDatetimeFormat do nothing during preparation.
     */
    private boolean running;
    private StreamProvider binaryOperation;
    private Hashtable<String, Object> attributes;
    private String cursorName;
    private Request sqlBuilder;
    private ConnectionSettings settings;
    public static final int NO_FLAGS = 0;
    public static final int FLAG_ONE = 1;
    public static final int FLAG_TWO = 2;
    public static final int FLAG_FOUR = 4;
    /**
     * Option values read once and cached by isUseNewBatch.
     */
    private String[] newBatchKeywords;
    protected LogSink2 metadata;
    public long startTime;
    /**
     * Volatile so that a cancel issued from another thread is seen by code polling isCancelled
     * during execution.
     */
    volatile boolean cancelRequested;

    protected abstract RecordSource createResult() throws Exception;

    /**
     * Returns null when AllowPreparedStatement is absent or false, or when the provider declines
     * to prepare. preparedCache is cleared first, so a skipped or failed prepare never leaves an
     * old cache behind that would make execute skip its setup steps.
     */
    public RecordSource prepare() throws Exception {
        this.running = true;
        try {
            DataProvider source = getDataSource();
            RecordSource result = null;
            this.preparedCache = null;
            if (StringUtil.toBoolean(this.connection.getProperty("AllowPreparedStatement"), false)) {
                onInit();
                onBind();
                prepareExecution();
                ServiceRequest newCache = new ServiceRequest(this.query, this.resultType, null, null);
                result = source.prepareQuery(newCache);
                if (result != null) {
                    this.preparedCache = newCache;
                    this.preparedCache.setResponse(result);
                }
            }
            return result;
        } finally {
            // Reset in finally so that an exception during preparation does not leave date
            // formatting disabled for later calls.
            this.running = false;
        }
    }

    /**
     * Replaces the statement's parameter list with the one given, then logs, runs setup and builds
     * the result. Every failure is logged at level 0, reported to the connection and rethrown as a
     * ServiceException; an existing ServiceException is passed through unwrapped.
     */
    public RecordSource execute(ParameterList params) throws Exception {
        this.metadata = this.connection.getLogger();
        this.settings = this.connection.getSettings();
        this.params = params;
        this.cancelRequested = false;
        // This local start time shadows the field that beginExecution sets. It stays 0 below log
        // level 2, which does no harm because logExecution is only called at level 2 or above.
        long startTime = 0;
        if (this.connection.getLogLevel() >= 2) {
            startTime = System.currentTimeMillis();
            this.connection.logMessage(Messages.format("Executing query: [{0}].", new Object[]{this.query.getSql()}), 2);
            if (this.params != null && this.params.size() > 0) {
                StringBuffer sb = new StringBuffer();
                // Builds one line such as "id = 5, 1 = null" for a named parameter id with value 5
                // followed by an unnamed null second parameter, whose index is printed in place of
                // a name.
                for (int i = 0; i < this.params.size(); i++) {
                    Parameter p = this.params.get(i);
                    if (i != 0) {
                        sb.append(", ");
                    }
                    sb.append(p.getName() == null ? i + "" : p.getName());
                    sb.append(" = ");
                    sb.append(p.getValue() == null ? "null" : p.getValue());
                }
                this.connection.logMessage(Messages.format("Parameter: {0}", new Object[]{sb.toString()}), 2);
            }
        }
        try {
            // When a prepared cache exists these steps already ran in prepare, so they are not
            // repeated.
            if (this.preparedCache == null) {
                onInit();
                onBind();
                prepareExecution();
            }
            beginExecution();
            RecordSource result = createResult();
            // A subclass returns null for statement types it cannot run, and that becomes an error
            // naming the statement type.
            if (result == null) {
                throw ErrorFactory.create("ExecuteException", "The query cannot be executed: {0} is not supported.", new Object[]{this.query.getStatementType()});
            }
            try {
                this.currentResult = postProcess(result);
            } catch (Exception e) {
                if (result != null) {
                    try {
                        result.close();
                    } catch (Exception e2) {
                    }
                }
                throw e;
            }
            // Execution timing is logged at level 2 or higher, unless the result is a stream
            // reader that is already closed.
            if ((!(result instanceof StreamReader) || !((StreamReader) result).isClosed()) && this.connection.getLogLevel() >= 2) {
                FilterBuilder.logExecution(this.connection, this.query, this.mode, -1, startTime);
            }
            return this.currentResult;
        } catch (Exception e3) {
            String q = this.query == null ? "<NULL>" : this.query.getSql();
            this.connection.logMessage("Query Failed: [" + q + "]. Error: " + ApplicationException.messageOf(e3), 0);
            this.connection.reportError(e3, 0);
            if (e3 instanceof ServiceException) {
                throw e3;
            }
            throw new ServiceException("CDataStatement", ApplicationException.messageOf(e3), e3);
        }
    }

    /**
     * Marks the statement cancelled and resets the connection's data provider; the flag stays set
     * until the next execute clears it.
     */
    public void cancel() throws Exception {
        this.cancelRequested = true;
        getDataSource().reset();
    }

    /**
     * Releases the current result and any prepared response, then drops the prepared cache and all
     * attributes. Errors from closing the prepared response are ignored, while errors from closing
     * the current result propagate.
     */
    public void close() throws Exception {
        if (this.currentResult != null) {
            this.currentResult.close();
            this.currentResult = null;
        }
        if (this.preparedCache != null) {
            RecordSource psr = this.preparedCache.getResponse();
            if (psr != null) {
                try {
                    psr.close();
                } catch (Exception e) {
                }
            }
        }
        this.preparedCache = null;
        if (this.attributes != null) {
            this.attributes = null;
        }
    }

    protected AbstractQueryStatement() {
    }

    public void refreshTableRef() {
        this.tableRef = computeTableRef();
    }

    /**
     * Must run before prepare or execute, because both use the connection and query set here; the
     * table reference is derived at once from the new values.
     */
    public void init(EbayConnectionBase conn, Statement2 q, int rt) {
        this.connection = conn;
        this.query = q;
        this.resultType = rt;
        refreshTableRef();
    }

    public EbayConnectionBase getConnection() {
        return this.connection;
    }

    @Override
    public Statement2 getQuery() {
        return this.query;
    }

    @Override
    public ParameterList getParameters() {
        return this.params;
    }

    @Override
    public int getResultType() {
        return this.resultType;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    public void setParameters(ParameterList params) {
        this.params = params;
    }

    /**
     * Names are lower-cased, so lookups ignore case. A null or empty name is ignored. A null value
     * removes any existing entry instead of being stored, since Hashtable rejects null values.
     */
    public void setAttribute(String name, Object obj) {
        if (!StringUtil.isNullOrEmpty(name)) {
            if (this.attributes == null) {
                this.attributes = new Hashtable<>();
            }
            String name2 = name.toLowerCase();
            if (this.attributes.containsKey(name2)) {
                if (obj == null) {
                    this.attributes.remove(name2);
                } else {
                    this.attributes.put(name2, obj);
                }
            } else if (obj != null) {
                this.attributes.put(name2, obj);
            }
        }
    }

    /**
     * Returns null for an empty name, for an unset attribute, or when no attribute was ever
     * stored.
     */
    public Object getAttribute(String name) {
        if (StringUtil.isNullOrEmpty(name) || this.attributes == null) {
            return null;
        }
        String name2 = name.toLowerCase();
        if (this.attributes.containsKey(name2)) {
            return this.attributes.get(name2);
        }
        return null;
    }

    public int getFetchSize() {
        return this.fetchSize;
    }

    public void setForwardOnly(boolean forwardOnly) {
        this.forwardOnly = forwardOnly;
    }

    public void setFetchSize(int fetchSize) {
        this.fetchSize = fetchSize;
    }

    public ServiceRequest getPreparedCache() {
        return this.preparedCache;
    }

    @Override
    public int getMode() {
        return this.mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setCursorName(String cursorName) {
        this.cursorName = cursorName;
    }

    public String getCursorName() {
        return this.cursorName;
    }

    public boolean isCancelled() {
        return this.cancelRequested;
    }

    public void setConnection(EbayConnectionBase conn) {
        this.connection = conn;
    }

    public void setQuery(Statement2 query) {
        this.query = query;
    }

    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    public DataProvider getDataSource() throws Exception {
        return this.connection.getDataProvider();
    }

    /**
     * Creates one instance of the class registered under the BinaryDataOperation option through
     * its no-argument constructor, then reuses it. Returns null while no class is registered, and
     * repeats the lookup on each call until one is.
     */
    StreamProvider getBinaryOperation() throws Exception {
        if (this.binaryOperation == null) {
            Object type = this.connection.getNamedObject(DriverOption.BinaryDataOperation);
            if (type != null) {
                this.binaryOperation = (StreamProvider) ((Class) type).newInstance();
            }
        }
        return this.binaryOperation;
    }

    /**
     * Created on first use and reused for the life of the statement.
     */
    Request getSqlBuilder() {
        if (this.sqlBuilder == null) {
            this.sqlBuilder = new ConnectionRequest(this.connection);
        }
        return this.sqlBuilder;
    }

    /**
     * Returns an empty source when the query has no table source, and the table as written for
     * passthrough connections. For a result type other than 1 with no SELECT, it returns the table
     * of a procedure call, or else an empty source. Otherwise it returns the base table of the
     * referenced table, or null when the table source has no table.
     */
    public static SqlSource tableRefFor(EbayConnectionBase conn, Statement2 q, int resultType) {
        if (q.getTableSource() == null) {
            return new SqlSource("");
        }
        if (conn.isPassthrough()) {
            if (q.getTableSource() != null) {
                return q.getTableSource().getTable();
            }
            return new SqlSource("");
        }
        if (resultType != 1 && q.getSelect() == null) {
            if (q.getProcedureCall() != null) {
                return q.getTableSource().getTable();
            }
            return new SqlSource("");
        }
        SqlSource tableRef = q.getTableSource().getTable();
        if (tableRef != null) {
            tableRef = tableRef.getBaseTable();
        }
        return tableRef;
    }

    /**
     * Uses the global Dialect option. If it is unset, a fixed default dialect name is used; an
     * ApiContext value builds a dialect from those settings; any other value is taken as a dialect
     * name. Any failure, including a value of another type, is rethrown as a ServiceException.
     */
    protected static CryptoProviderFactory createDialect() throws ServiceException {
        try {
            Object dialect = DriverSettings.GLOBAL.getNamedObject(DriverOption.Dialect);
            if (null == dialect) {
                return CryptoProviderFactory.createByName("Sqlite");
            }
            return dialect instanceof ApiContext ? CryptoProviderFactory.createWithSettings((ApiContext) dialect) : CryptoProviderFactory.createByName((String) dialect);
        } catch (Exception e) {
            throw new ServiceException("", ApplicationException.messageOf(e), e);
        }
    }

    /**
     * Relies on settings assigned at the start of execute. A null telemetryDisabled counts as
     * enabled, so telemetry runs unless the setting is explicitly true.
     */
    protected void beginExecution() throws Exception {
        this.startTime = System.currentTimeMillis();
        if (this.settings.telemetryDisabled == null || !this.settings.telemetryDisabled.booleanValue()) {
            Telemetry telemetry = EbayDriverInfo.getTelemetry();
            if (telemetry != null) {
                telemetry.a(this.connection);
            }
        }
    }

    protected RecordSource postProcess(RecordSource result) throws Exception {
        return result;
    }

    /**
     * Date formatting runs before the rewrites. The table reference is recomputed only when a
     * rewrite reported a change, because a rewrite may replace the query or its table source.
     */
    protected void prepareExecution() throws Exception {
        applyDatetimeFormat();
        if (applyRewrites()) {
            this.tableRef = computeTableRef();
        }
    }

    protected void onBind() throws Exception {
    }

    protected void onInit() throws Exception {
    }

    /**
     * Returns true when any step changed the query. The source-side rewrites run only for
     * non-passthrough queries that have a table source; the MaxRows limit is considered separately
     * afterwards.
     */
    public boolean applyRewrites() throws Exception {
        boolean changed = false;
        if (!this.connection.isPassthrough() && this.query.getTableSource() != null) {
            ProviderFunctionFilter customizeFilter = ProviderFunctionFilter.copyOf((ProviderFunctionFilter) this.connection.getNamedObject(DriverOption.CustomizedProviderFunctionFilter));
            // Falls back to a new filter when no customized filter is configured.
            if (customizeFilter == null) {
                customizeFilter = new ProviderFunctionFilter();
            }
            customizeFilter.setConnection(this.connection);
            // The non-short-circuit | lets every rewriter run even after an earlier one reported a
            // change.
            boolean changed2 = changed | customizeFilter.apply(this.query);
            changed2 |= new RelativeDateRewriter((Request2) this.connection).rewriteRequest(this.query);
            if (this.connection.getNamedFlag(DriverOption.CriteriaDateFilter, false)) {
                changed2 |= new DateLiteralRewriter(this.connection).rewriteRequest(this.query);
            }
            if (this.connection.getNamedFlag(DriverOption.AllowNormalizeSQL, false)) {
                // Normalization re-parses the dialect's SQL text for the table source and swaps it
                // in through replaceQuery, which also reapplies date formatting; the query
                // therefore always counts as changed.
                replaceQuery(Statement2.parse(createDialect().toSql(this.query.getTableSource())));
                changed2 = true;
            }
            // Pre-evaluation runs only if a table source is still present after the rewrites.
            changed = this.query.getTableSource() != null ? changed2 | preEvaluate() : changed2;
        }
        // The default of -1 leaves MaxRows off; 0 or more makes it a candidate limit.
        int maxRows = this.connection.getIntOption("MaxRows", -1);
        // MaxRows becomes a row limit on plain SELECTs that have none yet
        if (this.mode == 0 && !this.query.isProcedureCall() && !this.connection.hasCapability("limit") && !this.connection.isPassthrough() && this.query.getStatementType() == StatementType.SELECT && maxRows >= 0) {
            // A limit already written in the query takes precedence over MaxRows.
            if (this.query.getSelect().getLimit() != null) {
                return changed;
            }
            LimitAnalyzer analyzer = new LimitAnalyzer();
            analyzer.analyze(this.query);
            if (!analyzer.canLimit()) {
                return changed;
            }
            // Example: MaxRows 100 on a SELECT with no limit, which the analyzer accepts, gets a
            // numeric limit of 100, and true is returned even if nothing else changed.
            this.query.getSelect().setLimit(new ExpressionWrapper(DataType.NUMBER, maxRows + ""));
            return true;
        }
        return changed;
    }

    /**
     * Replaces the cached column metadata with that of the given query's table source, whatever
     * query the statement currently holds.
     */
    public void bindQuery(Statement2 query) throws Exception {
        this.columnMetas = this.connection.getTableMetas(query.getTableSource());
    }

    public void applyDatetimeFormat() throws Exception {
        // Skipped while prepare runs and in describe mode. The format comes from the global
        // SourceDatetimeStringFormat option, with a built-in fallback pattern.
        if (!this.running && !ModeFlags.isDescribe(this.mode)) {
            ItemCollector.applyDateFormat(this.query, this.params, DriverSettings.GLOBAL.getNamedValue(DriverOption.SourceDatetimeStringFormat, "yyyy-MM-dd'T'HH:mm:ss.fffzzz"));
        }
    }

    protected SqlSource computeTableRef() {
        return tableRefFor(this.connection, this.query, this.resultType);
    }

    /**
     * Loads metadata once and returns the cache after that; returns null when nothing is cached
     * and there is no table reference.
     */
    protected Hashtable<String, TableMeta> loadColumnMetas() throws Exception {
        if (this.columnMetas == null && this.tableRef != null) {
            this.columnMetas = this.connection.getTableMetas(this.query.getTableSource());
        }
        return this.columnMetas;
    }

    protected void replaceQuery(Statement2 query) throws Exception {
        // Date formatting is reapplied so that the new query tree gets the same date handling as
        // the one it replaces.
        this.query = query;
        applyDatetimeFormat();
    }

    /**
     * Columns missing from the table metadata pass. A read-only column is rejected unless the
     * connection option allowreadonlycolumnsinupdate is true.
     */
    protected static void checkWritable(EbayConnectionBase conn, Column e, TableMeta tableMeta) throws Exception {
        boolean allowReadOnlyColumnsInUpdate = conn.getOption("allowreadonlycolumnsinupdate", false);
        if (tableMeta.hasColumn(e.getName()) && tableMeta.isReadOnly(e.getName()) && !allowReadOnlyColumnsInUpdate) {
            throw ErrorFactory.create("ReadOnlyException", "Column [{0}] could not be updated. This column is read-only.", new Object[]{e.getName()});
        }
    }

    /**
     * Any failure is wrapped in a ServiceException tagged preEvaluate.
     */
    protected boolean preEvaluate() throws ServiceException {
        PreEvaluator preevaluator = new PreEvaluator(getConnection());
        try {
            return preevaluator.preEvaluate(this.query);
        } catch (Exception e) {
            throw new ServiceException("preEvaluate", StringUtil.describe(e), e);
        }
    }

    /**
     * The keyword list is read from the UseNewBatch option on the first call and then cached. When
     * the list is empty, only DROP_MEMORY_TABLE matches; otherwise a keyword matches only if it
     * appears in the list.
     */
    protected boolean isUseNewBatch(String keyword) {
        if (this.newBatchKeywords == null) {
            this.newBatchKeywords = this.connection.getNamedValues(DriverOption.UseNewBatch);
        }
        if (this.newBatchKeywords.length == 0 && StringUtil.sameText("DROP_MEMORY_TABLE", keyword)) {
            return true;
        }
        return StringUtil.indexOf(this.newBatchKeywords, keyword) > -1;
    }

    /**
     * Adds fetch flags ({@link ModeFlags}, {@link ExecutionMode}) to the mode the statement runs in.
     */
    public void setFlags(int flags) {
        // Flags are OR-ed in, so they accumulate and none can be cleared here; setMode replaces
        // the whole value.
        this.mode |= flags;
    }
}
