package DordeNor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * ORDER BY: sorts the rows by each key in turn. A key is a column of the result (by label or position) or an
 * expression on the rows the result was computed from; NULLs come first in ascending order unless NULLS LAST.
 */
public class SortingExtension implements ExecutionExtension {

	@Override
	public String getCapability() {
		return "orderby";
	}

	@Override
	public boolean apply(final ExecutionPlan plan) throws Exception {
		SelectClause q = plan.getQuery();
		if (q == null || q.getOrderBy() == null || q.getOrderBy().isEmpty()) {
			return false;
		}
		final List<FromEntry> keys = q.getOrderBy();
		final ExecutionPlan.Relation in = plan.getRelation();
		final List<Object[]> sortKeys = new ArrayList<Object[]>();
		List<Integer> order = new ArrayList<Integer>();
		for (int r = 0; r < in.rows.size(); r++) {
			ExecutionPlan.Row row = in.rows.get(r);
			Object[] k = new Object[keys.size()];
			for (int i = 0; i < k.length; i++) {
				k[i] = keyValue(plan, in, keys.get(i).getExpression(), row);
			}
			sortKeys.add(k);
			order.add(r);
		}
		final Exception[] failure = new Exception[1];
		Collections.sort(order, new Comparator<Integer>() {
			@Override
			public int compare(Integer x, Integer y) {
				Object[] a = sortKeys.get(x);
				Object[] b = sortKeys.get(y);
				for (int i = 0; i < a.length; i++) {
					FromEntry key = keys.get(i);
					boolean desc = key.getDirection() == SortDirection.Desc;
					int c;
					if (a[i] == null || b[i] == null) {
						if (a[i] == b[i]) {
							continue;
						}
						boolean nullsFirst = key.getNullOrder() ? key.getCollation() : !desc;
						c = (a[i] == null) == nullsFirst ? -1 : 1;
						if (c != 0) {
							return c;
						}
					}
					Integer v = ExecutionPlan.compareValues(a[i], b[i]);
					c = v == null ? 0 : v;
					if (c != 0) {
						return desc ? -c : c;
					}
				}
				return 0;
			}
		});
		ExecutionPlan.Relation out = new ExecutionPlan.Relation(in.columns);
		for (Integer r : order) {
			ExecutionPlan.Row row = in.rows.get(r);
			out.add(row.values, row.group, row.source);
		}
		plan.setRelation(out);
		return true;
	}

	/**
	 * The value of a sort key on a row: a position of the result, a label of the result, or an expression.
	 */
	private static Object keyValue(ExecutionPlan plan, ExecutionPlan.Relation in, Expression e, ExecutionPlan.Row row)
			throws Exception {
		if (e instanceof ExpressionWrapper && !((ExpressionWrapper) e).hasName()) {
			Object v = ExecutionPlan.toValue(((ExpressionWrapper) e).getExpression());
			if (v instanceof Long) {
				int position = ((Long) v).intValue();
				if (position < 1 || position > in.columns.length) {
					throw new ConfigException("ExecutionPlan", Messages.format("The ORDER BY position {0} is out of range.", position));
				}
				return row.values[position - 1];
			}
		}
		if (e instanceof NamedColumn && ((NamedColumn) e).getInnerExpression() == null && e instanceof Column
				&& ((Column) e).getTable() == null) {
			int i = in.indexOf(null, ((Column) e).getName());
			if (i >= 0) {
				return row.values[i];
			}
		}
		return plan.evaluate(e, row);
	}
}
