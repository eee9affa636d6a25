package DordeNor;

import java.util.Hashtable;

public abstract class AbstractQueryStatement implements CacheValue {
    protected EbayConnectionBase connection;
    protected QueryRequest query;
    protected int resultType;
    protected ParameterList params = new ParameterList();
    protected int mode = 0;
    protected boolean forwardOnly;
    protected RecordSource currentResult;
    protected TableName tableRef;
    protected Hashtable<String, TableMeta> columnMetas;
    protected ServiceRequest preparedCache;
    protected int fetchSize = 6;
    protected boolean cacheable = true;
    protected boolean initialized = true;
    private boolean running;
    private BinaryDataHandler binaryOperation;
    private Hashtable<String, Object> attributes;
    private String cursorName;
    private Request sqlBuilder;
    private EbayConnectionBase.ConnectionSettings settings;
    public static final int NO_FLAGS = 0;
    public static final int FLAG_ONE = 1;
    public static final int FLAG_TWO = 2;
    public static final int FLAG_FOUR = 4;
    private String[] newBatchKeywords;
    protected LogSink2 metadata;
    public long startTime;
    volatile boolean cancelRequested;

    protected abstract RecordSource createResult() throws Exception;

    public RecordSource prepare() throws Exception {
        this.running = true;
        try {
            DataProvider source = getDataSource();
            RecordSource result = null;
            this.preparedCache = null;
            if (StringUtil.d(this.connection.a("AllowPreparedStatement"), false)) {
                onInit();
                onBind();
                prepareExecution();
                ServiceRequest newCache = new ServiceRequest(this.query, this.resultType, null, null);
                result = source.a(newCache);
                if (result != null) {
                    this.preparedCache = newCache;
                    this.preparedCache.setResponse(result);
                }
            }
            return result;
        } finally {
            this.running = false;
        }
    }

