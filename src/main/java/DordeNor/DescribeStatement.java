package DordeNor;

/**
 * DESCRIBE | DESC | EXPLAIN table [column]: the columns of a table.
 */
public class DescribeStatement extends TableSource {
	private String columnName;

	/**
	 * Parses the statement; the current token is DESCRIBE, DESC or EXPLAIN.
	 */
	public DescribeStatement(ApiSession session, ApiContext context) throws Exception {
		super(context);
		session.advance();
		String[] parts = Strings.parseQualifiedName(session, context);
		table = new SqlSource(parts[0], parts[1], parts[2]);
		if (!session.atEnd() && !session.current().equals(";")) {
			columnName = session.nextPair().text;
		}
	}

	private DescribeStatement(ApiContext context) {
		super(context);
	}

	/**
	 * The column asked for, or null for all columns.
	 */
	public String getColumnName() {
		return columnName;
	}

	@Override
	public void accept(Visitor visitor) throws Exception {
		visitor.setContext(this);
		visitor.visitTableName(table);
	}

	@Override
	public Object clone() {
		DescribeStatement s = new DescribeStatement(context);
		s.copyFrom(this);
		return s;
	}

	@Override
	protected void copyFrom(TableSource source) {
		super.copyFrom(source);
		this.columnName = ((DescribeStatement) source).columnName;
	}
}
