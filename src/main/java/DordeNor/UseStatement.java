package DordeNor;

/**
 * USE database.
 */
public class UseStatement extends TableSource {
	private String databaseName;

	/**
	 * Parses the statement; the current token is USE.
	 */
	public UseStatement(ApiSession session, ApiContext context) throws Exception {
		super(context);
		session.expect("USE");
		databaseName = session.nextPair().text;
	}

	private UseStatement(ApiContext context) {
		super(context);
	}

	public String getDatabaseName() {
		return databaseName;
	}

	@Override
	public void accept(Visitor visitor) throws Exception {
		visitor.setContext(this);
	}

	@Override
	public Object clone() {
		UseStatement s = new UseStatement(context);
		s.copyFrom(this);
		return s;
	}

	@Override
	protected void copyFrom(TableSource source) {
		super.copyFrom(source);
		this.databaseName = ((UseStatement) source).databaseName;
	}
}
