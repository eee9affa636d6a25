package DordeNor;

/**
 * An entry of a {@link ScopeStack}, found by its name.
 */
interface ScopeEntry
{
	String getName();
}