    public RecordSource execute(ParameterList params) throws Exception {
        this.metadata = this.connection.d();
        this.settings = this.connection.K();
        this.params = params;
        this.cancelRequested = false;
        long startTime = 0;
        if (this.connection.Q() >= 2) {
            startTime = System.currentTimeMillis();
            this.connection.b(LogMessages.format("Executing query: [{0}].", new Object[]{this.query.c()}), 2);
            if (this.params != null && this.params.size() > 0) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < this.params.size(); i++) {
                    QueryParameter p = this.params.get(i);
                    if (i != 0) {
                        sb.append(", ");
                    }
                    sb.append(p.a() == null ? i + "" : p.a());
                    sb.append(" = ");
                    sb.append(p.d() == null ? "null" : p.d());
                }
                this.connection.b(LogMessages.format("Parameter: {0}", new Object[]{sb.toString()}), 2);
            }
        }
        try {
            if (this.preparedCache == null) {
                onInit();
                onBind();
                prepareExecution();
            }
            beginExecution();
            RecordSource result = createResult();
            if (result == null) {
                throw ErrorFactory.a("ExecuteException", "The query cannot be executed: {0} is not supported.", new Object[]{this.query.d()});
            }
            try {
                this.currentResult = postProcess(result);
            } catch (Exception e) {
                if (result != null) {
                    try {
                        result.e();
                    } catch (Exception e2) {
                    }
                }
                throw e;
            }
            if ((!(result instanceof StreamReader) || !((StreamReader) result).isClosed()) && this.connection.Q() >= 2) {
                FilterBuilder.a(this.connection, this.query, this.mode, -1, startTime);
            }
            return this.currentResult;
        } catch (Exception e3) {
            String q = this.query == null ? "<NULL>" : this.query.c();
            this.connection.b("Query Failed: [" + q + "]. Error: " + ApplicationException.messageOf(e3), 0);
            this.connection.a(e3, 0);
            if (e3 instanceof ServiceException) {
                throw e3;
            }
            throw new ServiceException("CDataStatement", ApplicationException.messageOf(e3), e3);
        }
    }

    public void cancel() throws Exception {
        this.cancelRequested = true;
        getDataSource().n();
    }

    public void close() throws Exception {
        if (this.currentResult != null) {
            this.currentResult.e();
            this.currentResult = null;
        }
        if (this.preparedCache != null) {
            RecordSource psr = this.preparedCache.getResponse();
            if (psr != null) {
                try {
                    psr.e();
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

    public void init(EbayConnectionBase conn, QueryRequest q, int rt) {
        this.connection = conn;
        this.query = q;
        this.resultType = rt;
        refreshTableRef();
    }

    public EbayConnectionBase getConnection() {
        return this.connection;
    }

    @Override
    public QueryRequest getQuery() {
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

    public void setAttribute(String name, Object obj) {
        if (!StringUtil.P(name)) {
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
            } else {
                this.attributes.put(name2, obj);
            }
        }
    }

    public Object getAttribute(String name) {
        if (StringUtil.P(name) || this.attributes == null) {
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

    public void setQuery(QueryRequest query) {
        this.query = query;
    }

    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    public DataProvider getDataSource() throws Exception {
        return this.connection.B();
    }

    BinaryDataHandler getBinaryOperation() throws Exception {
        if (this.binaryOperation == null) {
            Object type = this.connection.f(DriverOption.BinaryDataOperation);
            if (type != null) {
                this.binaryOperation = (BinaryDataHandler) ((Class) type).newInstance();
            }
        }
        return this.binaryOperation;
    }

    Request getSqlBuilder() {
        if (this.sqlBuilder == null) {
            this.sqlBuilder = new ConnectionRequest(this.connection);
        }
        return this.sqlBuilder;
    }

    public static TableName tableRefFor(EbayConnectionBase conn, QueryRequest q, int resultType) {
        if (q.b() == null) {
            return new TableName("");
        }
        if (conn.P()) {
            if (q.b() != null) {
                return q.b().b();
            }
            return new TableName("");
        }
        if (resultType != 1 && q.v() == null) {
            if (q.w() != null) {
                return q.b().b();
            }
            return new TableName("");
        }
        TableName tableRef = q.b().b();
        if (tableRef != null) {
            tableRef = tableRef.l();
        }
        return tableRef;
    }

    protected static SqlDialect createDialect() throws ServiceException {
        try {
            Object dialect = DriverSettings.c.e(DriverOption.Dialect);
            if (null == dialect) {
                return SqlDialect.createByName("Sqlite");
            }
            return dialect instanceof ApiContext ? SqlDialect.createWithSettings((ApiContext) dialect) : SqlDialect.createByName((String) dialect);
        } catch (Exception e) {
            throw new ServiceException("", ApplicationException.messageOf(e), e);
        }
    }

    protected void beginExecution() throws Exception {
        this.startTime = System.currentTimeMillis();
        if (this.settings.o == null || !this.settings.o.booleanValue()) {
            Telemetry telemetry = EbayDriverInfo.getTelemetry();
            if (telemetry != null) {
                telemetry.a(this.connection);
            }
        }
    }

    protected RecordSource postProcess(RecordSource result) throws Exception {
        return result;
    }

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

    public boolean applyRewrites() throws Exception {
        boolean changed = false;
        if (!this.connection.P() && this.query.b() != null) {
            ProviderFunctionFilter customizeFilter = ProviderFunctionFilter.a((ProviderFunctionFilter) this.connection.f(DriverOption.CustomizedProviderFunctionFilter));
            if (customizeFilter == null) {
                customizeFilter = new ProviderFunctionFilter();
            }
            customizeFilter.a(this.connection);
            boolean changed2 = changed | customizeFilter.a(this.query);
            if (this.connection.a(DriverOption.CriteriaDateFilter, false)) {
                changed2 |= new DateLiteralRewriter(this.connection).a(this.query);
            }
            if (this.connection.a(DriverOption.AllowNormalizeSQL, false)) {
                replaceQuery(QueryRequest.b(createDialect().c(this.query.b())));
                changed2 = true;
            }
            changed = this.query.b() != null ? changed2 | preEvaluate() : changed2;
        }
        int maxRows = StringUtil.a(this.connection.a("MaxRows"), -1);
        // MaxRows becomes a row limit on plain SELECTs that have none yet
        if (this.mode == 0 && !this.query.e() && !this.connection.h("limit") && !this.connection.P() && this.query.d() == StatementType.SELECT && maxRows >= 0) {
            if (this.query.g().v() > 0) {
                return changed;
            }
            LimitAnalyzer analyzer = new LimitAnalyzer();
            analyzer.a(this.query);
            if (!analyzer.a()) {
                return changed;
            }
            this.query.g().b(new ValueNode(ValueType.NUMBER, maxRows + ""));
            return true;
        }
        return changed;
    }

    public void bindQuery(QueryRequest query) throws Exception {
        QueryRequest.a(query, this.connection);
    }

    public void applyDatetimeFormat() throws Exception {
        if (!this.running && !ModeFlags.a(this.mode)) {
            FilterBuilder.a(this.query, this.params, DriverSettings.c.a(DriverOption.SourceDatetimeStringFormat, "yyyy-MM-dd'T'HH:mm:ss.fffzzz"));
        }
    }

    protected TableName computeTableRef() {
        return tableRefFor(this.connection, this.query, this.resultType);
    }

    protected Hashtable<String, TableMeta> loadColumnMetas() throws Exception {
        if (this.columnMetas == null && this.tableRef != null) {
            if (this.query.g() != null) {
                this.query.g().n();
                if (this.query.g() instanceof Criteria) {
                    ((Criteria) this.query.g()).z();
                }
            }
            this.columnMetas = this.connection.b(this.query.b());
        }
        return this.columnMetas;
    }

    protected void replaceQuery(QueryRequest query) throws Exception {
        this.query = query;
        applyDatetimeFormat();
    }

    protected static void checkWritable(EbayConnectionBase conn, Expression e, TableMeta tableMeta) throws Exception {
        boolean allowReadOnlyColumnsInUpdate = conn.a("allowreadonlycolumnsinupdate", false);
        if (tableMeta.n(e.j()) && tableMeta.x(e.j()) && !allowReadOnlyColumnsInUpdate) {
            throw ErrorFactory.a("ReadOnlyException", "Column [{0}] could not be updated. This column is read-only.", new Object[]{e.j()});
        }
    }

    protected boolean preEvaluate() throws ServiceException {
        PreEvaluator preevaluator = new PreEvaluator(getConnection());
        try {
            return preevaluator.a(this.query);
        } catch (Exception e) {
            throw new ServiceException("preEvaluate", StringUtil.a(e), e);
        }
    }

    protected boolean isUseNewBatch(String keyword) {
        if (this.newBatchKeywords == null) {
            this.newBatchKeywords = this.connection.c(DriverOption.UseNewBatch);
        }
        if (this.newBatchKeywords.length == 0 && StringUtil.p("DROP_MEMORY_TABLE", keyword)) {
            return true;
        }
        return StringUtil.b(this.newBatchKeywords, keyword) > -1;
    }
}
