package DordeNor;

/**
 * A statement that writes rows into a table:
 * command [INTO] table [(columns)] VALUES (values) [, (values) ...] | query.
 * The columns carry the values of the first row; every row is in the value rows.
 */
public class BaseStatement extends TableSource {
	protected String commandName;
	protected CloneableList<Column> columns = new CloneableList<Column>();
	protected ArgumentList<Expression[]> valueRows = new ArgumentList<Expression[]>();
	protected SelectClause subquery;

	public BaseStatement(ApiContext context) {
		super(context);
	}

	/**
	 * Parses the statement; the current token is its command word.
	 */
	public BaseStatement(ApiSession session, ApiContext context) throws Exception {
		super(context);
		commandName = session.next().text.toUpperCase();
		session.accept("INTO");
		table = Strings.parseTableName(session, context);
		CloneableList<String> names = new CloneableList<String>();
		if (session.current().type == TokenType.Open && !isQueryStart(session)) {
			session.advance();
			do {
				names.add(Strings.parseColumnName(session));
			} while (session.accept(","));
			session.expect(")");
		}
		if (session.accept("VALUES")) {
			do {
				session.expect("(");
				CloneableList<Expression> row = new CloneableList<Expression>();
				do {
					row.add(Strings.parseExpression(session, context));
				} while (session.accept(","));
				session.expect(")");
				if (!names.isEmpty() && row.size() != names.size()) {
					throw session.error(Messages.format("The number of values ({0}) does not match the number of columns ({1}).", row.size(), names.size()));
				}
				valueRows.add(row.toArray(new Expression[0]));
			} while (session.accept(","));
			Expression[] first = valueRows.get(0);
			for (int i = 0; i < first.length; i++) {
				columns.add(new NamedColumn(names.isEmpty() ? null : names.get(i), first[i]));
			}
		} else {
			subquery = Strings.parseSelect(session, context);
			for (String n : names) {
				columns.add(new NamedColumn(n));
			}
		}
	}

	private static boolean isQueryStart(ApiSession session) {
		int pos = session.mark();
		session.advance();
		boolean select = session.current().equals("SELECT");
		session.reset(pos);
		return select;
	}

	public String getCommandName() {
		return commandName;
	}

	/**
	 * The target columns, each with its value of the first row.
	 */
	@Override
	public CloneableList<Column> getColumns() {
		return columns;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void setColumns(CloneableList columns) {
		this.columns = columns == null ? new CloneableList<Column>() : (CloneableList<Column>) columns;
	}

	/**
	 * Sets the columns with their values, as a single row.
	 */
	@SuppressWarnings("unchecked")
	public void setValues(CloneableList columns) {
		setColumns(columns);
		valueRows = new ArgumentList<Expression[]>();
		Expression[] row = new Expression[this.columns.size()];
		for (int i = 0; i < row.length; i++) {
			row[i] = this.columns.get(i).getInnerExpression();
		}
		valueRows.add(row);
	}

	public ArgumentList<Expression> getColumnExpressions() {
		ArgumentList<Expression> list = new ArgumentList<Expression>();
		list.addAll(columns);
		return list;
	}

	/**
	 * The rows of VALUES.
	 */
	public ArgumentList<Expression[]> getValueRows() {
		return valueRows;
	}

	/**
	 * The query that gives the rows, or null when they are VALUES.
	 */
	public SelectClause getSubquery() {
		return subquery;
	}

	public SelectClause getSelectSource() {
		return subquery;
	}

	public SelectClause getSelect() {
		return subquery;
	}

	public void setSubquery(SelectClause subquery) {
		this.subquery = subquery;
	}

	@Override
	public void accept(Visitor visitor) throws Exception {
		visitor.setContext(this);
		visitor.visitTableName(table);
		for (Expression[] row : valueRows) {
			for (Expression e : row) {
				e.accept(visitor);
			}
		}
		if (subquery != null) {
			subquery.accept(visitor);
		}
	}

	@Override
	public Object clone() {
		BaseStatement s = new BaseStatement((ApiContext) null);
		s.copyFrom(this);
		return s;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void copyFrom(TableSource source) {
		super.copyFrom(source);
		BaseStatement o = (BaseStatement) source;
		this.commandName = o.commandName;
		this.columns = (CloneableList<Column>) o.columns.clone();
		this.valueRows = new ArgumentList<Expression[]>();
		for (Expression[] row : o.valueRows) {
			Expression[] copy = new Expression[row.length];
			for (int i = 0; i < row.length; i++) {
				copy[i] = (Expression) row[i].clone();
			}
			this.valueRows.add(copy);
		}
		this.subquery = o.subquery == null ? null : (SelectClause) o.subquery.clone();
	}
}
