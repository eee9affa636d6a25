package DordeNor;

/**
 * DROP TABLE [IF EXISTS] table.
 */
public class DropTableStatement extends TableSource {
	private boolean ifExists;

	public DropTableStatement(ApiContext context) {
		super(context);
	}

	/**
	 * Parses the statement; the current token is DROP.
	 */
	public DropTableStatement(ApiSession session, ApiContext context) throws Exception {
		super(context);
		session.expect("DROP");
		session.expect("TABLE");
		if (session.accept("IF")) {
			session.expect("EXISTS");
			ifExists = true;
		}
		table = Strings.parseTableName(session, context);
	}

	public boolean isIfExists() {
		return ifExists;
	}

	@Override
	public void accept(Visitor visitor) throws Exception {
		visitor.setContext(this);
		visitor.visitTableName(table);
	}

	@Override
	public Object clone() {
		DropTableStatement s = new DropTableStatement((ApiContext) null);
		s.copyFrom(this);
		return s;
	}

	@Override
	protected void copyFrom(TableSource source) {
		super.copyFrom(source);
		this.ifExists = ((DropTableStatement) source).ifExists;
	}
}
