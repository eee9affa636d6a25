package DordeNor;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;

/**
 * The aggregate functions COUNT, SUM, AVG, MIN and MAX (with DISTINCT), computed over the rows of a group.
 */
public class AggregateExtension implements ExecutionExtension {

	private static final String[] NAMES = { "COUNT", "SUM", "AVG", "MIN", "MAX", "COUNT_BIG" };

	@Override
	public String getCapability() {
		return "aggs";
	}

	public static boolean isAggregate(Expression e) {
		return e instanceof FunctionCall2 && ConfigUtil.indexOf(NAMES, ((FunctionCall2) e).getName()) > -1;
	}

	/**
	 * Whether an expression computes an aggregate, itself or in one of its parts.
	 */
	public static boolean containsAggregate(Expression e) {
		if (e == null) {
			return false;
		}
		if (isAggregate(e)) {
			return true;
		}
		if (e instanceof FunctionCall2) {
			for (Expression arg : ((FunctionCall2) e).getArguments()) {
				if (containsAggregate(arg)) {
					return true;
				}
			}
			return false;
		}
		if (e instanceof BinaryExpr) {
			return containsAggregate(((BinaryExpr) e).getLeft()) || containsAggregate(((BinaryExpr) e).getRight());
		}
		if (e instanceof BinaryFilter) {
			return containsAggregate(((BinaryFilter) e).getLeft()) || containsAggregate(((BinaryFilter) e).getRight());
		}
		if (e instanceof ColumnFilter) {
			ColumnFilter f = (ColumnFilter) e;
			return containsAggregate(f.getLeft()) || containsAggregate(f.getRight()) || containsAggregate(f.getUpper());
		}
		if (e instanceof WrapperFilter) {
			return containsAggregate(((WrapperFilter) e).getInner());
		}
		if (e instanceof ColumnExpression) {
			return containsAggregate(((ColumnExpression) e).getExpression());
		}
		if (e instanceof Column) {
			return containsAggregate(((Column) e).getInnerExpression());
		}
		return false;
	}

	@Override
	public boolean evaluates(Expression expression) {
		return isAggregate(expression);
	}

	@Override
	public Object evaluate(ExecutionPlan plan, Expression expression, ExecutionPlan.Row row) throws Exception {
		FunctionCall2 call = (FunctionCall2) expression;
		String name = call.getName().toUpperCase();
		while (row != null && row.group == null) {
			row = row.source;
		}
		if (row == null) {
			throw new ConfigException("ExecutionPlan", Messages.format("The aggregate {0} is not allowed here.", name));
		}
		List<Expression> args = call.getArguments();
		if (args.size() != 1) {
			throw new ConfigException("ExecutionPlan", Messages.format("Function '{0}' accepts 1 argument.", name));
		}
		Expression arg = args.get(0);
		boolean distinct = false;
		if (arg instanceof FunctionCall2 && "DISTINCT".equalsIgnoreCase(((FunctionCall2) arg).getName())) {
			distinct = true;
			arg = ((FunctionCall2) arg).getArguments().get(0);
		}
		if (arg instanceof WildcardColumn) {
			if (!name.startsWith("COUNT")) {
				throw new ConfigException("ExecutionPlan", Messages.format("Function '{0}' does not accept *.", name));
			}
			return Long.valueOf(row.group.size());
		}
		List<Object> values = new ArrayList<Object>();
		for (ExecutionPlan.Row r : row.group) {
			Object v = plan.evaluate(arg, r);
			if (v != null && !(distinct && contains(values, v))) {
				values.add(v);
			}
		}
		if (name.startsWith("COUNT")) {
			return Long.valueOf(values.size());
		}
		if (values.isEmpty()) {
			return null;
		}
		if (name.equals("MIN") || name.equals("MAX")) {
			Object best = values.get(0);
			for (Object v : values) {
				Integer c = ExecutionPlan.compareValues(v, best);
				if (c != null && (name.equals("MIN") ? c < 0 : c > 0)) {
					best = v;
				}
			}
			return best;
		}
		boolean whole = true;
		boolean floating = false;
		BigDecimal sum = BigDecimal.ZERO;
		for (Object v : values) {
			whole &= v instanceof Long || v instanceof Integer;
			floating |= v instanceof Double;
			sum = sum.add(ExecutionPlan.decimal(v));
		}
		if (name.equals("SUM")) {
			return floating ? (Object) Double.valueOf(sum.doubleValue()) : ExecutionPlan.number(sum);
		}
		BigDecimal avg = sum.divide(BigDecimal.valueOf(values.size()), MathContext.DECIMAL64);
		if (floating) {
			return Double.valueOf(avg.doubleValue());
		}
		return whole ? ExecutionPlan.number(avg.setScale(0, java.math.RoundingMode.DOWN)) : avg;
	}

	private static boolean contains(List<Object> values, Object v) {
		for (Object o : values) {
			Integer c = ExecutionPlan.compareValues(o, v);
			if (c != null && c == 0) {
				return true;
			}
		}
		return false;
	}
}
