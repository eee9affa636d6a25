package DordeNor;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes rows over the rows of the same key already in the table: UPDATE of the other columns by key.
 */
class ParameterizedUpdate extends StatementExecutor {

	/** The positions of the row's values in the order of the statement's parameters. */
	protected int[] order;
	protected ColumnDescriptor[] keyed;

	public ParameterizedUpdate(DatabaseSession connection, LogSink2 logSink, int logLevel) {
		super(connection, logSink, logLevel);
	}

	@Override
	public BatchResult execute(RecordSource records, SqlSource table, ColumnDescriptor[] tableColumns, WriteOptions options)
			throws Exception {
		keyed = UpsertBatchWriter.withKeys(records.getColumns(), tableColumns, options.caseSensitive);
		return super.execute(records, table, tableColumns, options);
	}

	/**
	 * UPDATE table SET column = @p.. WHERE key = @p..; the keys are the key columns of the table.
	 */
	@Override
	protected String buildSql(SqlSource table, ColumnDescriptor[] columns) throws Exception {
		List<Integer> positions = new ArrayList<Integer>();
		CloneableList<Column> sets = new CloneableList<Column>();
		for (int i = 0; i < keyed.length; i++) {
			if (!keyed[i].isKey()) {
				positions.add(i);
				sets.add(new NamedColumn(keyed[i].getName(), new ExpressionWrapper("@p" + positions.size())));
			}
		}
		AbstractRowSource where = keyFilter(keyed, positions);
		if (where == null || sets.isEmpty()) {
			throw new ConfigException(connection.getProviderName(), Messages.format(
					"The rows of table [{0}] cannot be updated: it needs key columns and other columns.", table.getFullName()));
		}
		UpdateStatement update = new UpdateStatement(null);
		update.setTable(table);
		update.setColumns(sets);
		update.setWhere(where);
		setOrder(positions);
		return connection.toSql(update);
	}

	/**
	 * key1 = @p.. AND key2 = @p.., adding the positions of the keys to the parameter order.
	 */
	static AbstractRowSource keyFilter(ColumnDescriptor[] keyed, List<Integer> positions) {
		AbstractRowSource where = null;
		for (int i = 0; i < keyed.length; i++) {
			if (keyed[i].isKey()) {
				positions.add(i);
				ColumnFilter f = new ColumnFilter(new NamedColumn(keyed[i].getName()), Operator.EQUAL,
						new ExpressionWrapper("@p" + positions.size()));
				where = where == null ? f : new BinaryFilter(where, LogicalOperator.And, f);
			}
		}
		return where;
	}

	protected void setOrder(List<Integer> positions) {
		order = new int[positions.size()];
		for (int i = 0; i < order.length; i++) {
			order[i] = positions.get(i);
		}
	}

	protected void bindRow(PreparedStatement statement, Object[] values) throws java.sql.SQLException {
		for (int i = 0; i < order.length; i++) {
			statement.setObject(i + 1, values[order[i]]);
		}
	}

	@Override
	protected void addRow(PreparedStatement statement, ColumnDescriptor[] columns, Object[] values) throws Exception {
		bindRow(statement, values);
		statement.addBatch();
	}

	@Override
	protected BatchResult executeSingle(PreparedStatement statement, ColumnDescriptor[] columns, Object[] values)
			throws java.sql.SQLException {
		bindRow(statement, values);
		BatchResult result = new BatchResult();
		result.affected = statement.executeUpdate();
		return result;
	}
}
