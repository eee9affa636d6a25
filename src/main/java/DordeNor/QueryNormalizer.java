package DordeNor;

import java.util.ArrayList;
import java.util.List;

/**
 * Normalizes the query that gives the rows of an INSERT, UPSERT or UPDATE ... SELECT before the statement goes
 * to the data source: its implicit joins (FROM a, b WHERE a.x = b.y) become explicit joins, as the
 * normalization of a SELECT writes them.
 */
class QueryNormalizer
{
	private final EbayConnectionBase connection;

	QueryNormalizer(EbayConnectionBase connection)
	{
		this.connection = connection;
	}

	/**
	 * Rewrites the query of the statement in place.
	 * @return whether the statement changed
	 */
	boolean requiresRewrite(Statement2 statement) throws Exception
	{
		TableSource tree = statement.getQuery();
		SelectClause query = null;
		if (tree instanceof BaseStatement)
			query = ((BaseStatement) tree).getSubquery();
		else if (tree instanceof UpdateStatement)
			query = ((UpdateStatement) tree).getSubquery();
		if (query == null)
			return false;

		String before = query.toString();
		List<Exception> errors = new ArrayList<Exception>();
		Request context = new ConnectionRequest(connection);
		new JoinNormalizer(null, errors, JoinType.INNER).rewrite(query, context);
		new JoinNormalizer(null, errors, JoinType.CROSS).rewrite(query, context);
		if (before.equals(query.toString()))
			return false;
		statement.setQuery(tree);
		return true;
	}
}
