/*
 * Handles select queries. A composite query is handled by visiting each of its two parts; any
 * other select query is walked by a ChildVisitor bound to the request and is then normalized with
 * table-alias resolution enabled.
 */
package DordeNor;

import java.util.List;

final class NodeVisitor extends QueryVisitor {

    public NodeVisitor(QueryVisitor parent, List<Exception> errors) {
        super(parent, errors);
    }

    @Override
    public void visit(TableSource q, Request r) throws Exception {
        // only select queries are handled
        if (!(q instanceof SelectClause)) {
            return;
        }
        // if union query then visit both queries
        if (q instanceof CompositeNode) {
            // The recursion is depth first, first part before second. Each part is normalized on
            // its own, and the composite itself is not normalized.
            visit((TableSource) ((CompositeNode) q).getFirst(), r);
            visit((TableSource) ((CompositeNode) q).getSecond(), r);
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
