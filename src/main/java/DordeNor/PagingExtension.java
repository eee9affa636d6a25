package DordeNor;

/**
 * TOP n [PERCENT], LIMIT and OFFSET: the rows after the offset, up to the limit.
 */
public class PagingExtension implements ExecutionExtension {

	@Override
	public String getCapability() {
		return "limit";
	}

	@Override
	public boolean apply(ExecutionPlan plan) throws Exception {
		SelectClause q = plan.getQuery();
		ExecutionPlan.Relation in = plan.getRelation();
		int size = in.rows.size();
		long offset = 0;
		long limit = -1;
		if (q.getOffset() != null) {
			offset = count(plan, q.getOffset());
		}
		if (q.getLimit() != null) {
			limit = count(plan, q.getLimit());
		}
		if (q instanceof Criteria && ((Criteria) q).getTop() >= 0) {
			long top = ((Criteria) q).getTop();
			if (((Criteria) q).getStart() == 1) {
				top = (long) Math.ceil(size * top / 100.0);
			}
			limit = limit < 0 ? top : Math.min(limit, top);
		}
		if (offset == 0 && (limit < 0 || limit >= size)) {
			return false;
		}
		ExecutionPlan.Relation out = new ExecutionPlan.Relation(in.columns);
		for (long i = offset; i < size && (limit < 0 || i < offset + limit); i++) {
			ExecutionPlan.Row row = in.rows.get((int) i);
			out.add(row.values, row.group, row.source);
		}
		plan.setRelation(out);
		return true;
	}

	private static long count(ExecutionPlan plan, Expression e) throws Exception {
		Object v = plan.evaluate(e, null);
		long n = v == null ? -1 : ExecutionPlan.decimal(v).longValue();
		if (n < 0) {
			throw new ConfigException("ExecutionPlan", Messages.format("LIMIT and OFFSET take a count of rows: {0}.", e));
		}
		return n;
	}
}
