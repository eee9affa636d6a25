package DordeNor;

/**
 * <code>SUM(x)</code>: the sum of the values of a group. The value of a row is its argument; the engine combines the values
 * of the rows, or the data source computes it.
 */
class SumFunction extends FunctionBase
{
	public SumFunction(boolean aggregate)
	{
		super("SUM", -99, 1, 1, aggregate);
	}

	@Override
	public Object evaluate(Object[] args) throws Exception
	{
		checkArguments(args);
		return args[0];
	}
}
