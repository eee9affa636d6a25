package DordeNor;

/**
 * <code>MAX(x)</code>: the largest value of a group. The value of a row is its argument; the engine combines the values
 * of the rows, or the data source computes it.
 */
class MaxFunction extends FunctionBase
{
	public MaxFunction(boolean aggregate)
	{
		super("MAX", -99, 1, 1, aggregate);
	}

	@Override
	public Object evaluate(Object[] args) throws Exception
	{
		checkArguments(args);
		return args[0];
	}
}
