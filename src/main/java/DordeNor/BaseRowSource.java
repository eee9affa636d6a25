package DordeNor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The rows of a script a page at a time, where a subclass says how the pages are read: the first from a run of the
 * script ({@link BaseConnection#fetch}) with the inputs given, in the context given.
 */
abstract class BaseRowSource implements ResultSource {

	protected final BaseConnection connection;
	protected final BaseConnection serviceFactory;
	protected final Request2 logger;
	protected final RequestParams request;
	protected final JobSession context;
	protected final Hashtable params;
	protected final ServiceRequest serviceRequest;
	protected final Object sessionKey;
	protected final int flags;

	/** The page read last. */
	protected List<ConfigSource> rows = null;
	protected long startTime = 0L;

	/**
	 * @param connection the connection that runs the script
	 * @param request the context of the operation the rows are read for
	 * @param context the context the runs take their objects (the state kept between pages: <code>statestore</code>)
	 *        from
	 * @param options the inputs of the script
	 * @param serviceRequest the request the rows are read for
	 * @param script the script
	 * @param flags the flags of the runs
	 */
	protected BaseRowSource(BaseConnection connection, RequestParams request, JobSession context, Hashtable options,
			ServiceRequest serviceRequest, Object script, int flags) throws ConfigException {
		this.connection = connection;
		this.serviceFactory = connection;
		this.logger = connection.connection instanceof Request2 ? (Request2) connection.connection : null;
		this.request = request;
		this.context = context;
		this.params = options;
		this.serviceRequest = serviceRequest;
		this.sessionKey = script;
		this.flags = flags;
		context.setFlags(flags);
		if (context.getNamedService("statestore") == null) {
			context.setAttribute("statestore", new StateStore());
		}
	}

	/**
	 * Moves to the next page; false when there is none.
	 */
	public abstract boolean fetchPage() throws Exception;

	/**
	 * The page read last (the first, read now, at the start).
	 */
	protected abstract List<ConfigSource> getRows() throws Exception;

	public abstract void close() throws Exception;

	@Override
	public boolean hasMore() throws Exception {
		return fetchPage();
	}

	@Override
	public List<ConfigSource> getRecords() throws Exception {
		return getRows();
	}

	/**
	 * The pages are read by their positions, not by tokens: there is no token to name.
	 */
	@Override
	public String readLine() {
		return null;
	}

	@Override
	public List<ConfigSource> getWarnings() {
		return new ArrayList<ConfigSource>();
	}

	@Override
	public TableMeta getResultSet() {
		Object columns = context.getObject("table");
		return columns instanceof TableMeta ? (TableMeta) columns : new TableMeta();
	}

	@Override
	public void reset() throws Exception {
		close();
	}

	/**
	 * Opens the source of the rows of the first page.
	 */
	protected void attachSupplier(Request2 logger, ResultSupplier supplier) throws Exception {
		if (logger != null) {
			logger.log(LogMessages.format("Requesting the first page of [{0}].", serviceRequest.getStatement().getQueryText()), 3);
		}
		supplier.open();
	}
}
