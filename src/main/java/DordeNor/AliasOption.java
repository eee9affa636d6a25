package DordeNor;

/**
 * What a rewriting of a statement does with the aliases of its select list.
 */
public enum AliasOption {
	/** Gives each column of the select list a name no other column of the list has. */
	FixUniqueAlias
}
