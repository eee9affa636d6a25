package DordeNor;

import java.util.List;

/**
 * A function of a select list: the function and its call, computed on a row from the values of its arguments
 * (constants, items of the row by column name, or other calls).
 */
public class FunctionEntry {

	private final ExpressionFunction function;
	private final FunctionCall2 call;
	private final FunctionLookup lookup;

	public FunctionEntry(ExpressionFunction function, FunctionCall2 call, FunctionLookup lookup) {
		this.function = function;
		this.call = call;
		this.lookup = lookup;
	}

	public ExpressionFunction getFunction() {
		return function;
	}

	public FunctionCall2 getCall() {
		return call;
	}

	/**
	 * The java.sql.Types type of the function's result.
	 */
	public int getType() {
		return function.getType();
	}

	/**
	 * The value of the function on a row.
	 */
	public Object convert(ConfigSource row) throws Exception {
		return invoke(function, call, row);
	}

	private Object invoke(ExpressionFunction f, FunctionCall2 c, ConfigSource row) throws Exception {
		List<Expression> args = c.getArguments();
		Object[] values = new Object[args.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = valueOf(args.get(i), row);
		}
		return f.invoke(values);
	}

	private Object valueOf(Expression e, ConfigSource row) throws Exception {
		if (e instanceof FunctionCall2) {
			FunctionCall2 c = (FunctionCall2) e;
			ExpressionFunction f = lookup == null ? null : lookup.resolveFunction(c.getName(), 1);
			if (f == null) {
				throw new ConfigException("sql:function", Messages.format("Unknown function: {0}", c.getName()));
			}
			return invoke(f, c, row);
		}
		if (e instanceof NamedColumn && ((NamedColumn) e).getInnerExpression() == null) {
			return row.getValue(((NamedColumn) e).getName());
		}
		if (e instanceof ExpressionWrapper) {
			return ExecutionPlan.toValue(((ExpressionWrapper) e).getExpression());
		}
		if (e instanceof Column && ((Column) e).getInnerExpression() != null) {
			return valueOf(((Column) e).getInnerExpression(), row);
		}
		return ExecutionPlan.toValue(e.evaluate());
	}
}
