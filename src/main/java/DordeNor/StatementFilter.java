package DordeNor;

/**
 * A link of a chain of statement rewrites: it rewrites a statement, then passes it to the next link.
 */
public abstract class StatementFilter {
	protected StatementFilter next;
	protected LogSink2 logger;
	/** The name the link logs under. */
	protected String name;

	protected StatementFilter(StatementFilter next) {
		this.next = next;
		this.name = getClass().getSimpleName();
	}

	/**
	 * Sets the log of this link and of the links after it.
	 */
	public void setLogger(LogSink2 logger) {
		this.logger = logger;
		if (next != null) {
			next.setLogger(logger);
		}
	}

	/**
	 * Rewrites the statement and passes it on.
	 * @return the statement the chain gives
	 */
	public abstract Statement2 filter(Statement2 statement);
}
