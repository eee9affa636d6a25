/*
 * Builds SQL text for a dialect by forwarding its setters and build calls to an Engine created
 * around this generator. Instances come from static factories that upper-case a dialect name, look
 * it up in Engine.REGISTRY and clone the registered generator, falling back to the Sqlite name. A
 * statement is either accumulated on this generator (write, append, setQuery) and read back
 * through describe and its aliases, or rendered once by toSql, which works on a clone. Format
 * helpers that return empty text for null input, and quoting methods, wrap the engine's builders
 * for callers that need single fragments.
 */
package DordeNor;

 /**
 * Abstract query generator.
 */
public abstract class CryptoProviderFactory {

    /**
     * Receives every state-setting and building call; created in the constructor with this
     * generator as its owner and replaceable through setEngine.
     */
    private Engine engine;
    /**
     * Context given at construction; within this class it is only read back by getConfig.
     */
    private ApiContext config;

    /**
     * The engine is built before config is assigned, so anything the Engine constructor reads
     * through getConfig at that point is still null.
     */
    protected CryptoProviderFactory(ApiContext config) {
        this.engine = new Engine(this);
        this.config = config;
    }

    public static CryptoProviderFactory createDefault() throws Exception {
        return createByName(SQLITE_NAME);
    }

    public static CryptoProviderFactory createByName(String engine) throws Exception {
        // A null name is looked up as an empty string; because the name is upper-cased first, only
        // upper-case registry keys can match, e.g. "mysql" and "MySQL" both look up "MYSQL".
        String ident = engine != null ? engine.toUpperCase() : "";
        if (Engine.REGISTRY.containsKey(ident)) {
            // Hands out a clone of the registered generator rather than the registered instance
            // itself.
            return Engine.REGISTRY.get(ident).clone();
        }

        // Any name not found is retried as SQLITE_NAME, which upper-cases to the key "SQLITE".
        return createByName(SQLITE_NAME);

    }

    /**
     * Returns SQLITE_NAME in this class whatever dialect the instance was created for.
     */
    public String getProviderName() {
        return SQLITE_NAME;
    }

    public static CryptoProviderFactory createWithSettings(ApiContext config) throws Exception {
        // A null context is replaced by Statement2.defaultContext(); the result is always a new
        // CryptoProviderImpl and never comes from the registry.
        if(null == config){
          config = Statement2.defaultContext();
        }
        return new CryptoProviderImpl(config);
    }

    /**
     * Replaces the engine that every later setter, builder and describe call goes to; this method
     * carries nothing over from the previous engine.
     */
    public void setEngine(Engine engine) {
        this.engine = engine;
    }

    /**
     * Subclasses supply the copy that createByName returns and that toSql renders into.
     */
    @Override
    public abstract CryptoProviderFactory clone();
    /**
     * This setter and the ones below only forward to the current engine; any checking and any
     * exception they declare come from Engine.
     */
    public void setSources(CloneableList<SqlSource> sources) {
        engine.setSources(sources);
    }
    public void setTableSource(TableSource tblsrc) throws Exception {
        engine.setTableSource(tblsrc);
    }
    public void setInsert(InsertStatement mgr) throws Exception {
        engine.setInsert(mgr);
    }
    public void setUnion(CompositeNode union) throws Exception {
        engine.setUnion(union);
    }
    public void setJoin(JoinTerm mgr) throws Exception {
        engine.setJoin(mgr);
    }
    public void setExec(ExecStatement statement) throws Exception {
        engine.setExec(statement);
    }
    public void setOrderBy(SelectClause orderby) throws Exception {
        engine.setOrderBy(orderby);
    }
    public void setLimit(SelectClause limit) throws Exception {
        engine.setLimit(limit);
    }
    public void setFunction(FunctionCall2 function) throws Exception {
        engine.setFunction(function);
    }
    public void setConstraint(ConstraintAction constraint) throws Exception {
        engine.setConstraint(constraint);
    }
    public void setCreate(CreateTableStatement mgr) throws Exception {
        engine.setCreate(mgr);
    }
    public void setUpdate(UpdateStatement mgr) throws Exception {
        engine.setUpdate(mgr);
    }
    public void setDelete(DeleteStatement mgr) throws Exception {
        engine.setDelete(mgr);
    }
    public void setStatement(BaseStatement manager) throws Exception {
        engine.setStatement(manager);
    }
    public void addTableSource(TableSource source) throws Exception {
        engine.addTableSource(source);
    }
    public void setSelect(SelectClause list) throws Exception {
        engine.setSelect(list);
    }
    public void setFlags(boolean hasClosing, boolean hasLimit) {
        engine.setFlags(hasClosing, hasLimit);
    }
    public void setConditions(Expression filter, Expression having) throws Exception {
        engine.setConditions(filter, having);
    }
    public void addConditions(CloneableList<Expression> conditions) throws Exception {
        engine.addConditions(conditions);
    }

