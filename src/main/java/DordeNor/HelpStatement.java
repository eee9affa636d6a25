package DordeNor;

/**
 * HELP 'topic'.
 */
public class HelpStatement extends EmptyStatement {
	private String topic;

	/**
	 * Parses the statement; the current token is HELP.
	 */
	public HelpStatement(ApiSession session, ApiContext context) throws Exception {
		super(context);
		session.expect("HELP");
		topic = session.atEnd() ? "" : session.nextPair().text;
	}

	private HelpStatement(ApiContext context) {
		super(context);
	}

	public String getTopic() {
		return topic;
	}


	@Override
	public Object clone() {
		HelpStatement s = new HelpStatement(context);
		s.copyFrom(this);
		return s;
	}

	@Override
	protected void copyFrom(TableSource source) {
		super.copyFrom(source);
		this.topic = ((HelpStatement) source).topic;
	}
}
