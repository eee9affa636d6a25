package DordeNor;

/**
 * WHERE: keeps the rows for which the condition holds.
 */
public class FilterExtension implements ExecutionExtension {

	@Override
	public String getCapability() {
		return "where";
	}

	@Override
	public boolean apply(ExecutionPlan plan) throws Exception {
		Criteria q = plan.getCriteria();
		if (q == null || q.getWhere() == null) {
			return false;
		}
		ExecutionPlan.Relation in = plan.getRelation();
		ExecutionPlan.Relation out = new ExecutionPlan.Relation(in.columns);
		for (ExecutionPlan.Row row : in.rows) {
			if (Boolean.TRUE.equals(plan.test(q.getWhere(), row))) {
				out.add(row.values, row.group, row.source);
			}
		}
		plan.setRelation(out);
		return true;
	}
}
