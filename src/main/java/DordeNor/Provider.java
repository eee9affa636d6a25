package DordeNor;

/**
 * A source that gives the query a table stands for.
 */
interface Provider {

	SelectClause getSelect() throws Exception;
}
