package DordeNor;

/**
 * A step that works on the result columns of a {@link HandlerContext}: it leaves the columns it
 * produces in the context's result.
 */
interface Handler
{
	/**
	 * Runs the step, and the steps after it, on the context.
	 */
	void runChain(HandlerContext context) throws Exception;

	/**
	 * Runs only the first step on the context.
	 */
	void runFirst(HandlerContext context) throws Exception;
}
