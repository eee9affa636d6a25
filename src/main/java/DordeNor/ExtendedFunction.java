/*
 * Marker interface extending ExpressionFunction with no members of its own.
 */
package DordeNor;

public interface ExtendedFunction extends ExpressionFunction {
	
}
