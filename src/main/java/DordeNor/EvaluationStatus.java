package DordeNor;

/**
 * How much of a query a data source evaluates itself: all of it, part of it, or only the listing of its tables.
 */
public enum EvaluationStatus {
	Complete,
	Partial,
	None
}
