package DordeNor;

/**
 * <code>SYSTEM_VARIABLE(name)</code>: the value of a variable of the connection the query runs on
 * (a connection property, by name without case), or null when it has none.
 */
class SystemVariableFunction extends FunctionBase implements ContextFunction
{
	public SystemVariableFunction()
	{
		this("SYSTEM_VARIABLE", 1);
	}

	protected SystemVariableFunction(String name, int argCount)
	{
		super(name, 12, argCount, argCount);
	}

	/**
	 * The arguments are the evaluator, the row and the name of the variable.
	 */
	@Override
	public Object evaluate(Object[] args) throws Exception
	{
		return variable((FormulaEvaluator) args[0], TypeConverter.asString(args[2], ""));
	}

	protected Object variable(FormulaEvaluator evaluator, String name)
	{
		ExecutionContext context = evaluator == null ? null : evaluator.getEvaluationContext();
		return context == null ? null : context.getProperty(name);
	}
}
