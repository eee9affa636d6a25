package DordeNor;

/**
 * <code>MIN(x)</code>: the smallest value of a group. The value of a row is its argument; the engine combines the values
 * of the rows, or the data source computes it.
 */
class MinFunction extends FunctionBase
{
	public MinFunction(boolean aggregate)
	{
		super("MIN", -99, 1, 1, aggregate);
	}

	@Override
	public Object evaluate(Object[] args) throws Exception
	{
		checkArguments(args);
		return args[0];
	}
}
