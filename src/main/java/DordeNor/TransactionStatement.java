package DordeNor;

/**
 * LOCK, UNLOCK, BEGIN, END, COMMIT or ROLLBACK with the words that follow it.
 */
public class TransactionStatement extends SessionStatement {
	private String arguments;

	/**
	 * Reads the rest of the statement; the statement's first word has been read.
	 */
	public TransactionStatement(ApiSession session, ApiContext context) throws Exception {
		super(context);
		StringBuilder sb = new StringBuilder();
		while (!session.atEnd() && !session.current().equals(";")) {
			sb.append(sb.length() == 0 ? "" : " ").append(session.next().value);
		}
		arguments = sb.toString();
	}

	private TransactionStatement(ApiContext context) {
		super(context);
	}

	/**
	 * The words after the statement's first word.
	 */
	public String getArguments() {
		return arguments;
	}


	@Override
	public Object clone() {
		TransactionStatement s = new TransactionStatement(context);
		s.copyFrom(this);
		return s;
	}

	@Override
	protected void copyFrom(TableSource source) {
		super.copyFrom(source);
		this.arguments = ((TransactionStatement) source).arguments;
	}
}
