package DordeNor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

/**
 * The rows of a script read a page at a time: each page is one run of the script ({@link BaseConnection#fetch}) with
 * the inputs given, and with the token of the page (<code>rows@next</code>) that the page before named. A subclass
 * says how the tokens are found and when the pages end.
 */
abstract class PagedSourceBase implements ResultSource {

	protected final BaseConnection connection;
	protected final Request2 logger;
	protected final Request3 parameters;
	protected final Hashtable metadata;
	protected final ServiceRequest request;
	protected final Object query;
	protected final SqlSource table;

	/** The tokens of the pages still to read, the next first. */
	protected final LinkedList<String> pageTokens = new LinkedList<String>();

	/** The page read last; null until the next is read. */
	protected List<ConfigSource> page = null;

	protected int rowCount = 0;
	protected long startTime;
	protected long fetchTime = 0;

	/**
	 * @param connection the connection that runs the script
	 * @param logger the connection whose log gets the fetches, or null
	 * @param parameters the context the runs take their objects (the connection, the statement, the columns of the
	 *        table, the state kept between pages: <code>statestore</code>) and flags from
	 * @param metadata the inputs of the script
	 * @param request the request the rows are read for
	 * @param query the script
	 * @param flags the flags of the runs
	 */
	protected PagedSourceBase(BaseConnection connection, Request2 logger, Request3 parameters, Hashtable metadata,
			ServiceRequest request, Object query, int flags) throws ConfigException {
		this.connection = connection;
		this.logger = logger;
		this.parameters = parameters;
		this.metadata = metadata;
		this.request = request;
		this.query = query;
		this.table = new SqlSource(connection.getCommandText(request.getStatement(), request.getKind()));
		this.startTime = System.currentTimeMillis();
		parameters.setFlags(flags);
		if (parameters.getObject("statestore") == null) {
			parameters.setObject("statestore", new StateStore());
		}
	}

	/**
	 * Reads the page to read now: the first, or the one {@link #hasMore} moved to.
	 */
	protected abstract List<ConfigSource> fetchPage() throws Exception;

	/**
	 * Adds the token of a page still to read.
	 */
	public abstract void addToken(String pageToken);

	@Override
	public List<ConfigSource> getRecords() throws Exception {
		return fetchPage();
	}

	@Override
	public List<ConfigSource> getWarnings() throws Exception {
		return new ArrayList<ConfigSource>();
	}

	/**
	 * The columns of the rows: those of the table the runs read.
	 */
	@Override
	public TableMeta getResultSet() throws Exception {
		Object columns = parameters.getObject("table");
		return columns instanceof TableMeta ? (TableMeta) columns : new TableMeta();
	}

	/**
	 * Drops the pages still to read.
	 */
	@Override
	public void reset() throws Exception {
		pageTokens.clear();
		page = null;
	}

	/**
	 * The inputs of the script, to be changed for one page.
	 */
	protected Hashtable copyMetadata(Hashtable metadata) {
		return new Hashtable(metadata);
	}

	/**
	 * Opens the source of the rows of a page.
	 */
	protected void attach(Request2 logger, ResultSupplier supplier) throws Exception {
		if (logger != null) {
			logger.log(LogMessages.format("Requesting a page of [{0}].", table.getName()), 3);
		}
		supplier.open();
	}
}
