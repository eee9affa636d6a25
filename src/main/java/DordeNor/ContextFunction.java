package DordeNor;

/**
 * A function that needs the evaluation it runs in: it gets the evaluator (a FormulaEvaluator) and the
 * current row as its first two arguments, before the values of its own arguments.
 */
public interface ContextFunction extends ExpressionFunction {
}
