package DordeNor;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes rows in place of the rows of the same key: each row's key is deleted from the table, then the row
 * is inserted.
 */
class ReplaceBatchWriter extends StatementExecutor {

	private ColumnDescriptor[] keyed;
	private PreparedStatement delete;
	private int[] keyOrder;

	public ReplaceBatchWriter(DatabaseSession connection, LogSink2 logSink, int logLevel) {
		super(connection, logSink, logLevel);
	}

	@Override
	public BatchResult execute(RecordSource records, SqlSource table, ColumnDescriptor[] tableColumns, WriteOptions options)
			throws Exception {
		keyed = UpsertBatchWriter.withKeys(records.getColumns(), tableColumns, options.caseSensitive);
		try {
			return super.execute(records, table, tableColumns, options);
		} finally {
			if (delete != null) {
				delete.close();
				delete = null;
			}
		}
	}

	/**
	 * INSERT of all the columns; DELETE by key is prepared beside it.
	 */
	@Override
	protected String buildSql(SqlSource table, ColumnDescriptor[] columns) throws Exception {
		List<Integer> positions = new ArrayList<Integer>();
		AbstractRowSource where = ParameterizedUpdate.keyFilter(keyed, positions);
		if (where != null) {
			DeleteStatement statement = new DeleteStatement(null);
			statement.setTable(table);
			statement.setWhere(where);
			delete = connection.getConnection().prepareStatement(connection.toSql(statement));
			keyOrder = new int[positions.size()];
			for (int i = 0; i < keyOrder.length; i++) {
				keyOrder[i] = positions.get(i);
			}
		}
		return super.buildSql(table, columns);
	}

	private void deleteKey(Object[] values, boolean batch) throws java.sql.SQLException {
		if (delete == null) {
			return;
		}
		for (int i = 0; i < keyOrder.length; i++) {
			delete.setObject(i + 1, values[keyOrder[i]]);
		}
		if (batch) {
			delete.addBatch();
		} else {
			delete.executeUpdate();
		}
	}

	@Override
	protected void addRow(PreparedStatement statement, ColumnDescriptor[] columns, Object[] values) throws Exception {
		deleteKey(values, true);
		super.addRow(statement, columns, values);
	}

	@Override
	protected BatchResult flushBatch(PreparedStatement statement) throws Exception {
		if (delete != null) {
			try {
				delete.executeBatch();
			} finally {
				delete.clearBatch();
			}
		}
		return super.flushBatch(statement);
	}

	@Override
	protected BatchResult executeSingle(PreparedStatement statement, ColumnDescriptor[] columns, Object[] values)
			throws java.sql.SQLException {
		deleteKey(values, false);
		return super.executeSingle(statement, columns, values);
	}
}
