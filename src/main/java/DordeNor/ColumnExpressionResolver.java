/*
 * Contract for testing whether a column resolves and producing its expression.
 */
package DordeNor;

interface ColumnExpressionResolver {
	Expression resolveExpression(final Column column) throws Exception;
	boolean isResolvable(final Column column);
}
