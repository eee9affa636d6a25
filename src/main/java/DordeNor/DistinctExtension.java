package DordeNor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * DISTINCT: keeps the first of the rows with equal values (texts compared without case).
 */
public class DistinctExtension implements ExecutionExtension {

	@Override
	public String getCapability() {
		return "distinct";
	}

	@Override
	public boolean apply(ExecutionPlan plan) throws Exception {
		Criteria q = plan.getCriteria();
		if (q == null || !q.isDistinct()) {
			return false;
		}
		plan.setRelation(distinct(plan.getRelation()));
		return true;
	}

	/**
	 * The relation without its repeated rows.
	 */
	static ExecutionPlan.Relation distinct(ExecutionPlan.Relation in) {
		ExecutionPlan.Relation out = new ExecutionPlan.Relation(in.columns);
		Set<List<Object>> seen = new HashSet<List<Object>>();
		for (ExecutionPlan.Row row : in.rows) {
			if (seen.add(keyOf(row.values))) {
				out.add(row.values, row.group, row.source);
			}
		}
		return out;
	}

	static List<Object> keyOf(Object[] values) {
		List<Object> key = new ArrayList<Object>(values.length);
		for (Object v : values) {
			key.add(keyOf(v));
		}
		return key;
	}

	/**
	 * A value as it is compared for grouping and DISTINCT: numbers by value, texts without case.
	 */
	static Object keyOf(Object v) {
		if (v instanceof Number) {
			BigDecimal d = ExecutionPlan.decimal(v).stripTrailingZeros();
			return d.scale() < 0 ? d.setScale(0) : d;
		}
		if (v instanceof String) {
			return ((String) v).toLowerCase();
		}
		if (v instanceof byte[]) {
			return Arrays.toString((byte[]) v);
		}
		return v;
	}
}
