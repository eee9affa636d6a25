package DordeNor;

/**
 * Walks the parts of a query a provider may or may not do itself: WHERE conditions, joins,
 * GROUP BY, HAVING and ORDER BY. A provider overrides the visits of the parts it knows.
 */
public abstract class QueryVisitorBase {

	/**
	 * Analyses the query of a request before it runs.
	 */
	public RequestContext2 prepareQuery(ServiceRequest request) throws Exception {
		Statement2 q = request.getQuery();
		RequestContext2 result = null;
		if (q != null && q.getSelect() != null) {
			result = visitSelect(q.getSelect());
		}
		if (result instanceof ResultBuilder) {
			((ResultBuilder) result).setRequest(request);
		}
		return result == null ? new EmptyContext(ContextType.Query) : result;
	}

	/**
	 * Analyses the query of a request that asks only for the columns of its result.
	 */
	public RequestContext2 describeQuery(ServiceRequest request) throws Exception {
		ResultBuilder result = new ResultBuilder();
		result.setRequest(request);
		result.setStatus(SupportLevel.Complete);
		return result;
	}

	/**
	 * Visits the parts of a SELECT; a combination of queries (UNION) is left to the caller.
	 * @return the analysis, or null when the visitor keeps none
	 */
	protected RequestContext2 visitSelect(SelectClause query) {
		if (!(query instanceof Criteria)) {
			return null;
		}
		Criteria c = (Criteria) query;
		for (SqlSource s : c.getJoins()) {
			for (JoinTerm t = s.getJoin(); t != null; t = t.getSource().getJoin()) {
				visitJoinTerm(t);
			}
		}
		if (c.getJoins().size() > 1) {
			for (int i = 1; i < c.getJoins().size(); i++) {
				visitJoinTerm(new JoinTerm(JoinType.COMMA, c.getJoins().get(i), null));
			}
		}
		if (c.getFilter() != null) {
			visitCondition(c.getFilter());
		}
		for (Expression e : c.getGroupBy()) {
			visitOtherCondition(e);
		}
		visitSource(c.getHaving());
		for (FromEntry e : c.getOrderBy()) {
			visitFromEntry(e);
		}
		return null;
	}

	/**
	 * Visits a condition of WHERE; AND visits both of its sides.
	 * @return whether the provider does the condition itself
	 */
	protected boolean visitCondition(Expression expression) {
		if (expression instanceof BinaryFilter && ((BinaryFilter) expression).getOperator() == LogicalOperator.And) {
			boolean left = visitCondition(((BinaryFilter) expression).getLeft());
			boolean right = visitCondition(((BinaryFilter) expression).getRight());
			return left && right;
		}
		return visitOtherCondition(expression);
	}

	/**
	 * Visits a condition or GROUP BY expression the walk has no rule for.
	 */
	protected boolean visitOtherCondition(Expression expression) {
		return true;
	}

	/**
	 * Visits the HAVING condition, null when there is none.
	 */
	protected boolean visitSource(AbstractRowSource source) {
		return true;
	}

	protected boolean visitFromEntry(FromEntry expression) {
		return true;
	}

	protected boolean visitJoinTerm(JoinTerm expression) {
		return true;
	}
}
