package DordeNor;

/**
 * The context of a query on the system tables: their provider reads the tables and the filters of their
 * columns, the rest of the query is evaluated in memory.
 */
public class ServiceContext implements RequestContext2 {

	private final ServiceRequest request;

	public ServiceContext(ServiceRequest request) {
		this.request = request;
	}

	@Override
	public ContextType getType() {
		return ContextType.Query;
	}

	@Override
	public ServiceRequest getRequest() {
		return request;
	}

	@Override
	public SupportLevel getSupportLevel() {
		Statement2 q = request == null ? null : request.getQuery();
		if (q == null || !(q.getSelect() instanceof Criteria)) {
			return SupportLevel.None;
		}
		Criteria c = (Criteria) q.getSelect();
		boolean plain = c.getJoins().size() == 1 && c.getJoinTerms().isEmpty() && c.getWhere() == null && c.getGroupBy().isEmpty()
				&& c.getHaving() == null && c.getOrderBy().isEmpty() && !c.isDistinct() && c.getLimit() == null;
		return plain ? SupportLevel.Complete : SupportLevel.Partial;
	}
}