    public void setRowSource(AbstractRowSource source) throws Exception {
        engine.setRowSource(source);
    }
    public void setFromEntries(CloneableList<FromEntry> entries) throws Exception {
        engine.setFromEntries(entries);
    }

    public void addRowSource(AbstractRowSource source) throws Exception {
        engine.addRowSource(source);
    }

    public void setColumns(CloneableList<Column> columns) throws Exception {
        engine.setColumns(columns);
    }

    public void setColumnList(CloneableList<Column> columns) throws Exception {
        engine.setColumnList(columns);
    }

    public void setColumnDefs(CloneableList<ColumnDef> columns) throws Exception {
        engine.setColumnDefs(columns);
    }


    public void setGroupColumns(CloneableList<Column> column) throws Exception {

        engine.setGroupColumns(column);
    }

    public void setConditionArrays(CloneableList<Expression[]> conditions) throws Exception {
        engine.setConditionArrays(conditions);
    }

    public void setSourceList(CloneableList<SqlSource> sources) throws Exception {
        engine.setSourceList(sources);
    }

    public void setSource(SqlSource source) throws Exception {
        engine.setSource(source);
    }
    public void setJoinTerms(CloneableList<JoinTerm> terms) throws Exception {
        engine.setJoinTerms(terms);
    }
    /**
     * The meta sink lives in the engine, so after setEngine, getMeta reports the new engine's
     * sink.
     */
    public void setMeta(ParameterSink rowCollector) {
        engine.setMeta(rowCollector);
    }

    public ParameterSink getMeta() {
        return engine.getMeta();
    }

    public String buildColumns(CloneableList<Column> cols) throws Exception {
        return engine.buildColumns(cols);
    }
    public String buildRowSource(AbstractRowSource source) throws Exception {
        return engine.buildRowSource(source);
    }
    public String buildCondition(Expression condition) throws Exception {
        return engine.buildCondition(condition);
    }
    public String buildSource(SqlSource source) throws Exception {
        return engine.buildSource(source);
    }
    public String buildLiteral(ExpressionWrapper literal) throws Exception {
        return engine.buildLiteral(literal);
    }
    public String buildFromEntries(CloneableList<FromEntry> entries) throws Exception {
        return engine.buildFromEntries(entries);
    }
    public String buildConditions(CloneableList<Expression> conditions) throws Exception {
        return engine.buildConditions(conditions);
    }

    /**
     * Returns whatever text the current engine has accumulated; build, getText, getSql and
     * translate all end here.
     */
    public String describe() throws Exception {
        return engine.describe();
    }
    public String buildTable(TableSource table) throws Exception {
        return engine.buildTable(table);
    }
    /**
     * Default dialect name used by createDefault, by the fallback in createByName, by
     * getProviderName and by forDialect with a null context.
     */
    public  static final String SQLITE_NAME = "Sqlite";

    public ApiContext getConfig() {
        return config;
    }

    public static final String MYSQL_NAME = "MySQL";

    public static final String ORACLE_NAME = "Oracle";

    /**
     * The generator of the default dialect.
     */
    public static CryptoProviderFactory getInstance() throws Exception {
        return createDefault();
    }

    public static CryptoProviderFactory forDialect(String name) throws Exception {
        return createByName(name);
    }

    /**
     * The generator that writes the SQL of a parser dialect.
     */
    public static CryptoProviderFactory forDialect(ApiContext dialect) throws Exception {
        // A null context selects SQLITE_NAME; otherwise the context's writer name goes through the
        // same registry lookup and fallback.
        return createByName(dialect == null ? SQLITE_NAME : dialect.getWriterName());
    }

