package DordeNor;

/**
 * Knows the functions and constants of the select list of a query, by the label of their column.
 */
public interface FunctionResolver {

	FunctionEntry lookup(String alias) throws ConfigException;

	SqlConstants lookupConstant(String alias) throws ConfigException;
}
