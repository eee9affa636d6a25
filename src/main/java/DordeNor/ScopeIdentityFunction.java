package DordeNor;

/**
 * <code>SCOPE_IDENTITY()</code>: the identity of the last row the connection inserted, its
 * variable @@IDENTITY.
 */
class ScopeIdentityFunction extends SystemVariableFunction
{
	public ScopeIdentityFunction()
	{
		super("SCOPE_IDENTITY", 0);
	}

	@Override
	public Object evaluate(Object[] args) throws Exception
	{
		return variable((FormulaEvaluator) args[0], "@@IDENTITY");
	}
}
