package DordeNor;

/**
 * Replaces, in GROUP BY, HAVING and ORDER BY, the aliases of the select list by the expressions they name:
 * a data source knows the columns of its tables, not the names a query gives them.
 */
class AliasRewriter extends QueryRewriter {

	private final CloneableList<Column> columns;

	AliasRewriter(CloneableList<Column> columns) {
		this.columns = columns;
	}

	@Override
	protected Column rewriteExpression(Column expression) throws Exception {
		if ((clause == ClauseType.GROUPBY || clause == ClauseType.HAVING || clause == ClauseType.ORDERBY)
				&& expression instanceof NamedColumn && expression.getTable() == null && expression.getInnerExpression() == null
				&& columns != null) {
			for (Column c : columns) {
				if (c != expression && c.hasAlias() && !ConfigUtil.equalsIgnoreCase(c.getAlias(), c.getName())
						&& ConfigUtil.equalsIgnoreCase(c.getAlias(), expression.getName())) {
					Column named = (Column) c.clone();
					named.setAlias(null);
					return named;
				}
			}
		}
		return super.rewriteExpression(expression);
	}
}
