/*
 * Acts as one stage in a filter chain: it rewrites the statement in place, then passes it to the
 * next filter, or returns it when this stage is last. A failed rewrite is only logged, at level 2
 * and only when a logger is set, and never stops the chain.
 */
package DordeNor;

/**
 * Turns LIKE conditions whose pattern has no unescaped wildcard into equality conditions.
 */
final class LikeToEqualRewriter extends StatementFilter {

	public LikeToEqualRewriter(StatementFilter next) {
		super(next);
	}

	@Override
	public Statement2 filter(Statement2 statement) {
		try {
			new LikeRewriteVisitor().rewriteRequest(statement);
		} catch (Exception e) {
			if (this.logger != null)
				this.logger.log(2, this.name, ConfigUtil.errorMessage(e));
		}
		if (next != null)
			return next.filter(statement);
		else
			return statement;
	}

	class LikeRewriteVisitor extends QueryRewriter {
		@Override
		protected AbstractRowSource rewriteCondition(AbstractRowSource s) throws Exception {
			if (!(s instanceof ColumnFilter))
				return super.rewriteCondition(s);
			ColumnFilter f = (ColumnFilter) s;
			if (Operator.LIKE != f.getOperator())
				return s;
			// Check if the pattern is a constant.
			char escape = f.getEscape() != null ? f.getEscape().evaluate().asString((String) null).charAt(0) : '\0';
			String special = "%[]_";
			String text = f.getPattern().evaluate().asString("");
			StringBuilder value = new StringBuilder();
			boolean prev = false;
			boolean constant = true;
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				// With escape '\' and text a\%b, the '\' sets prev and is dropped, and the escaped
				// '%' resets prev and is kept, giving "a%b". An unescaped %, _, [ or ] ends the
				// scan and leaves the LIKE unchanged.
				if (special.indexOf(c) != -1) {
					if (!prev) {
						constant = false;
						break;
					}
					prev = false;
				}
				else
					prev = c == escape && !prev;
				if (!prev)
					value.append(c);
			}
			if (constant)
				return new ColumnFilter(f.getColumn(), Operator.EQUAL, f.getNegation(), new ExpressionWrapper(DataType.STRING, value.toString()));
			else
				return s;
		}
	}
}
