package DordeNor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * GROUP BY and HAVING: the rows are gathered in groups of equal GROUP BY values (texts compared without case);
 * a query with aggregates and no GROUP BY makes one group of all its rows.
 */
public class GroupingExtension implements ExecutionExtension {

	@Override
	public String getCapability() {
		return "groupby";
	}

	@Override
	public boolean apply(ExecutionPlan plan) throws Exception {
		Criteria q = plan.getCriteria();
		if (q == null || !isGrouped(q)) {
			return false;
		}
		ExecutionPlan.Relation in = plan.getRelation();
		Map<List<Object>, List<ExecutionPlan.Row>> groups = new LinkedHashMap<List<Object>, List<ExecutionPlan.Row>>();
		for (ExecutionPlan.Row row : in.rows) {
			List<Object> key = new ArrayList<Object>();
			for (Expression e : q.getGroupBy()) {
				key.add(DistinctExtension.keyOf(plan.evaluate(e, row)));
			}
			List<ExecutionPlan.Row> group = groups.get(key);
			if (group == null) {
				group = new ArrayList<ExecutionPlan.Row>();
				groups.put(key, group);
			}
			group.add(row);
		}
		ExecutionPlan.Relation out = new ExecutionPlan.Relation(in.columns);
		if (groups.isEmpty() && q.getGroupBy().isEmpty()) {
			out.add(new Object[in.columns.length], new ArrayList<ExecutionPlan.Row>(), null);
		}
		for (List<ExecutionPlan.Row> group : groups.values()) {
			ExecutionPlan.Row first = group.get(0);
			ExecutionPlan.Row g = new ExecutionPlan.Row(out, first.values, group, null);
			if (q.getHaving() == null || Boolean.TRUE.equals(plan.test(q.getHaving(), g))) {
				out.rows.add(g);
			}
		}
		plan.setRelation(out);
		return true;
	}

	/**
	 * Whether a query is grouped: it has a GROUP BY, or aggregates in its select list, HAVING or ORDER BY.
	 */
	static boolean isGrouped(Criteria q) {
		if (!q.getGroupBy().isEmpty() || q.getHaving() != null) {
			return true;
		}
		for (Column c : q.getColumns()) {
			if (AggregateExtension.containsAggregate(c)) {
				return true;
			}
		}
		for (FromEntry e : q.getOrderBy()) {
			if (AggregateExtension.containsAggregate(e.getExpression())) {
				return true;
			}
		}
		return false;
	}
}
