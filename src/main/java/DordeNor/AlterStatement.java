package DordeNor;

/**
 * ALTER USER 'user'[@'host'] IDENTIFIED BY 'password', or ALTER DATABASE name option = 'value' ...
 */
public class AlterStatement extends TableSource {
	private boolean user;
	private String name;
	private String host;
	private String password;
	private CloneableList<OptionEntry> options = new CloneableList<OptionEntry>();

	/**
	 * Parses the statement; the current token is DATABASE or USER (ALTER was read).
	 */
	public AlterStatement(ApiSession session) throws Exception {
		super(null);
		if (session.accept("USER")) {
			user = true;
			String[] u = CreateUserStatement.parseUser(session);
			name = u[0];
			host = u[1];
			password = CreateUserStatement.parseIdentifiedBy(session);
		} else {
			if (!session.accept("SCHEMA")) {
				session.expect("DATABASE");
			}
			name = Strings.parseColumnName(session);
			options = CreateDatabaseStatement.parseOptions(session);
		}
	}

	private AlterStatement() {
		super(null);
	}

	/**
	 * Whether a user is changed rather than a database.
	 */
	public boolean isUser() {
		return user;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getHost() {
		return host;
	}

	public String getPassword() {
		return password;
	}

	public int getOptionCount() {
		return options.size();
	}

	public OptionEntry getOption(int i) {
		return options.get(i);
	}

	@Override
	public void accept(Visitor visitor) throws Exception {
		visitor.setContext(this);
	}

	@Override
	public Object clone() {
		AlterStatement s = new AlterStatement();
		s.copyFrom(this);
		return s;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void copyFrom(TableSource source) {
		super.copyFrom(source);
		AlterStatement o = (AlterStatement) source;
		this.user = o.user;
		this.name = o.name;
		this.host = o.host;
		this.password = o.password;
		this.options = (CloneableList<OptionEntry>) o.options.clone();
	}
}
