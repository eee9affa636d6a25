package DordeNor;

/**
 * The backup of a table that is dropped and created again: the table is renamed aside and renamed back
 * when the writing fails.
 */
class DropTableBackup extends TableBackup {

	public DropTableBackup(DatabaseSession session, LogSink2 logger) {
		super(session, logger);
	}

	@Override
	public void backup(SqlSource table) throws Exception {
		SqlSource aside = backupName(table);
		if (exists(aside)) {
			ColumnLookup.dropTable(session, aside);
		}
		rename(table, aside);
	}

	@Override
	public void restore(SqlSource table) throws Exception {
		SqlSource aside = backupName(table);
		if (!exists(aside)) {
			return;
		}
		if (exists(table)) {
			ColumnLookup.dropTable(session, table);
		}
		rename(aside, table);
	}

	@Override
	public void release(SqlSource table) throws Exception {
		SqlSource aside = backupName(table);
		if (exists(aside)) {
			ColumnLookup.dropTable(session, aside);
		}
	}
}
