/*
 * Renders a CREATE USER statement as SQL text with the password always masked, e.g. CREATE USER IF
 * NOT EXISTS u1 IDENTIFIED BY '*****'; any other statement type yields an empty string.
 */
package DordeNor;

final class CreateUserStatement2 extends SqlStatementWriter {
	@Override
	public String toSql() {
		if (!(statement instanceof CreateUserStatement))
			return "";

		StringBuilder sb = new StringBuilder();
		CreateUserStatement query = (CreateUserStatement) (statement);

		sb.append("CREATE USER ");

		if (query.isIfNotExists())
			sb.append("IF NOT EXISTS ");

		sb.append(query.getUserName());

		sb.append(" IDENTIFIED BY '*****'");

		return sb.toString();
	}
}
