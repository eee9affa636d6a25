package DordeNor;

/**
 * A SELECT statement: SELECT [DISTINCT] [TOP n] columns FROM sources [WHERE filter]
 * [GROUP BY expressions] [HAVING condition] [ORDER BY keys] [LIMIT n [OFFSET m]].
 * The sources of FROM are its list of joined tables, the first of them is its table.
 */
public class Criteria extends SelectClause {
	/** No DISTINCT or ALL given. */
	public static final int DISTINCT_NONE = 0;
	public static final int DISTINCT = 1;
	/** SELECT ALL. */
	public static final int DISTINCT_ALL = 2;

	/** GROUP BY ... WITH ROLLUP. */
	public static final int GROUP_ROLLUP = 1;
	/** GROUP BY ... WITH CUBE. */
	public static final int GROUP_CUBE = 2;

	private CloneableList<Column> columns = new CloneableList<Column>();
	private AbstractRowSource filter;
	private CloneableList<Expression> groupBy = new CloneableList<Expression>();
	private int groupByOption;
	private AbstractRowSource having;
	private int distinctOption;
	private int top = -1;
	private int tiedTop;
	private int start;
	private boolean wrapped;

	public Criteria(ApiContext context) {
		super(context);
		joinedTables = new CloneableList<SqlSource>();
	}

