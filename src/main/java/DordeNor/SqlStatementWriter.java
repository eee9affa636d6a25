package DordeNor;

/**
 * Writes a statement as SQL text for the log and the metadata store, with its secrets masked.
 */
public abstract class SqlStatementWriter {
	/** Words of the names of connection properties whose values are masked. */
	protected String[] context = { "password", "pwd", "secret", "token" };

	protected TableSource statement;

	public void setStatement(TableSource statement) {
		this.statement = statement;
	}

	/**
	 * The SQL text of the statement; empty when the statement is not of the writer's kind.
	 */
	public abstract String toSql();
}
