package DordeNor;

/**
 * REVOKE privileges ON [database.]object FROM 'user'[@'host'] [, ...].
 */
public class RevokeStatement extends PrivilegeStatement {

	/**
	 * Parses the statement after REVOKE.
	 */
	public RevokeStatement(ApiSession session) throws Exception {
		parse(session, "FROM");
	}

	private RevokeStatement() {
	}

	@Override
	public Object clone() {
		RevokeStatement s = new RevokeStatement();
		s.copyFrom(this);
		return s;
	}
}
