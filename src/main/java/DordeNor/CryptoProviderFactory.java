package DordeNor;

 /**
 * Abstract query generator.
 */
public abstract class CryptoProviderFactory {

    private Engine engine;
    private QueryContext config;

    protected CryptoProviderFactory(QueryContext config) {
        this.engine = new Engine(this);
        this.config = config;
    }

    public static CryptoProviderFactory createDefault() throws Exception {
        return createByName(SQLITE_NAME);
    }

    public static CryptoProviderFactory createByName(String engine) throws Exception {
        String ident = engine != null ? engine.toUpperCase() : "";
        if (Engine.REGISTRY.containsKey(ident)) {
            return Engine.REGISTRY.get(ident).clone();
        }

        return createByName(SQLITE_NAME);

    }

    public String getProviderName() {
        return SQLITE_NAME;
    }

    public static CryptoProviderFactory createWithSettings(QueryContext config) throws Exception {
        if(null == config){
          config = Statement2.defaultContext();
        }
        return new CryptoProviderImpl(config);
    }

    public void setEngine(Engine engine) {
        this.engine = engine;
    }

    @Override
    public abstract CryptoProviderFactory clone();
    public void setSources(CloneableList<SqlSource> sources) {
        engine.setSources(sources);
    }
    public void setTableSource(TableSource tblsrc) throws Exception {
        engine.setTableSource(tblsrc);
    }
    public void setInsert(InsertStatement mgr) throws Exception {
        engine.setInsert(mgr);
    }
    public void setUnion(UnionQuery union) throws Exception {
        engine.setUnion(union);
    }
    public void setJoin(JoinClause mgr) throws Exception {
        engine.setJoin(mgr);
    }
    public void setExec(ExecStatement statement) throws Exception {
        engine.setExec(statement);
    }
    public void setOrderBy(OrderByClause orderby) throws Exception {
        engine.setOrderBy(orderby);
    }
    public void setLimit(LimitClause limit) throws Exception {
        engine.setLimit(limit);
    }
    public void setFunction(FunctionCall function) throws Exception {
        engine.setFunction(function);
    }
    public void setConstraint(ConstraintDef constraint) throws Exception {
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
    public void setMeta(QueryMeta rowCollector) {
        engine.setMeta(rowCollector);
    }

    public QueryMeta getMeta() {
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
    public String buildLiteral(Literal literal) throws Exception {
        return engine.buildLiteral(literal);
    }
    public String buildFromEntries(CloneableList<FromEntry> entries) throws Exception {
        return engine.buildFromEntries(entries);
    }
    public String buildConditions(CloneableList<Expression> conditions) throws Exception {
        return engine.buildConditions(conditions);
    }

    public String describe() throws Exception {
        return engine.describe();
    }
    public String buildTable(TableSource table) throws Exception {
        return engine.buildTable(table);
    }
    public  static final String SQLITE_NAME = "Sqlite";

    public QueryContext getConfig() {
        return config;
    }

    public static final String MYSQL_NAME = "MySQL";

    public static final String ORACLE_NAME = "Oracle";

}
