package DordeNor;

/**
 * Finds the functions a query may call: built-in scalar and aggregate functions and the ones a user adds.
 */
public interface FunctionLookup {

	/**
	 * The function of a name taking argCount arguments, or null.
	 */
	ExpressionFunction resolveFunction(String name, int argCount) throws Exception;

	ExpressionFunction resolveFunctionCall(FunctionCall2 call) throws Exception;

	void addUserFunction(ExpressionFunction function) throws Exception;

	boolean isAggregateCall(String name, FunctionCall2 call);
}
