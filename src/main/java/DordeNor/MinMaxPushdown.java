package DordeNor;

import java.util.ArrayList;
import java.util.List;

class MinMaxPushdown extends BaseRewriteRule {
    private static String MIN_NAME = "MIN";
    private static String MAX_NAME = "MAX";
    private List<FunctionCall2> minMaxCandidates;

    public MinMaxPushdown(SelectClause query, SchemaSource schemaSource) {
        super(query, schemaSource);
        this.minMaxCandidates = new ArrayList();
    }

    private boolean isMinMaxCall(Expression column) throws Exception {
        ExpressionFunction function = a(column);
        if (function == null) {
            return false;
        }
        if (TextUtil.b(function.a(), MIN_NAME) || TextUtil.b(function.a(), MAX_NAME)) {
            ArgumentList args = ((FunctionCall2) column).m_();
            if (args == null || args.size() != 1 || !(args.get(0) instanceof NamedColumn)) {
                return false;
            }
            if (!a(function)) {
                this.minMaxCandidates.add((FunctionCall2) column);
            }
            return true;
        }
        return false;
    }

    @Override
    protected SelectClause rewriteMinMax(SelectClause query) throws Exception {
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
        FunctionCall2 firstCall = null;
        NamedColumn arg = null;
        ArgumentList pushedColumns = null;
        for (FunctionCall2 function : this.minMaxCandidates) {
            ArgumentList args = function.m_();
            if (args == null || args.size() > 1) {
                return null;
            }
            Expression condition = (Expression) args.get(0);
            if (!(condition instanceof NamedColumn)) {
                return null;
            }
            NamedColumn column2 = (NamedColumn) condition;
            if (arg == null) {
                arg = column2;
                firstCall = function;
            } else if (!TextUtil.b(arg.j(), column2.j()) || !TextUtil.b(firstCall.j(), function.j())) {
                return null;
            }
            NamedColumn expr = new NamedColumn((TableName) table.clone(), column2.j(), function.k());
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
        NamedColumn sortedColumn = new NamedColumn((TableName) table.clone(), arg.j());
        FromEntry orderby = new FromEntry(sortedColumn, isMin ? SortDirection.Asc : SortDirection.Desc, true, false);
        ArgumentList orderbys = new ArgumentList();
        orderbys.add(orderby);
        result.c(orderbys);
        result.b(new ExpressionWrapper(DataType.NUMBER, "1"));
        return result;
    }

    @Override
    protected QueryPlan buildPlan(StatementFactory2 parentFactory, SelectClause query) throws Exception {
        DataProvider source = parentFactory.k_();
        if (!(source instanceof CapabilityProvider)) {
            return null;
        }
        ServiceRequest request = new ServiceRequest(new Statement2(query), 1);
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
