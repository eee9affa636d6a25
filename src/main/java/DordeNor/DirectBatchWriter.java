package DordeNor;

/**
 * Writes rows as they come, one INSERT each, without batches.
 */
class DirectBatchWriter extends StatementExecutor {

	public DirectBatchWriter(DatabaseSession connection, LogSink2 logSink, int logLevel) {
		super(connection, logSink, logLevel);
	}

	@Override
	public BatchResult execute(RecordSource records, SqlSource table, ColumnDescriptor[] tableColumns, WriteOptions options)
			throws Exception {
		WriteOptions direct = options.clone();
		direct.batchMode = false;
		return super.execute(records, table, tableColumns, direct);
	}
}