    /**
     * The SQL text of a statement, written by a fresh generator of this dialect.
     */
    public String toSql(TableSource statement) throws Exception {
        // The statement is set on the clone, not on this generator; meta sink and options are
        // passed over first so they are in place when the clone writes the statement.
        CryptoProviderFactory f = clone();
        f.setMeta(getMeta());
        f.setOptions(getOptions());
        f.setTableSource(statement);
        return f.describe();
    }

    /**
     * Never null: initialised here, and setOptions swaps a null argument for a fresh default
     * instance.
     */
    private FormatOptions options = new FormatOptions();

    public static CryptoProviderFactory create() throws Exception {
        return createDefault();
    }

    public FormatOptions getOptions() {
        return options;
    }

    public void setOptions(FormatOptions options) {
        this.options = options == null ? new FormatOptions() : options;
    }

    /**
     * render, generate, formatStatement and format are aliases of toSql.
     */
    public String render(TableSource statement) throws Exception {
        return toSql(statement);
    }

    public String generate(TableSource statement) throws Exception {
        return toSql(statement);
    }

    public String formatStatement(TableSource statement) throws Exception {
        return toSql(statement);
    }

    /**
     * Writes a statement; {@link #getText()} gives the text written.
     */
    public void write(TableSource statement) throws Exception {
        // Sets the statement on this generator's own engine, unlike toSql which uses a clone;
        // getText then returns the result.
        setTableSource(statement);
    }

    /**
     * Writes one more statement; {@link #build()} gives the text written.
     */
    public void append(TableSource statement) throws Exception {
        // Adds to the engine's table sources instead of replacing them, so several statements can
        // be accumulated before build.
        addTableSource(statement);
    }

    public String build() throws Exception {
        return describe();
    }

    public String getText() throws Exception {
        return describe();
    }

    public String getSql() throws Exception {
        return describe();
    }

    /**
     * Writes an expression.
     * @return the text written so far
     */
    public String translate(Expression expression) throws Exception {
        // The returned text is all the engine holds, so it includes anything written before this
        // expression, not just the expression itself.
        engine.writeExpression(expression);
        return describe();
    }

    public String formatColumns(CloneableList<Column> columns) throws Exception {
        // Unlike the helpers below, it has no null check and passes the list straight to the
        // engine.
        return buildColumns(columns);
    }

    public String formatCondition(Expression condition) throws Exception {
        // A null condition gives an empty string without reaching the engine; formatSource,
        // formatOrderBy and formatGroupBy treat null the same way.
        return condition == null ? "" : buildCondition(condition);
    }

    public String formatSource(SqlSource source) throws Exception {
        return source == null ? "" : buildSource(source);
    }

    public String formatOrderBy(CloneableList<FromEntry> entries) throws Exception {
        return entries == null ? "" : buildFromEntries(entries);
    }

    public String formatGroupBy(CloneableList<Expression> expressions) throws Exception {
        return expressions == null ? "" : buildConditions(expressions);
    }

    public String formatValue(Expression value) throws Exception {
        // A null value gives null rather than the empty string returned by the other format
        // helpers, so callers must handle null here.
        return value == null ? null : buildCondition(value);
    }

    /**
     * A name, quoted when the dialect needs it.
     */
    public String quote(String name) {
        return engine.name(name);
    }

    /**
     * The full name of a table, each part quoted when the dialect needs it.
     */
    public String quote(SqlSource table) {
        return engine.tableName(table);
    }

    public String quoteIdentifier(SqlSource table) {
        return quote(table);
    }

    public String formatTableName(SqlSource table) {
        return quote(table);
    }

    /**
     * The generator itself: it quotes names with {@link #quote(String)}.
     */
    public CryptoProviderFactory getQuoter() {
        // Returns this instance, so quoting follows the current engine, including one set later
        // through setEngine.
        return this;
    }

    public void setQuery(TableSource statement) throws Exception {
        setTableSource(statement);
    }

    public String format(TableSource statement) throws Exception {
        return toSql(statement);
    }

    /**
     * The names of columns separated by commas, each quoted when the dialect needs it.
     */
    public String formatColumnList(CloneableList<? extends Expression> columns) {
        // Joins the quoted names with ", " and no trailing separator, e.g. columns a and b give
        // "a, b" before any dialect quoting; an empty list gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (Expression c : columns) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(quote(c.getName()));
        }
        return sb.toString();
    }
}
