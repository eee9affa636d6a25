package DordeNor;

/**
 * What the nodes of an expression are evaluated against: the row and the values of the evaluation.
 */
interface EvaluationContext {
}
