package DordeNor;

/**
 * A statement that gives or takes privileges on an object to or from users: GRANT or REVOKE.
 */
public abstract class PrivilegeStatement extends TableSource {
	protected CloneableList<String> privileges = new CloneableList<String>();
	protected String databaseName;
	protected String objectName;
	protected CloneableList<String> users = new CloneableList<String>();
	protected boolean grantOption;

	protected PrivilegeStatement() {
		super(null);
	}

	/**
	 * Parses privileges ON object keyword users.
	 */
	protected void parse(ApiSession session, String usersKeyword) throws Exception {
		do {
			StringBuilder p = new StringBuilder();
			while (session.current().isKeyword() && !session.current().equals("ON")) {
				p.append(p.length() == 0 ? "" : " ").append(session.next().text.toUpperCase());
			}
			if (session.current().type == TokenType.Open) {
				int depth = 0;
				do {
					Token t = session.next();
					depth += t.type == TokenType.Open ? 1 : t.type == TokenType.Close ? -1 : 0;
				} while (depth > 0 && !session.atEnd());
			}
			if (p.length() == 0) {
				throw session.error(Messages.format("Expected a privilege."));
			}
			privileges.add(p.toString());
		} while (session.accept(","));
		session.expect("ON");
		session.accept("TABLE");
		String first = session.accept("*") ? "*" : session.nextPair().text;
		if (session.accept(".")) {
			databaseName = first;
			objectName = session.accept("*") ? "*" : session.nextPair().text;
		} else {
			objectName = first;
		}
		session.expect(usersKeyword);
		do {
			String[] u = CreateUserStatement.parseUser(session);
			users.add(u[1] == null ? u[0] : u[0] + "@" + u[1]);
		} while (session.accept(","));
	}

	public CloneableList<String> getPrivileges() {
		return privileges;
	}

	/**
	 * The database of the object, or null when not given.
	 */
	public String getDatabaseName() {
		return databaseName;
	}

	/**
	 * The object (table or *).
	 */
	public String getObjectName() {
		return objectName;
	}

	/**
	 * The users, as user or user@host.
	 */
	public CloneableList<String> getUsers() {
		return users;
	}

	public boolean isGrantOption() {
		return grantOption;
	}

	@Override
	public void accept(Visitor visitor) throws Exception {
		visitor.setContext(this);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void copyFrom(TableSource source) {
		super.copyFrom(source);
		PrivilegeStatement o = (PrivilegeStatement) source;
		this.privileges = (CloneableList<String>) o.privileges.clone();
		this.databaseName = o.databaseName;
		this.objectName = o.objectName;
		this.users = (CloneableList<String>) o.users.clone();
		this.grantOption = o.grantOption;
	}
}
