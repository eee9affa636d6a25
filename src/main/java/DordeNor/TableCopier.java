package DordeNor;

/**
 * Moves a table of a data source under another name: creates the new table with the same columns, copies the
 * rows into it and drops the old table.
 */
class TableCopier {

	public static void moveTable(DataProvider source, SqlSource from, SqlSource to) throws Exception {
		ColumnLookup.createTable(source, to, source.fetchColumns(from.getCatalog(), from.getSchema(), from.getName()));

		CloneableList<Column> all = new CloneableList<Column>();
		all.add(new WildcardColumn());
		Criteria select = new Criteria(null);
		select.setTable(from);
		select.setColumns(all);
		InsertStatement insert = new InsertStatement(null);
		insert.setTable(to);
		insert.setSubquery(select);
		run(source, insert);

		SyncStatusTable.dropTable(source, from, false);
	}

	private static void run(DataProvider source, TableSource statement) throws Exception {
		CryptoProviderFactory factory = CryptoProviderFactory.create();
		factory.write(statement);
		RecordSource recordSource = source.execute(new ServiceRequest(Statement2.parse(factory.getText()), 1), null, 0);
		if (recordSource != null)
			recordSource.close();
	}
}
