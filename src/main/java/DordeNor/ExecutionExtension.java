package DordeNor;

/**
 * A part of the in-memory evaluation of queries: a step of the evaluation of a SELECT (joins, filtering,
 * grouping, projection ...) or the evaluation of a kind of expression (function calls, subqueries).
 */
public interface ExecutionExtension {

	/**
	 * The part of SQL the extension evaluates, as EbayConnectionBase.hasCapability names it.
	 */
	String getCapability();

	/**
	 * Runs the step on the rows of the plan; false when the query has nothing for it.
	 */
	default boolean apply(ExecutionPlan plan) throws Exception {
		return false;
	}

	/**
	 * Whether the extension computes the value of an expression of this kind.
	 */
	default boolean evaluates(Expression expression) {
		return false;
	}

	/**
	 * The value of an expression on a row of the plan.
	 */
	default Object evaluate(ExecutionPlan plan, Expression expression, ExecutionPlan.Row row) throws Exception {
		throw new ConfigException("ExecutionPlan", Messages.format("The expression {0} cannot be evaluated.", expression));
	}
}
