package DordeNor;

/**
 * An item of a select list or of a SET / INSERT column list: a named, optionally
 * qualified and aliased expression.
 */
public abstract class Column extends Expression {
	protected SqlSource table;
	protected String name;
	protected String alias;
	protected DataType dataType = DataType.UNKNOWN;

	protected Column() {
	}

	protected Column(SqlSource table, String name, String alias) {
		this.table = table;
		this.name = name;
		this.alias = alias;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getColumnName() {
		return name;
	}

	/**
	 * The name the column has in the result: its alias, or else its name.
	 */
	public String getAlias() {
		return hasAlias() ? alias : getName();
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public boolean hasAlias() {
		return alias != null && alias.length() > 0;
	}

	public boolean isAliased() {
		return hasAlias();
	}

	/**
	 * The table (or table alias) the column is qualified with, or null.
	 */
	public SqlSource getTable() {
		return table;
	}

	public void setTable(SqlSource table) {
		this.table = table;
	}

	public SqlSource getTableRef() {
		return table;
	}

	/**
	 * The name the column is qualified with: its table's alias or name, or null.
	 */
	public String getQualifier() {
		return table == null ? null : table.getAlias();
	}

	public DataType getDataType() {
		return dataType;
	}

	public void setDataType(DataType dataType) {
		this.dataType = dataType;
	}

	/**
	 * Whether the column is qualified with the given table name or alias.
	 */
	public boolean belongsTo(String tableName) {
		if (table == null || tableName == null) {
			return false;
		}
		return tableName.equalsIgnoreCase(table.getName()) || tableName.equalsIgnoreCase(table.getAlias());
	}

	/**
	 * The expression the column stands for, when it is not a plain column.
	 */
	public Expression getInnerExpression() {
		return null;
	}

	@Override
	public Expression getExpression() {
		return getInnerExpression();
	}

	/**
	 * The constant value of the column's expression (an INSERT or SET value).
	 */
	public SqlConstants getValue() throws Exception {
		Expression inner = getInnerExpression();
		return inner == null ? SqlConstants.nullValue() : inner.evaluate();
	}

	public SqlConstants getConstant() throws Exception {
		return getValue();
	}

	public Expression getValueExpression() {
		return getInnerExpression();
	}

	/**
	 * The parameter that gives the column's value, or null.
	 */
	public ExpressionWrapper getParameter() {
		return isParameter() ? (ExpressionWrapper) getInnerExpression() : null;
	}

	public boolean hasValue() {
		return getInnerExpression() != null;
	}

	public boolean isParameter() {
		Expression inner = getInnerExpression();
		return inner instanceof ExpressionWrapper && ((ExpressionWrapper) inner).hasName();
	}

	/**
	 * The column as SQL.
	 */
	public String getText() {
		return toString();
	}

	@Override
	public void accept(Visitor visitor) throws Exception {
		visitor.visitColumn(this);
	}

	@Override
	protected void copyFrom(Expression src) {
		Column c = (Column) src;
		this.table = c.table == null ? null : (SqlSource) c.table.clone();
		this.name = c.name;
		this.alias = c.alias;
		this.dataType = c.dataType;
	}

	private ResultColumn resultColumn;

	/**
	 * How the column is read from the rows of a result, once the query is resolved; null before.
	 */
	public ResultColumn getResultColumn() {
		return resultColumn;
	}

	public void setBinding(ResultColumn resultColumn) {
		this.resultColumn = resultColumn;
	}
}
