package DordeNor;

/**
 * Decides whether the MaxRows of a connection can become the row limit of a query: a query that already
 * limits its rows with TOP keeps its own limit.
 */
class LimitAnalyzer {

	private boolean limitable;

	public void analyze(Statement2 query) {
		SelectClause select = query == null ? null : query.getSelect();
		limitable = select != null && select.getLimit() == null
				&& !(select instanceof Criteria && ((Criteria) select).getTop() > 0);
	}

	public boolean canLimit() {
		return limitable;
	}
}
