package DordeNor;

/**
 * UPDATE table SET column = value, ... [FROM sources] [WHERE condition] [ORDER BY keys] [LIMIT n],
 * or the bulk update UPDATE table (columns) query. The columns carry their new values.
 */
public class UpdateStatement extends TableSource {
	private CloneableList<Column> columns = new CloneableList<Column>();
	private AbstractRowSource filter;
	private CloneableList<FromEntry> ordering = new CloneableList<FromEntry>();
	private Expression limit;
	private SelectClause subquery;

	public UpdateStatement(ApiContext context) {
		super(context);
		joinedTables = new CloneableList<SqlSource>();
	}

	/**
	 * Parses the statement; the current token is UPDATE.
	 */
	public UpdateStatement(ApiSession session, ApiContext context) throws Exception {
		this(context);
		session.expect("UPDATE");
		table = Strings.parseTableName(session, context);
		if (session.accept("(")) {
			do {
				columns.add(new NamedColumn(Strings.parseColumnName(session)));
			} while (session.accept(","));
			session.expect(")");
			subquery = Strings.parseSelect(session, context);
			return;
		}
		session.expect("SET");
		do {
			String name = Strings.parseColumnName(session);
			if (session.accept(".")) {
				name = Strings.parseColumnName(session);
			}
			session.expect("=");
			columns.add(new NamedColumn(name, Strings.parseExpression(session, context)));
		} while (session.accept(","));
		if (session.accept("FROM")) {
			joinedTables = Strings.parseSources(session, context);
		}
		if (session.accept("WHERE")) {
			filter = Strings.parseCondition(session, context);
		}
		if (session.current().equals("ORDER")) {
			ordering = Strings.parseOrderBy(session, context);
		}
		if (session.accept("LIMIT")) {
			limit = Strings.parseExpression(session, context);
		}
	}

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
	 * Sets the columns with their new values.
	 */
	public void setValues(CloneableList columns) {
		setColumns(columns);
	}

	@Override
	public AbstractRowSource getFilter() {
		return filter;
	}

	@Override
	public void setFilter(AbstractRowSource filter) {
		this.filter = filter;
	}

	public AbstractRowSource getWhere() {
		return filter;
	}

	public void setWhere(AbstractRowSource filter) {
		this.filter = filter;
	}

	public AbstractRowSource getCriteria() {
		return filter;
	}

	/**
	 * The sources of FROM that the table is joined with.
	 */
	public CloneableList<SqlSource> getJoins() {
		return joinedTables;
	}

	public CloneableList<FromEntry> getOrdering() {
		return ordering;
	}

	public void setOrdering(CloneableList<FromEntry> ordering) {
		this.ordering = ordering;
	}

	/**
	 * The query that gives the new rows of a bulk update, or null.
	 */
	public SelectClause getSubquery() {
		return subquery;
	}

	public SelectClause getSelect() {
		return subquery;
	}

	public Expression getLimit() {
		return limit;
	}

	public void setLimit(Expression limit) {
		this.limit = limit;
	}

	@Override
	public void accept(Visitor visitor) throws Exception {
		visitor.setContext(this);
		visitor.visitTableName(table);
		for (SqlSource s : joinedTables) {
			Criteria.visitSources(s, visitor);
		}
		for (Column c : columns) {
			c.accept(visitor);
		}
		if (filter != null) {
			filter.accept(visitor);
		}
		if (subquery != null) {
			subquery.accept(visitor);
		}
	}

	@Override
	public Object clone() {
		UpdateStatement s = new UpdateStatement((ApiContext) null);
		s.copyFrom(this);
		return s;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void copyFrom(TableSource source) {
		super.copyFrom(source);
		UpdateStatement o = (UpdateStatement) source;
		this.columns = (CloneableList<Column>) o.columns.clone();
		this.joinedTables = o.joinedTables == null ? new CloneableList<SqlSource>() : (CloneableList<SqlSource>) o.joinedTables.clone();
		this.filter = o.filter == null ? null : (AbstractRowSource) o.filter.clone();
		this.ordering = (CloneableList<FromEntry>) o.ordering.clone();
		this.limit = o.limit == null ? null : (Expression) o.limit.clone();
		this.subquery = o.subquery == null ? null : (SelectClause) o.subquery.clone();
	}
}
