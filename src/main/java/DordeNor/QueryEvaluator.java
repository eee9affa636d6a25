package DordeNor;

/**
 * A data source that tells how much of a query it evaluates itself.
 */
public interface QueryEvaluator {

	EvaluationResult evaluate(ServiceRequest query) throws Exception;
}
