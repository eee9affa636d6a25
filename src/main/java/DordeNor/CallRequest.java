package DordeNor;

/**
 * One call of the data source a job makes for a statement: the request, its table, the flags of the run, the
 * script that answers it, what kind of query and of call it is.
 */
public class CallRequest {

	private final ServiceRequest request;
	private final SqlSource table;
	private final int flags;
	private final Object script;
	private final int queryType;
	private final CallType callType;
	private final CallRequest parent;

	public CallRequest(ServiceRequest request, SqlSource table, int flags, Object script, int queryType, CallType callType,
			CallRequest parent) {
		this.request = request;
		this.table = table;
		this.flags = flags;
		this.script = script;
		this.queryType = queryType;
		this.callType = callType;
		this.parent = parent;
	}

	public ServiceRequest getRequest() {
		return request;
	}

	public SqlSource getTable() {
		return table;
	}

	public int getFlags() {
		return flags;
	}

	public CallType getCallType() {
		return callType;
	}
}
