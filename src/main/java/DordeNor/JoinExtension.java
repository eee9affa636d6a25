package DordeNor;

import java.util.ArrayList;
import java.util.List;

/**
 * FROM: the rows of the tables of the query, joined (INNER, LEFT, RIGHT, FULL, CROSS, NATURAL and comma joins).
 * For a query on one table the comparisons of columns with constants in its WHERE go to the data source with the
 * listing of the table; the WHERE is still applied here.
 */
public class JoinExtension implements ExecutionExtension {

	@Override
	public String getCapability() {
		return "joins";
	}

	@Override
	public boolean apply(ExecutionPlan plan) throws Exception {
		Criteria q = plan.getCriteria();
		List<SqlSource> sources = q == null ? new ArrayList<SqlSource>() : q.getJoins();
		if (sources.isEmpty()) {
			ExecutionPlan.Relation r = new ExecutionPlan.Relation(new ColumnDescriptor[0]);
			r.add(new Object[0], null, null);
			plan.setRelation(r);
			return false;
		}
		ExecutionPlan.Relation result = null;
		for (SqlSource s : sources) {
			AbstractRowSource pushed = sources.size() == 1 && s.getJoin() == null ? pushable(q.getWhere()) : null;
			ExecutionPlan.Relation r = plan.fetch(s, pushed);
			for (SqlSource t = s; t.getJoin() != null; t = t.getJoin().getSource()) {
				JoinTerm join = t.getJoin();
				r = join(plan, r, plan.fetch(join.getSource(), null), join);
			}
			result = result == null ? r : join(plan, result, r, null);
		}
		plan.setRelation(result);
		return true;
	}

	/**
	 * Joins two relations; a null join is a cross join.
	 */
	private static ExecutionPlan.Relation join(ExecutionPlan plan, ExecutionPlan.Relation left, ExecutionPlan.Relation right,
			JoinTerm join) throws Exception {
		JoinType type = join == null ? JoinType.CROSS : join.getType();
		ColumnDescriptor[] cols = new ColumnDescriptor[left.columns.length + right.columns.length];
		System.arraycopy(left.columns, 0, cols, 0, left.columns.length);
		System.arraycopy(right.columns, 0, cols, left.columns.length, right.columns.length);
		ExecutionPlan.Relation out = new ExecutionPlan.Relation(cols);
		List<String> using = join == null ? null : join.getUsing();
		if (type == JoinType.NATURAL) {
			using = new ArrayList<String>();
			for (ColumnDescriptor c : left.columns) {
				if (indexOf(right, c.getLabel()) >= 0) {
					using.add(c.getLabel());
				}
			}
		}
		boolean[] rightMatched = new boolean[right.rows.size()];
		for (ExecutionPlan.Row l : left.rows) {
			boolean matched = false;
			for (int j = 0; j < right.rows.size(); j++) {
				ExecutionPlan.Row r = right.rows.get(j);
				Object[] values = concat(l.values, r.values);
				ExecutionPlan.Row candidate = new ExecutionPlan.Row(out, values, null, null);
				if (matches(plan, join, using, left, right, l, r, candidate)) {
					out.add(values, null, null);
					matched = true;
					rightMatched[j] = true;
				}
			}
			if (!matched && (type == JoinType.LEFT || type == JoinType.FULL)) {
				out.add(concat(l.values, new Object[right.columns.length]), null, null);
			}
		}
		if (type == JoinType.RIGHT || type == JoinType.FULL) {
			for (int j = 0; j < right.rows.size(); j++) {
				if (!rightMatched[j]) {
					out.add(concat(new Object[left.columns.length], right.rows.get(j).values), null, null);
				}
			}
		}
		return out;
	}

	private static boolean matches(ExecutionPlan plan, JoinTerm join, List<String> using, ExecutionPlan.Relation left,
			ExecutionPlan.Relation right, ExecutionPlan.Row l, ExecutionPlan.Row r, ExecutionPlan.Row candidate) throws Exception {
		if (using != null && !using.isEmpty()) {
			for (String name : using) {
				Integer c = ExecutionPlan.compareValues(l.values[indexOf(left, name)], r.values[indexOf(right, name)]);
				if (c == null || c != 0) {
					return false;
				}
			}
			return true;
		}
		if (join == null || join.getCondition() == null) {
			return true;
		}
		return Boolean.TRUE.equals(plan.test(join.getCondition(), candidate));
	}

	private static int indexOf(ExecutionPlan.Relation r, String name) throws ConfigException {
		int i = r.indexOf(null, name);
		if (i < 0) {
			throw new ConfigException("ExecutionPlan", Messages.format("Unrecognized column [{0}] in the join.", name));
		}
		return i;
	}

	private static Object[] concat(Object[] a, Object[] b) {
		Object[] values = new Object[a.length + b.length];
		System.arraycopy(a, 0, values, 0, a.length);
		System.arraycopy(b, 0, values, a.length, b.length);
		return values;
	}

	/**
	 * The comparisons of a column with constants among the conditions of a WHERE joined by AND, or null.
	 */
	static AbstractRowSource pushable(AbstractRowSource where) {
		if (where instanceof BinaryFilter && ((BinaryFilter) where).getOperator() == LogicalOperator.And) {
			BinaryFilter and = (BinaryFilter) where;
			AbstractRowSource a = and.getLeft() instanceof AbstractRowSource ? pushable((AbstractRowSource) and.getLeft()) : null;
			AbstractRowSource b = and.getRight() instanceof AbstractRowSource ? pushable((AbstractRowSource) and.getRight()) : null;
			return a == null ? b : b == null ? a : new BinaryFilter(a, LogicalOperator.And, b);
		}
		if (where instanceof ColumnFilter) {
			ColumnFilter f = (ColumnFilter) where;
			if (f.getLeft() instanceof NamedColumn && ((NamedColumn) f.getLeft()).getInnerExpression() == null
					&& isConstant(f.getRight()) && isConstant(f.getUpper())) {
				return f;
			}
		}
		return null;
	}

	private static boolean isConstant(Expression e) {
		if (e == null) {
			return true;
		}
		if (e instanceof ExpressionWrapper) {
			return !((ExpressionWrapper) e).hasName();
		}
		if (e instanceof ExprArray) {
			for (Expression item : ((ExprArray) e).getItems()) {
				if (!isConstant(item)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}
}
