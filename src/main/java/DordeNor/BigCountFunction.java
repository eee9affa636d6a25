package DordeNor;

/**
 * <code>COUNT_BIG(x)</code>: the number of rows of a group, as a BIGINT. A row counts 1; the engine
 * adds the counts of the rows, or the data source computes it.
 */
class BigCountFunction extends FunctionBase
{
	public BigCountFunction(boolean aggregate)
	{
		super("COUNT_BIG", -5, aggregate);
	}

	@Override
	public Object evaluate(Object[] args) throws Exception
	{
		return Long.valueOf(1);
	}
}
