package DordeNor;

/**
 * The base of the results of statements: the columns come from the select list of the statement (or are set
 * by the subclass), values are read as the type asked for and conversion errors of the types the connection
 * ignores (the IgnoreTypeErrors property: type names or *) give NULL.
 */
public abstract class BaseResultSet implements RecordSource {

	protected TableSource select;
	protected ExecutionContext connection;
	protected AbstractQueryStatement statement;
	protected ColumnDescriptor[] columns;
	/** Writes values as text. */
	protected ValueFormatter valueFormatter = ValueFormatter.DEFAULT;
	/** Reads values from text. */
	protected ValueFormatter converter = ValueFormatter.DEFAULT;
	protected RecordListener listener;
	private int[] ignoredTypes;

	protected BaseResultSet() {
	}

	protected BaseResultSet(TableSource select, ExecutionContext connection, AbstractQueryStatement statement) {
		this.select = select;
		this.connection = connection;
		this.statement = statement;
		if (connection != null) {
			if (connection.getHeader() != null) {
				this.converter = connection.getHeader();
			}
			if (connection.getFooter() != null) {
				this.valueFormatter = connection.getFooter();
			}
			String ignore = connection.getProperty("IgnoreTypeErrors");
			if (!ConfigUtil.isNullOrEmpty(ignore)) {
				String[] names = ConfigUtil.split(ignore, ",");
				ignoredTypes = new int[names.length];
				for (int i = 0; i < names.length; i++) {
					ignoredTypes[i] = "*".equals(names[i].trim()) ? Integer.MIN_VALUE : SqlTypes.toType(names[i]);
				}
			}
		}
	}

	/**
	 * A copy of the result, positioned where this one is.
	 */
	public abstract BaseResultSet copy() throws Exception;

	/**
	 * The value of a column of the current row as a type, with the scale of decimals; a result without rows has none.
	 */
	protected Object getValue(int column, int type, int scale) throws Exception {
		throw new ConfigException("CBaseResultSet", Messages.format("You must iterate through the result set and check for the next row before reading from it."));
	}

	/**
	 * The position of the current row, from 0; -1 before the first row or without rows.
	 */
	public int getRowIndex() throws Exception {
		return -1;
	}

	protected void copyTo(BaseResultSet target) {
		target.select = select;
		target.connection = connection;
		target.statement = statement;
		target.columns = columns;
		target.valueFormatter = valueFormatter;
		target.converter = converter;
		target.ignoredTypes = ignoredTypes;
	}

	/**
	 * Whether a conversion error of a type gives NULL instead of failing.
	 */
	protected boolean isIgnoredType(int sqlType) {
		if (ignoredTypes == null) {
			return false;
		}
		for (int t : ignoredTypes) {
			if (t == Integer.MIN_VALUE || t == sqlType) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The columns: those set by the subclass, else the result columns of the select list.
	 */
	@Override
	public ColumnDescriptor[] getColumns() throws Exception {
		if (columns == null && select != null) {
			CloneableList<Column> list = select.getColumns();
			ColumnDescriptor[] cols = new ColumnDescriptor[list.size()];
			for (int i = 0; i < cols.length; i++) {
				cols[i] = list.get(i).getResultColumn().getMeta();
			}
			columns = cols;
		}
		return columns == null ? new ColumnDescriptor[0] : columns;
	}

	@Override
	public int getColumnCount() {
		try {
			return getColumns().length;
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public Object getValue(int column) throws Exception {
		return getValue(column, ValueReader.RAW);
	}

	@Override
	public Object getValue(int column, int sqlType) throws Exception {
		ColumnDescriptor[] cols = getColumns();
		int scale = column >= 0 && column < cols.length ? cols[column].getScale() : 0;
		Object value = getValue(column, sqlType, scale);
		if (listener != null) {
			listener.notifyValue(value);
		}
		return value;
	}

	@Override
	public int getRow() throws Exception {
		return getRowIndex();
	}

	@Override
	public int getRowCount() throws Exception {
		return -1;
	}

	/**
	 * The rows a change affected: a result without columns is the count of a change, its row count.
	 */
	@Override
	public int getUpdateCount() throws Exception {
		return getColumnCount() == 0 ? getRowCount() : -1;
	}

	@Override
	public void setListener(RecordListener listener) {
		this.listener = listener;
	}

	@Override
	public void close() throws Exception {
		listener = null;
	}
}
