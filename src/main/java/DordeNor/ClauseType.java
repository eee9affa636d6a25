package DordeNor;

/**
 * The clause of a statement a rewriter is working in.
 */
public enum ClauseType {
	NONE,
	COLUMNS,
	TABLE,
	JOIN,
	CRITERIA,
	GROUPBY,
	HAVING,
	ORDERBY,
	NESTED_QUERY
}
