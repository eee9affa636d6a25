package DordeNor;

/**
 * Something that gives a value for each row: an expression with the function it calls, if any.
 */
public interface Evaluable {

	/**
	 * The function the expression calls, or null.
	 */
	ExpressionFunction getFunction();

	/**
	 * The value for a row (a RecordSource or a Cookie), or for no row when null.
	 */
	Object evaluate(Object row) throws Exception;
}
