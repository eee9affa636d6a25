package DordeNor;

/**
 * Writes rows through a temp table: the rows are inserted into a table like the target, then merged into
 * the target by key.
 */
class MergeBatchWriter extends StatementExecutor {

	public MergeBatchWriter(DatabaseSession connection, LogSink2 logSink, int logLevel) {
		super(connection, logSink, logLevel);
	}

	@Override
	public BatchResult execute(RecordSource records, SqlSource table, ColumnDescriptor[] tableColumns, WriteOptions options)
			throws Exception {
		SqlSource temp = connection.createTempTable(table,
				new SqlSource(table.getCatalog(), table.getSchema(), CacheTableWriter.TEMP_TABLE_NAME), true);
		try {
			BatchResult result = super.execute(records, temp, tableColumns, options);
			connection.mergeTempTable(table, temp);
			return result;
		} finally {
			ColumnLookup.dropTable(connection, temp);
		}
	}
}
