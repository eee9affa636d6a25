package DordeNor;

final class ExpressionRewriter extends QueryRewriter {

	public ExpressionRewriter(QueryRewriter base) {
		super(base);
	}

	@Override
	public QueryRequest rewrite(QueryRequest cmd) {
		try {
			rewriteTree((Token) cmd.getStatement());
		} catch (Exception ex) {
			if (logger != null) logger.log(2, logSource, StringUtil.describeException(ex));
		}
		return next != null ? next.rewrite(cmd) : cmd;
	}

	private void rewriteTree(Token token) throws Exception {
		if (token instanceof UnionQuery) {
			rewriteTree((Token) ((UnionQuery)token).getLeft());
			rewriteTree((Token) ((UnionQuery)token).getRight());
		}

		if (token instanceof SelectStatement) {
			SelectStatement statement = (SelectStatement)token;
			// A HAVING clause without GROUP BY is merged into WHERE, with column aliases resolved.
			if (statement.getHaving() != null && statement.getGroupBy().size() == 0) {
				statement.setWhere((Condition)
					Rewriter.combine(statement.getWhere(),
						Rewriter.transform(statement.getHaving(), null,
							new ReplacementVisitor(statement.getColumns()))));
				statement.setHaving((Condition)null);
			}
		}
	}

	class ReplacementVisitor implements NodeReplacer {
		private ArgumentList<Expression> candidates;

		public ReplacementVisitor(ArgumentList<Expression> expressions) {
			candidates = expressions;
		}

		@Override
		public boolean test(SqlNode adTypeInfo, SqlNode adTypeInfo2) {
			if (adTypeInfo instanceof ColumnReference == false) return false;
			Expression expression = (Expression)adTypeInfo;
			for (int i = 0; i < candidates.size(); i++) {
				if (StringUtil.areEqual(expression.getName(), candidates.get(i).getAlias())) {
					return true;
				}
			}
			return false;
		}

		@Override
		public SqlNode combine(SqlNode adTypeInfo, SqlNode adTypeInfo2) {
			Expression replacement = null;
			Expression expression = (Expression)adTypeInfo;
			for (int i = 0; i < candidates.size(); i++) {
				if (StringUtil.areEqual(expression.getName(), candidates.get(i).getAlias())) {
					replacement = candidates.get(i);
					break;
				}
			}
			if (replacement == null) return adTypeInfo;
			return replacement.hasAlias() ? new ExpressionBuilder().withAlias((String)null).from(replacement).build() : replacement;
		}
	}
}
