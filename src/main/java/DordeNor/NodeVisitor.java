package DordeNor;

import java.util.List;

final class NodeVisitor extends QueryVisitor {

    public NodeVisitor(QueryVisitor parent, List<Exception> errors) {
        super(parent, errors);
    }

    @Override
    public void visit(ApiCall q, Request r) throws Exception {
        // only select queries are handled
        if (!(q instanceof SelectQuery)) {
            return;
        }
        // if union query then visit both queries
        if (q instanceof UnionQuery) {
            visit((ApiCall) ((UnionQuery) q).getFirst(), r);
            visit((ApiCall) ((UnionQuery) q).getSecond(), r);
            return;
        }
        // visit the query
        q.accept(new ChildVisitor(this, errors, r));
        // normalize query
        ExprContext ctx = new ExprContext();

        ctx.put(ExprOption.ResolveTableAlias,
              true);
        QueryNormalizer2.normalizeOrThrow(ctx.getOptions(), q, null);

    }

}
