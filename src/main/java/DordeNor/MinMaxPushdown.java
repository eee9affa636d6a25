/*
 * Rewrite rule that turns a query selecting only MIN or MAX of one column from a single plain
 * table into a sorted fetch of one row: the column itself, ordered ascending for MIN or descending
 * for MAX, with a limit of 1. isMinMaxCall screens each selected expression and collects the calls
 * that the source does not evaluate itself. rewriteMinMax requires every selected column to be
 * such a call, all on the same column with the same function. buildPlan lets the rewrite go ahead
 * only when the data provider can do the sort and the limit itself.
 */
package DordeNor;

import java.util.ArrayList;
import java.util.List;

class MinMaxPushdown extends BaseRewriteRule {
    private static String MIN_NAME = "MIN";
    private static String MAX_NAME = "MAX";
    /**
     * Filled by isMinMaxCall during rewriteMinMax and compared there against the column count.
     */
    private List<FunctionCall2> minMaxCandidates;

    public MinMaxPushdown(SelectClause query, FunctionLookup schemaSource) {
        super(query, schemaSource);
        this.minMaxCandidates = new ArrayList();
    }

    /**
     * Returns false when the function cannot be resolved. Returns true for a MIN or MAX call,
     * matched case-insensitively, that has exactly one plain column argument. Such a call is
     * recorded as a candidate only when the source does not evaluate that function itself.
     */
    private boolean isMinMaxCall(Expression column) throws Exception {
        ExpressionFunction function = resolveFunction(column);
        if (function == null) {
            return false;
        }
        if (ConfigUtil.equalsIgnoreCase(function.getName(), MIN_NAME) || ConfigUtil.equalsIgnoreCase(function.getName(), MAX_NAME)) {
            CloneableList<Expression> args = ((FunctionCall2) column).getArguments();
            if (args == null || args.size() != 1 || !(args.get(0) instanceof NamedColumn)) {
                return false;
            }
            if (!isEvaluatedBySource(function)) {
                this.minMaxCandidates.add((FunctionCall2) column);
            }
            return true;
        }
        return false;
    }

    @Override
    protected SelectClause rewriteMinMax(SelectClause query) throws Exception {
        // Returns null for any query shape the rewrite could not keep equivalent: an existing
        // ORDER BY, GROUP BY or HAVING; a source count other than one; or a table that is a
        // subquery, nested, joined or a table function.
        if (!(query instanceof Criteria)) {
            return null;
        }
        if (query.getOrderBy() != null && query.getOrderBy().size() > 0) {
            return null;
        }
        if (((Criteria) query).getGroupBy() != null && ((Criteria) query).getGroupBy().size() > 0) {
            return null;
        }
        Criteria criteria = (Criteria) query;
        if (criteria.getHaving() != null) {
            return null;
        }
        CloneableList<SqlSource> sources = criteria.getJoins();
        if (sources == null || sources.size() != 1) {
            return null;
        }
        SqlSource table = query.getTable();
        if (table.isSubQuery() || table.isNested() || table.hasJoin() || table.isTableFunction()) {
            return null;
        }
        for (Expression column : query.getColumns()) {
            if (!isMinMaxCall(column)) {
                return null;
            }
        }
        // A MIN or MAX call that the source evaluates itself was not collected, so the counts
        // differ and no rewrite happens.
        if (this.minMaxCandidates.size() != query.getColumns().size()) {
            return null;
        }
        FunctionCall2 firstCall = null;
        NamedColumn arg = null;
        CloneableList<Column> pushedColumns = null;
        for (FunctionCall2 function : this.minMaxCandidates) {
            CloneableList<Expression> args = function.getArguments();
            if (args == null || args.size() > 1) {
                return null;
            }
            Expression condition = args.get(0);
            if (!(condition instanceof NamedColumn)) {
                return null;
            }
            NamedColumn column2 = (NamedColumn) condition;
            if (arg == null) {
                arg = column2;
                firstCall = function;
            } else if (!ConfigUtil.equalsIgnoreCase(arg.getName(), column2.getName()) || !ConfigUtil.equalsIgnoreCase(firstCall.getName(), function.getName())) {
                return null;
            }
            // Each call becomes the bare column and keeps the call's alias, so the result column
            // names stay the same.
            NamedColumn expr = new NamedColumn((SqlSource) table.clone(), column2.getName(), function.getAlias());
            if (pushedColumns == null) {
                pushedColumns = new CloneableList<Column>();
            }
            pushedColumns.add(expr);
        }
        if (arg == null) {
            return null;
        }
        boolean isMin = ConfigUtil.equalsIgnoreCase(firstCall.getName(), MIN_NAME);
        Criteria result = (Criteria) query.clone();
        result.setColumns(pushedColumns);
        NamedColumn sortedColumn = new NamedColumn((SqlSource) table.clone(), arg.getName());
        // Example: SELECT MAX(Price) AS m FROM T becomes SELECT T.Price AS m FROM T ORDER BY
        // T.Price DESC with a limit of 1.
        FromEntry orderby = new FromEntry(sortedColumn, isMin ? SortDirection.Asc : SortDirection.Desc, true, false);
        CloneableList<FromEntry> orderbys = new CloneableList<FromEntry>();
        orderbys.add(orderby);
        result.setOrderBy(orderbys);
        result.setLimit(new ExpressionWrapper(DataType.NUMBER, "1"));
        return result;
    }

    @Override
    protected QueryPlan buildPlan(StatementFactory2 parentFactory, SelectClause query) throws Exception {
        DataProvider source = parentFactory.getDataAccess();
        if (!(source instanceof QueryEvaluator)) {
            return null;
        }
        ServiceRequest request = new ServiceRequest(new Statement2(query), 1);
        EvaluationResult context = ((QueryEvaluator) source).evaluate(request);
        switch (context.getStatus()) {
            case Partial:
                ClauseTracker tracker = new ClauseTracker(query, parentFactory.getMetadata(), parentFactory.getOptions());
                tracker.apply(context, false);
                if (!tracker.isInMemory("orderby") && !tracker.isInMemory("limit")) {
                    break;
                }
                return null;
            case None:
                return null;
            default:
                break;
        }
        return super.buildPlan(parentFactory, query);
    }
}
