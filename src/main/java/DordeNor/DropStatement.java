package DordeNor;

/**
 * DROP DATABASE [IF EXISTS] name, or DROP USER [IF EXISTS] 'user'[@'host'].
 */
public class DropStatement extends TableSource {
	private boolean user;
	private boolean ifExists;
	private String name;
	private String host;

	/**
	 * Parses the statement; the current token is DATABASE or USER (DROP was read).
	 */
	public DropStatement(ApiSession session) throws Exception {
		super(null);
		if (session.accept("USER")) {
			user = true;
		} else if (!session.accept("SCHEMA")) {
			session.expect("DATABASE");
		}
		if (session.accept("IF")) {
			session.expect("EXISTS");
			ifExists = true;
		}
		if (user) {
			String[] u = CreateUserStatement.parseUser(session);
			name = u[0];
			host = u[1];
		} else {
			name = Strings.parseColumnName(session);
		}
	}

	private DropStatement() {
		super(null);
	}

	/**
	 * Whether a user is dropped rather than a database.
	 */
	public boolean isUser() {
		return user;
	}

	public boolean isIfExists() {
		return ifExists;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getHost() {
		return host;
	}

	@Override
	public void accept(Visitor visitor) throws Exception {
		visitor.setContext(this);
	}

	@Override
	public Object clone() {
		DropStatement s = new DropStatement();
		s.copyFrom(this);
		return s;
	}

	@Override
	protected void copyFrom(TableSource source) {
		super.copyFrom(source);
		DropStatement o = (DropStatement) source;
		this.user = o.user;
		this.ifExists = o.ifExists;
		this.name = o.name;
		this.host = o.host;
	}
}
