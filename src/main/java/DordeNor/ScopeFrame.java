package DordeNor;

/**
 * The statement and clause a rewriter was in before it entered a nested statement.
 */
final class ScopeFrame {
	final TableSource query;
	final ClauseType clause;

	ScopeFrame(TableSource query, ClauseType clause) {
		this.query = query;
		this.clause = clause;
	}
}
