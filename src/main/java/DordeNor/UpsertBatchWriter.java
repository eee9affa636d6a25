package DordeNor;

import java.sql.PreparedStatement;

/**
 * Writes rows by key: a row whose key is in the table replaces the row there, another is added
 * (the session's upsert statement).
 */
class UpsertBatchWriter extends StatementExecutor {

	private ColumnDescriptor[] keyed;

	public UpsertBatchWriter(DatabaseSession connection, LogSink2 logSink, int logLevel) {
		super(connection, logSink, logLevel);
	}

	@Override
	public BatchResult execute(RecordSource records, SqlSource table, ColumnDescriptor[] tableColumns, WriteOptions options)
			throws Exception {
		keyed = withKeys(records.getColumns(), tableColumns, options.caseSensitive);
		return super.execute(records, table, tableColumns, options);
	}

	@Override
	protected PreparedStatement prepare(SqlSource table, ColumnDescriptor[] columns) throws Exception {
		return connection.prepareUpsert(table, keyed);
	}

	@Override
	protected String buildSql(SqlSource table, ColumnDescriptor[] columns) throws Exception {
		return connection.upsertSql(table, keyed);
	}

	@Override
	protected void addRow(PreparedStatement statement, ColumnDescriptor[] columns, Object[] values) throws Exception {
		connection.setUpsertParameters(statement, keyed, values);
		statement.addBatch();
	}

	@Override
	protected BatchResult executeSingle(PreparedStatement statement, ColumnDescriptor[] columns, Object[] values)
			throws java.sql.SQLException {
		try {
			connection.setUpsertParameters(statement, keyed, values);
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new java.sql.SQLException(e.getMessage(), e);
		}
		BatchResult result = new BatchResult();
		result.affected = statement.executeUpdate() > 0 ? 1 : 0;
		return result;
	}

	/**
	 * The columns of the rows, a column being a key when the column of its name in the table is.
	 */
	static ColumnDescriptor[] withKeys(ColumnDescriptor[] columns, ColumnDescriptor[] tableColumns, boolean caseSensitive) {
		ColumnDescriptor[] result = new ColumnDescriptor[columns.length];
		for (int i = 0; i < columns.length; i++) {
			ColumnDescriptor c = columns[i];
			int t = ColumnLookup.indexOf(tableColumns, c.getName(), caseSensitive);
			boolean key = t > -1 ? tableColumns[t].isKey() : c.isKey();
			result[i] = key == c.isKey() ? c : ColumnDescriptor.derive(c, c.getCatalog(), c.getSchema(), c.getTableName(),
					c.getBaseTableName(), c.getBaseName(), c.getName(), c.getAlias(), c.getDataType(), c.getTypeName(), c.getSize(),
					c.getPrecision(), c.getScale(), c.isNullable(), c.isAutoIncrement(), c.isReadOnly(), key, c.isHidden(), key,
					c.getDefaultValue(), c.getDescription(), c.getFlags());
		}
		return result;
	}
}
