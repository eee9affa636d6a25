package DordeNor;

/**
 * CREATE USER [IF NOT EXISTS] 'user'[@'host'] [IDENTIFIED BY 'password'].
 */
public class CreateUserStatement extends TableSource {
	private boolean ifNotExists;
	private String userName;
	private String host;
	private String password;

	/**
	 * Parses the statement; the current token is USER (CREATE was read).
	 */
	public CreateUserStatement(ApiSession session) throws Exception {
		super(null);
		session.expect("USER");
		if (session.accept("IF")) {
			session.expect("NOT");
			session.expect("EXISTS");
			ifNotExists = true;
		}
		String[] user = parseUser(session);
		userName = user[0];
		host = user[1];
		password = parseIdentifiedBy(session);
	}

	private CreateUserStatement() {
		super(null);
	}

	/**
	 * Parses 'user'[@'host'], quoted or not.
	 * @return the user name and the host (null when not given)
	 */
	static String[] parseUser(ApiSession session) throws Exception {
		Token t = session.nextPair();
		String user = t.text;
		String host = null;
		int at = user.indexOf('@');
		if (t.type == TokenType.Identifier && !t.quoted && at > 0) {
			host = user.substring(at + 1);
			user = user.substring(0, at);
		} else if (session.current().type == TokenType.Identifier && session.current().text.startsWith("@")) {
			Token h = session.next();
			host = h.text.substring(1);
			if (host.isEmpty()) {
				host = session.nextPair().text;
			}
		}
		return new String[] { user, host };
	}

	/**
	 * Parses [IDENTIFIED BY 'password'].
	 */
	static String parseIdentifiedBy(ApiSession session) throws Exception {
		if (session.accept("IDENTIFIED")) {
			session.expect("BY");
			return session.nextPair().text;
		}
		return null;
	}

	public boolean isIfNotExists() {
		return ifNotExists;
	}

	public String getUserName() {
		return userName;
	}

	public String getHost() {
		return host;
	}

	public String getPassword() {
		return password;
	}

	@Override
	public void accept(Visitor visitor) throws Exception {
		visitor.setContext(this);
	}

	@Override
	public Object clone() {
		CreateUserStatement s = new CreateUserStatement();
		s.copyFrom(this);
		return s;
	}

	@Override
	protected void copyFrom(TableSource source) {
		super.copyFrom(source);
		CreateUserStatement o = (CreateUserStatement) source;
		this.ifNotExists = o.ifNotExists;
		this.userName = o.userName;
		this.host = o.host;
		this.password = o.password;
	}
}
