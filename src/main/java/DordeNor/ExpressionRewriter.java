/*
 * Rewrites queries in a statement tree before passing the statement along the filter chain.
 * Composite nodes are walked into both children, and any query with a HAVING clause but no GROUP
 * BY gets that condition merged into WHERE. Alias references inside the HAVING condition are
 * replaced with the select-list expressions they name. Rewriting failures are logged and
 * swallowed, so the statement still reaches the next filter.
 */
package DordeNor;

final class ExpressionRewriter extends StatementFilter {

	public ExpressionRewriter(StatementFilter base) {
		super(base);
	}

	@Override
	public Statement2 filter(Statement2 cmd) {
		try {
			// The tree is changed in place, so the same cmd object is forwarded with the rewrites
			// applied.
			rewriteTree(cmd.getStatement());
		} catch (Exception ex) {
			if (logger != null) logger.log(2, name, StringUtil.describe(ex));
		}
		return next != null ? next.filter(cmd) : cmd;
	}

	private void rewriteTree(TableSource token) throws Exception {
		if (token instanceof CompositeNode) {
			// Both children are rewritten before the node itself is checked, so nested queries are
			// handled bottom-up.
			rewriteTree((TableSource) ((CompositeNode)token).getLeft());
			rewriteTree((TableSource) ((CompositeNode)token).getRight());
		}

		if (token instanceof Criteria) {
			Criteria statement = (Criteria)token;
			// A HAVING clause without GROUP BY is merged into WHERE, with column aliases resolved.
			if (statement.getHaving() != null && statement.getGroupBy().size() == 0) {
				statement.setWhere((AbstractRowSource)
					Rewriter.combine(statement.getWhere(),
						Rewriter.replace(statement.getHaving(), null,
							new ReplacementVisitor(statement.getColumns()))));
				// HAVING is cleared after the merge so the condition is not applied twice.
				statement.setHaving((AbstractRowSource)null);
			}
		}
	}

	class ReplacementVisitor implements PairOperator {
		private CloneableList<Column> candidates;

		public ReplacementVisitor(CloneableList<Column> expressions) {
			candidates = expressions;
		}

		@Override
		public boolean test(Expression adTypeInfo, Expression adTypeInfo2) {
			// Only NamedColumn nodes whose name equals a select-list alias are chosen for
			// replacement.
			if (adTypeInfo instanceof NamedColumn == false) return false;
			Expression expression = adTypeInfo;
			for (int i = 0; i < candidates.size(); i++) {
				if (StringUtil.areEqual(expression.getName(), candidates.get(i).getAlias())) {
					return true;
				}
			}
			return false;
		}

		@Override
		public Expression combine(Expression adTypeInfo, Expression adTypeInfo2) {
			Column replacement = null;
			Expression expression = adTypeInfo;
			for (int i = 0; i < candidates.size(); i++) {
				if (StringUtil.areEqual(expression.getName(), candidates.get(i).getAlias())) {
					replacement = candidates.get(i);
					break;
				}
			}
			if (replacement == null) return adTypeInfo;
			// Aliased columns are rebuilt without their alias so WHERE gets a bare expression. For
			// example, with SELECT sum(x) AS total, the condition HAVING total > 5 becomes sum(x)
			// > 5.
			return replacement.hasAlias() ? new ExpressionBuilder().withAlias((String)null).from(replacement).build() : replacement;
		}
	}
}
