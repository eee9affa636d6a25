package DordeNor;

/**
 * Writes ALTER USER (the password masked) and ALTER DATABASE (secrets of its URL masked).
 */
final class AlterCommand extends SqlStatementWriter {

	@Override
	public String toSql() {
		if (!(statement instanceof AlterStatement))
			return "";

		AlterStatement stmt = (AlterStatement) statement;
		StringBuilder query = new StringBuilder();
		if (stmt.isUser()) {
			query.append("ALTER USER ").append(stmt.getName());
			if (stmt.getHost() != null)
				query.append("@").append(stmt.getHost());
			if (stmt.getPassword() != null)
				query.append(" IDENTIFIED BY '*****'");
			return query.toString();
		}

		query.append("ALTER DATABASE ").append(stmt.getName());
		for (int i = 0; i < stmt.getOptionCount(); i++) {
			OptionEntry opt = stmt.getOption(i);
			query.append(i == 0 ? " " : ", ").append(opt.name).append(" = '");
			if (ConfigUtil.equalsIgnoreCase("DBURL", opt.name))
				query.append(ConfigUtil.maskUrl((String) opt.value, context));
			else
				query.append(opt.value);
			query.append("'");
		}
		return query.toString();
	}
}
