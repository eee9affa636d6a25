package DordeNor;

/**
 * Subqueries: a scalar subquery (the value of its single row, NULL without rows), EXISTS, IN (subquery) and
 * comparisons with ANY, SOME or ALL of a subquery. A subquery may refer to the columns of the row it is tested on.
 */
public class SubqueryExtension implements ExecutionExtension {

	@Override
	public String getCapability() {
		return "subqueries";
	}

	@Override
	public boolean evaluates(Expression expression) {
		return expression instanceof ColumnExpr || expression instanceof ExistsCondition
				|| expression instanceof LikeCondition;
	}

	@Override
	public Object evaluate(ExecutionPlan plan, Expression expression, ExecutionPlan.Row row) throws Exception {
		if (expression instanceof ColumnExpr) {
			ExecutionPlan.Relation r = plan.subquery(((ColumnExpr) expression).getQuery(), row);
			if (r.rows.isEmpty()) {
				return null;
			}
			if (r.rows.size() > 1 || r.columns.length != 1) {
				throw new ConfigException("ExecutionPlan", Messages.getMessage("The subquery must return a single value."));
			}
			return r.rows.get(0).values[0];
		}
		if (expression instanceof ExistsCondition) {
			return Boolean.valueOf(!plan.subquery(((ExistsCondition) expression).getSubquery(), row).rows.isEmpty());
		}
		LikeCondition c = (LikeCondition) expression;
		Object left = plan.evaluate(c.getLeft(), row);
		ExecutionPlan.Relation r = plan.subquery(c.getSubquery(), row);
		if (r.columns.length != 1) {
			throw new ConfigException("ExecutionPlan", Messages.getMessage("The subquery must return a single column."));
		}
		boolean all = "ALL".equalsIgnoreCase(c.getQuantifier());
		Operator op = c.getOperator() == Operator.IN ? Operator.EQUAL : c.getOperator();
		boolean unknown = false;
		Boolean result = Boolean.valueOf(all);
		for (ExecutionPlan.Row sub : r.rows) {
			Boolean t = ExecutionPlan.compareWith(op, ExecutionPlan.compareValues(left, sub.values[0]));
			if (t == null) {
				unknown = true;
			} else if (t.booleanValue() != all) {
				result = Boolean.valueOf(!all);
				unknown = false;
				break;
			}
		}
		if (unknown) {
			result = null;
		}
		if (c.isNegated()) {
			return result == null ? null : Boolean.valueOf(!result);
		}
		return result;
	}
}
