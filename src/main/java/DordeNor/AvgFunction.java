package DordeNor;

/**
 * <code>AVG(x)</code>: the average of the values of a group. The value of a row is its argument; the engine combines the values
 * of the rows, or the data source computes it.
 */
class AvgFunction extends FunctionBase
{
	public AvgFunction(boolean aggregate)
	{
		super("AVG", -99, 1, 1, aggregate);
	}

	@Override
	public Object evaluate(Object[] args) throws Exception
	{
		checkArguments(args);
		return args[0];
	}
}
