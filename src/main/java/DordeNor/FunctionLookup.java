package DordeNor;

/**
 * Finds the functions a query may call: built-in scalar and aggregate functions and the ones a user adds.
 */
public interface FunctionLookup {

	/**
	 * The function of a name, looked up in a mode: 0 by the precedence the connection sets (SourceResolvesFunctions),
	 * 1 among the functions the engine computes itself only, 2 among the functions the data source computes only
	 * (ServerSideFunctions); null or an error when there is none.
	 */
	ExpressionFunction resolveFunction(String name, int mode) throws Exception;

	ExpressionFunction resolveFunctionCall(FunctionCall2 call) throws Exception;

	void addUserFunction(ExpressionFunction function) throws Exception;

	boolean isAggregateCall(String name, FunctionCall2 call);
}
