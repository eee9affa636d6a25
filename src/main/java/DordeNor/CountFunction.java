/*
 * COUNT function whose evaluate returns 1 on every call, whatever the arguments.
 */
package DordeNor;

class CountFunction extends FunctionBase
{
	public CountFunction(boolean aggregate)
	{
		super("COUNT", 4, aggregate);
	}
	
	@Override
	public Object evaluate(Object[] args) throws Exception
	{
		return 1;
	}
}
