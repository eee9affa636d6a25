package DordeNor;

/**
 * <code>ISNULL(value, replacement)</code>: the value, or the replacement when the value is null.
 */
class IsNullFunction extends FunctionBase
{
	public IsNullFunction()
	{
		this(false);
	}

	public IsNullFunction(boolean serverSide)
	{
		super("ISNULL", -99, 2, 2, serverSide);
	}

	@Override
	public Object evaluate(Object[] args) throws Exception
	{
		checkArguments(args);
		return isNull(args[0]) ? args[1] : args[0];
	}
}
