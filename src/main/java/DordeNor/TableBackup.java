package DordeNor;

/**
 * Keeps the rows of a table aside while it is rebuilt, to put them back when the writing fails.
 */
abstract class TableBackup {

	protected final DatabaseSession session;
	protected final LogSink2 logger;

	protected TableBackup(DatabaseSession session, LogSink2 logger) {
		this.session = session;
		this.logger = logger;
	}

	/**
	 * Sets the rows of the table aside.
	 */
	public abstract void backup(SqlSource table) throws Exception;

	/**
	 * Puts the rows set aside back into the table.
	 */
	public abstract void restore(SqlSource table) throws Exception;

	/**
	 * Forgets the rows set aside once the writing succeeded.
	 */
	public abstract void release(SqlSource table) throws Exception;

	protected SqlSource backupName(SqlSource table) {
		return new SqlSource(table.getCatalog(), table.getSchema(), table.getName() + "_backup");
	}

	protected boolean exists(SqlSource table) throws Exception {
		return session.getColumns(table.getCatalog(), table.getSchema(), table.getName()).length > 0;
	}

	/**
	 * Renames a table as the database writes it.
	 */
	protected void rename(SqlSource from, SqlSource to) throws Exception {
		String sql;
		ProviderInfo info = session.getProviderInfo();
		if (info.isDerby() || info.dialect.equals(CryptoProviderFactory.MYSQL_NAME)) {
			sql = "RENAME TABLE " + session.qualifiedName(from) + " TO " + session.quote(to.getName());
		} else {
			sql = "ALTER TABLE " + session.qualifiedName(from) + " RENAME TO " + session.quote(to.getName());
		}
		if (logger != null) {
			logger.log(4, "", Messages.format("Renaming the table '{0}' to '{1}'.", from.getFullName(), to.getName()));
		}
		session.runQuery(sql, null).close();
	}
}
