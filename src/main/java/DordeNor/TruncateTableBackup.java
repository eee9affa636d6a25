package DordeNor;

/**
 * The backup of a table that is emptied: its rows are copied into a table aside and copied back when the
 * writing fails.
 */
class TruncateTableBackup extends TableBackup {

	public TruncateTableBackup(DatabaseSession session, LogSink2 logger) {
		super(session, logger);
	}

	@Override
	public void backup(SqlSource table) throws Exception {
		SqlSource aside = session.createTempTable(table, backupName(table), true);
		copy(table, aside);
	}

	@Override
	public void restore(SqlSource table) throws Exception {
		SqlSource aside = backupName(table);
		if (!exists(aside)) {
			return;
		}
		ColumnLookup.truncate(session, table);
		copy(aside, table);
		ColumnLookup.dropTable(session, aside);
	}

	@Override
	public void release(SqlSource table) throws Exception {
		SqlSource aside = backupName(table);
		if (exists(aside)) {
			ColumnLookup.dropTable(session, aside);
		}
	}

	private void copy(SqlSource from, SqlSource to) throws Exception {
		session.runQuery("INSERT INTO " + session.qualifiedName(to) + " SELECT * FROM " + session.qualifiedName(from), null).close();
	}
}
