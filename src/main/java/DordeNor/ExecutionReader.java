package DordeNor;

import java.util.List;

/**
 * The rows of a query evaluated in memory: runs the query with its plan over the data source below the
 * in-memory evaluation, then reads the rows.
 */
public class ExecutionReader implements RecordSource {

	private final Connection3 connection;
	private final DataProvider model;
	private ColumnDescriptor[] columns = new ColumnDescriptor[0];
	private List<ExecutionPlan.Row> rows = new java.util.ArrayList<ExecutionPlan.Row>();
	private int position = -1;
	private RecordListener listener;

	public ExecutionReader(Connection3 connection, DataProvider model) {
		this.connection = connection;
		this.model = model;
	}

	/**
	 * The rows of an evaluated relation.
	 */
	ExecutionReader(ExecutionPlan.Relation relation) {
		this(null, null);
		this.columns = relation.columns;
		this.rows = relation.rows;
	}

	/**
	 * Evaluates a query: once with its parameters, or once for each set of pending parameters.
	 */
	public void execute(SelectClause select, ParameterList params, int mode, ExecutionPlan plan, PendingParameters pending,
			SqlSource tableRef) throws Exception {
		DataProvider source = model.getDataAccess();
		if (pending == null) {
			ExecutionPlan.Relation r = plan.run(select, params, mode, source);
			columns = r.columns;
			rows = r.rows;
		} else {
			rows = new java.util.ArrayList<ExecutionPlan.Row>();
			while (pending.next()) {
				ExecutionPlan.Relation r = plan.run(select, pending.current(), mode, source);
				columns = r.columns;
				rows.addAll(r.rows);
			}
		}
		position = -1;
		if (connection != null && connection.getLogger() != null) {
			connection.getLogger().log(3, "", Messages.format("Evaluated in memory: {0} rows of [{1}].", rows.size(),
					tableRef == null ? "" : tableRef.getName()));
		}
	}

	@Override
	public boolean next() throws Exception {
		if (position < rows.size()) {
			position++;
		}
		return position < rows.size();
	}

	@Override
	public boolean previous() throws Exception {
		if (position > 0) {
			position--;
			return true;
		}
		position = -1;
		return false;
	}

	@Override
	public boolean absolute(int row) throws Exception {
		if (row < -1 || row >= rows.size()) {
			return false;
		}
		position = row;
		return true;
	}

	@Override
	public void close() throws Exception {
		rows = new java.util.ArrayList<ExecutionPlan.Row>();
		position = -1;
	}

	@Override
	public ColumnDescriptor[] getColumns() throws Exception {
		return columns;
	}

	@Override
	public int getColumnCount() {
		return columns.length;
	}

	@Override
	public Object getValue(int column) throws Exception {
		if (position < 0 || position >= rows.size()) {
			throw new ConfigException("ExecutionReader", Messages.getMessage("You must iterate through the result set and check for the next row before reading from it."));
		}
		Object v = rows.get(position).values[column];
		if (listener != null) {
			listener.notifyValue(v);
		}
		return v;
	}

	@Override
	public Object getValue(int column, int sqlType) throws Exception {
		return ValueFormatter.DEFAULT.convert(getValue(column), sqlType, columns[column].getScale());
	}

	@Override
	public int getRow() throws Exception {
		return position;
	}

	@Override
	public int getRowCount() throws Exception {
		return rows.size();
	}

	@Override
	public int getUpdateCount() throws Exception {
		return -1;
	}

	@Override
	public void setListener(RecordListener listener) {
		this.listener = listener;
	}
}
