package DordeNor;

import java.util.List;

/**
 * Function calls: the functions the connection knows (its FunctionLookup), called with the values of their
 * arguments.
 */
public class FunctionExtension implements ExecutionExtension {

	@Override
	public String getCapability() {
		return "functions";
	}

	@Override
	public boolean evaluates(Expression expression) {
		return expression instanceof FunctionCall2;
	}

	@Override
	public Object evaluate(ExecutionPlan plan, Expression expression, ExecutionPlan.Row row) throws Exception {
		FunctionCall2 call = (FunctionCall2) expression;
		List<Expression> args = call.getArguments();
		FunctionLookup lookup = plan.getConnection().lookup(plan.getQuery());
		ExpressionFunction function = lookup == null ? null : lookup.resolveFunction(call.getName(), 1);
		if (function == null) {
			throw new ConfigException("sql:function", Messages.format("Unknown function: {0}", call.getName()));
		}
		Object[] values = new Object[args.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = plan.evaluate(args.get(i), row);
		}
		return function.invoke(values);
	}
}
