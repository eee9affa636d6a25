package DordeNor;

/**
 * UNION [ALL], INTERSECT and EXCEPT: the rows of two queries with the same number of columns; without ALL the
 * repeated rows are removed. The columns are named as those of the first query.
 */
public class UnionExtension implements ExecutionExtension {

	@Override
	public String getCapability() {
		return "union";
	}

	@Override
	public boolean apply(ExecutionPlan plan) throws Exception {
		if (!(plan.getQuery() instanceof CompositeNode)) {
			return false;
		}
		CompositeNode union = (CompositeNode) plan.getQuery();
		ExecutionPlan.Relation left = plan.subquery(union.getLeft(), null);
		ExecutionPlan.Relation right = plan.subquery(union.getRight(), null);
		if (left.columns.length != right.columns.length) {
			throw new ConfigException("ExecutionPlan", Messages.format("The queries of {0} have different numbers of columns.",
					union.getOperator()));
		}
		String op = union.getOperator() == null ? "UNION" : union.getOperator().toUpperCase();
		ExecutionPlan.Relation out = new ExecutionPlan.Relation(left.columns);
		if (op.startsWith("INTERSECT") || op.startsWith("EXCEPT") || op.startsWith("MINUS")) {
			java.util.Set<java.util.List<Object>> keys = new java.util.HashSet<java.util.List<Object>>();
			for (ExecutionPlan.Row row : right.rows) {
				keys.add(DistinctExtension.keyOf(row.values));
			}
			boolean intersect = op.startsWith("INTERSECT");
			for (ExecutionPlan.Row row : left.rows) {
				if (keys.contains(DistinctExtension.keyOf(row.values)) == intersect) {
					out.add(row.values, null, null);
				}
			}
		} else {
			for (ExecutionPlan.Row row : left.rows) {
				out.add(row.values, null, null);
			}
			for (ExecutionPlan.Row row : right.rows) {
				out.add(row.values, null, null);
			}
		}
		plan.setRelation(union.isAll() ? out : DistinctExtension.distinct(out));
		return true;
	}
}
