package DordeNor;

import java.util.ArrayList;
import java.util.List;

class MinMaxPushdown extends BaseRewriteRule {
    private static String MIN_NAME = "MIN";
    private static String MAX_NAME = "MAX";
    private List<FunctionCall> minMaxCandidates;

    public MinMaxPushdown(SelectQuery query, SchemaSource schemaSource) {
        super(query, schemaSource);
        this.minMaxCandidates = new ArrayList();
    }

    private boolean isMinMaxCall(Condition column) throws Exception {
        ExpressionFunction function = a(column);
        if (function == null) {
            return false;
        }
        if (TextUtil.b(function.a(), MIN_NAME) || TextUtil.b(function.a(), MAX_NAME)) {
            ArgumentList args = ((FunctionCall) column).m_();
            if (args == null || args.size() != 1 || !(args.get(0) instanceof AliasedExpr)) {
                return false;
            }
            if (!a(function)) {
                this.minMaxCandidates.add((FunctionCall) column);
            }
            return true;
        }
        return false;
    }

    @Override
    protected SelectQuery rewriteMinMax(SelectQuery query) throws Exception {
        if (!(query instanceof Criteria)) {
            return null;
        }
        if (query.o() != null && query.o().size() > 0) {
            return null;
        }
        if (query.l() != null && query.l().size() > 0) {
            return null;
        }
        Criteria criteria = (Criteria) query;
        if (criteria.A() != null) {
            return null;
        }
        ArgumentList groupBy = criteria.z();
        if (groupBy == null || groupBy.size() != 1) {
            return null;
        }
        TableName table = query.b();
        if (table.u() || table.p() || table.q() || table.r()) {
            return null;
        }
        for (Expression column : query.d()) {
            if (!isMinMaxCall(column)) {
                return null;
            }
        }
        FunctionCall firstCall = null;
        AliasedExpr arg = null;
        ArgumentList pushedColumns = null;
        for (FunctionCall function : this.minMaxCandidates) {
            ArgumentList args = function.m_();
            if (args == null || args.size() > 1) {
                return null;
            }
            Condition condition = (Condition) args.get(0);
            if (!(condition instanceof AliasedExpr)) {
                return null;
            }
            AliasedExpr column2 = (AliasedExpr) condition;
            if (arg == null) {
                arg = column2;
                firstCall = function;
            } else if (!TextUtil.b(arg.j(), column2.j()) || !TextUtil.b(firstCall.j(), function.j())) {
                return null;
            }
            AliasedExpr expr = new AliasedExpr((TableName) table.clone(), column2.j(), function.k());
            if (pushedColumns == null) {
                pushedColumns = new ArgumentList();
            }
            pushedColumns.add(expr);
        }
        if (arg == null) {
            return null;
        }
        boolean isMin = TextUtil.b(firstCall.j(), MIN_NAME);
        Criteria result = (Criteria) query.clone();
        result.a(pushedColumns);
        AliasedExpr sortedColumn = new AliasedExpr((TableName) table.clone(), arg.j());
        FromEntry orderby = new FromEntry(sortedColumn, isMin ? SortDirection.Asc : SortDirection.Desc, true, false);
        ArgumentList orderbys = new ArgumentList();
        orderbys.add(orderby);
        result.c(orderbys);
        result.b(new ValueNode(ValueType.NUMBER, "1"));
        return result;
    }

    @Override
    protected QueryPlan buildPlan(StatementFactory2 parentFactory, SelectQuery query) throws Exception {
        DataProvider source = parentFactory.k_();
        if (!(source instanceof CapabilityProvider)) {
            return null;
        }
        ServiceRequest request = new ServiceRequest(new QueryRequest(query), 1);
        RequestContext2 context = ((CapabilityProvider) source).b(request);
        switch (context.a()) {
            case Partial:
                ClauseTracker tracker = new ClauseTracker(query, parentFactory.m(), parentFactory.p());
                tracker.a(context, false);
                if (tracker.c()) {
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
