package DordeNor;

/**
 * What a provider knows of a request it analyses: nothing, or the query it holds.
 */
public enum ContextType {
	None,
	Query
}
