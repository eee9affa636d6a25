package DordeNor;

/**
 * GRANT privileges ON [database.]object TO 'user'[@'host'] [, ...] [IDENTIFIED BY 'password'] [WITH GRANT OPTION].
 */
public class GrantStatement extends PrivilegeStatement {

	/**
	 * Parses the statement after GRANT.
	 */
	public GrantStatement(ApiSession session) throws Exception {
		parse(session, "TO");
		if (session.accept("IDENTIFIED")) {
			session.expect("BY");
			session.nextPair();
		}
		if (session.accept("WITH")) {
			session.expect("GRANT");
			session.expect("OPTION");
			grantOption = true;
		}
	}

	private GrantStatement() {
	}

	@Override
	public Object clone() {
		GrantStatement s = new GrantStatement();
		s.copyFrom(this);
		return s;
	}
}
