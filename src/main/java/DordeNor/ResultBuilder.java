package DordeNor;

/**
 * What a provider makes of a query it analyses: the parts of the query it cannot do itself.
 * Without an explicit status it supports the whole query when there are no such parts.
 */
public class ResultBuilder implements RequestContext2 {
	private ServiceRequest request;
	private SupportLevel status;
	private final CloneableList<Object> conditions = new CloneableList<Object>();

	public void setRequest(ServiceRequest request) {
		this.request = request;
	}

	@Override
	public ServiceRequest getRequest() {
		return request;
	}

	@Override
	public ContextType getType() {
		return ContextType.Query;
	}

	public void setStatus(SupportLevel status) {
		this.status = status;
	}

	@Override
	public SupportLevel getSupportLevel() {
		if (status != null) {
			return status;
		}
		return conditions.isEmpty() ? SupportLevel.Complete : SupportLevel.Partial;
	}

	/**
	 * The parts of the query (conditions, sort keys, joins) left to the caller.
	 */
	public CloneableList<Object> getConditions() {
		return conditions;
	}
}
