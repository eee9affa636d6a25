package DordeNor;

/**
 * A column of a table, [table.]name [AS alias]; or a name given to an expression:
 * a select item "expr AS name", a SET item "name = expr", an INSERT column and its value.
 */
public class NamedColumn extends Column {
	private Expression inner;

	public NamedColumn(String name) {
		super(null, name, null);
	}

	public NamedColumn(String name, String alias) {
		super(null, name, alias);
	}

	public NamedColumn(String name, Expression inner) {
		super(null, name, null);
		this.inner = inner;
	}

	public NamedColumn(SqlSource table, String name) {
		super(table, name, null);
	}

	public NamedColumn(SqlSource table, String name, String alias) {
		super(table, name, alias);
	}

	public NamedColumn(SqlSource table, String name, DataType dataType) {
		super(table, name, null);
		this.dataType = dataType;
	}

	public NamedColumn(SqlSource table, String name, String alias, DataType dataType) {
		super(table, name, alias);
		this.dataType = dataType == null ? DataType.UNKNOWN : dataType;
	}

	@Override
	public Expression getInnerExpression() {
		return inner;
	}

	public void setInnerExpression(Expression inner) {
		this.inner = inner;
	}

	@Override
	public boolean isConstant() {
		return inner != null && inner.isConstant();
	}

	@Override
	public SqlConstants evaluate() throws ConfigException {
		if (inner == null) {
			return super.evaluate();
		}
		return inner.evaluate();
	}

	@Override
	public Object clone() {
		NamedColumn c = new NamedColumn((String) null);
		c.copyFrom(this);
		return c;
	}

	@Override
	protected void copyFrom(Expression src) {
		super.copyFrom(src);
		NamedColumn c = (NamedColumn) src;
		this.inner = c.inner == null ? null : (Expression) c.inner.clone();
	}

	/**
	 * A column of a table with the java.sql.Types type of its values.
	 */
	public NamedColumn(SqlSource table, String name, int sqlType) {
		this(table, name, sqlType == java.sql.Types.BOOLEAN || sqlType == java.sql.Types.BIT ? DataType.BOOLEAN
				: SqlTypes.isNumeric(sqlType) ? DataType.NUMBER : SqlTypes.isDateTime(sqlType) ? DataType.DATETIME
				: SqlTypes.isText(sqlType) ? DataType.STRING : DataType.UNKNOWN);
	}

	/**
	 * A column with the alias given, kept only when the column is aliased.
	 */
	public NamedColumn(SqlSource table, String name, String alias, DataType dataType, boolean aliased) {
		this(table, name, aliased ? alias : null, dataType);
	}
}
