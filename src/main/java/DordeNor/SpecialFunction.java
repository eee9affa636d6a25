package DordeNor;

/**
 * A function whose value the data source gives in a column of the same name, when the table has one.
 */
public interface SpecialFunction extends ExpressionFunction {
}
