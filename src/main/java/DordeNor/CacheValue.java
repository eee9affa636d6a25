package DordeNor;

/**
 * A statement as the registry of running queries sees it: its query, parameters, kind of result and mode.
 */
public interface CacheValue {

	Statement2 getQuery();

	ParameterList getParameters();

	int getResultType();

	int getMode();
}