	/**
	 * @param top the row count of TOP n, -1 when not given
	 * @param tiedTop 1 for TOP n WITH TIES
	 * @param start 1 for TOP n PERCENT
	 * @param wrapped whether the select is a wrapper around another query
	 */
	@SuppressWarnings("unchecked")
	public Criteria(CloneableList<Column> columns, AbstractRowSource having, AbstractRowSource filter,
		CloneableList orderBy, CloneableList<Expression> groupBy, int groupByOption, SqlSource table,
		int distinctOption, int top, int tiedTop, int start, boolean wrapped, ApiContext context) {
		this(context);
		this.columns = columns == null ? new CloneableList<Column>() : columns;
		this.having = having;
		this.filter = filter;
		setOrderBy(orderBy);
		this.groupBy = groupBy == null ? new CloneableList<Expression>() : groupBy;
		this.groupByOption = groupByOption;
		setTable(table);
		this.distinctOption = distinctOption;
		this.top = top;
		this.tiedTop = tiedTop;
		this.start = start;
		this.wrapped = wrapped;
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
	 * The sources of FROM, each one with the joins that follow it.
	 */
	public CloneableList<SqlSource> getJoins() {
		return joinedTables;
	}

	public void setJoins(CloneableList<SqlSource> tables) {
		setJoinedTables(tables);
	}

	@Override
	public void setJoinedTables(CloneableList<SqlSource> tables) {
		this.joinedTables = tables == null ? new CloneableList<SqlSource>() : tables;
		this.table = joinedTables.isEmpty() ? null : joinedTables.get(0);
	}

	/**
	 * Sets the first source of FROM.
	 */
	@Override
	public void setTable(SqlSource t) {
		this.table = t;
		if (t == null) {
			if (!joinedTables.isEmpty()) {
				joinedTables.remove(0);
			}
		} else if (joinedTables.isEmpty()) {
			joinedTables.add(t);
		} else {
			joinedTables.set(0, t);
		}
	}

	public SqlSource getFrom() {
		return getTable();
	}

	public void setFrom(SqlSource t) {
		setTable(t);
	}

	/**
	 * The joins of the first source of FROM, in order.
	 */
	public CloneableList<JoinTerm> getJoinTerms() {
		CloneableList<JoinTerm> terms = new CloneableList<JoinTerm>();
		for (SqlSource s = table; s != null && s.getJoin() != null; s = s.getJoin().getSource()) {
			terms.add(s.getJoin());
		}
		return terms;
	}

	@Override
	public AbstractRowSource getFilter() {
		return filter;
	}

	@Override
	public void setFilter(AbstractRowSource filter) {
		this.filter = filter;
	}

	public AbstractRowSource getCondition() {
		return filter;
	}

	public SqlSource getFromTable() {
		return getTable();
	}

	/**
	 * The alias of the first source of FROM.
	 */
	public String getTableAlias() {
		return table == null ? null : table.getAlias();
	}

	public CloneableList<FromEntry> getSortTerms() {
		return getOrderBy();
	}

	public void setFromEntries(CloneableList<FromEntry> entries) {
		setOrderBy(entries);
	}

	public void setHavingFilter(AbstractRowSource having) {
		this.having = having;
	}

	public AbstractRowSource getWhere() {
		return filter;
	}

	public void setWhere(AbstractRowSource filter) {
		this.filter = filter;
	}

	/**
	 * Adds a condition to WHERE with AND.
	 */
	public void andWhere(AbstractRowSource condition) {
		this.filter = filter == null ? condition : new BinaryFilter(filter, LogicalOperator.And, condition);
	}

	public CloneableList<Expression> getGroupBy() {
		return groupBy;
	}

	public void setGroupBy(CloneableList<Expression> groupBy, int groupByOption) {
		this.groupBy = groupBy == null ? new CloneableList<Expression>() : groupBy;
		this.groupByOption = groupByOption;
	}

	public int getGroupByOption() {
		return groupByOption;
	}

	public int getGroupByMode() {
		return groupByOption;
	}

	public AbstractRowSource getHaving() {
		return having;
	}

	public void setHaving(AbstractRowSource having) {
		this.having = having;
	}

	public int getDistinctOption() {
		return distinctOption;
	}

	public boolean isDistinct() {
		return distinctOption == DISTINCT;
	}

	public void setDistinct(boolean distinct) {
		this.distinctOption = distinct ? DISTINCT : DISTINCT_NONE;
	}

	public int getTop() {
		return top;
	}

	public int getTiedTop() {
		return tiedTop;
	}

	public int getStart() {
		return start;
	}

	/**
	 * Whether the columns must be checked against the sources: the query reads more than one source.
	 */
	public boolean requiresValidation() {
		return joinedTables.size() > 1 || (table != null && (table.hasJoin() || table.isNested() || table.isSubQuery()));
	}

	@Override
	public boolean isWrapped() {
		return wrapped;
	}

	@Override
	public void accept(Visitor visitor) throws Exception {
		visitor.setContext(this);
		for (SqlSource s : joinedTables) {
			visitSources(s, visitor);
		}
		for (Column c : columns) {
			c.accept(visitor);
		}
		if (filter != null) {
			filter.accept(visitor);
		}
		if (having != null) {
			having.accept(visitor);
		}
	}

	static void visitSources(SqlSource s, Visitor visitor) throws Exception {
		for (; s != null; s = s.getJoin() == null ? null : s.getJoin().getSource()) {
			visitor.visitTableName(s);
			if (s.isNested()) {
				visitSources(s.getNested(), visitor);
			}
			if (s.getJoin() != null && s.getJoin().getCondition() != null) {
				s.getJoin().getCondition().accept(visitor);
			}
		}
	}

	@Override
	public Object clone() {
		Criteria c = new Criteria(context);
		c.copyFrom(this);
		return c;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void copyFrom(TableSource source) {
		super.copyFrom(source);
		Criteria o = (Criteria) source;
		this.columns = (CloneableList<Column>) o.columns.clone();
		setJoinedTables((CloneableList<SqlSource>) o.joinedTables.clone());
		this.filter = o.filter == null ? null : (AbstractRowSource) o.filter.clone();
		this.groupBy = (CloneableList<Expression>) o.groupBy.clone();
		this.groupByOption = o.groupByOption;
		this.having = o.having == null ? null : (AbstractRowSource) o.having.clone();
		this.distinctOption = o.distinctOption;
		this.top = o.top;
		this.tiedTop = o.tiedTop;
		this.start = o.start;
		this.wrapped = o.wrapped;
	}
}
