package DordeNor;

/**
 * <code>EXPR(text)</code>: an expression the data source evaluates as it is written.
 */
class ExprFunction extends SimpleFunction
{
	public ExprFunction(boolean serverSide)
	{
		super("EXPR", -99, 1, 1, serverSide);
	}
}
