package DordeNor;

/**
 * DELETE [FROM] table [WHERE condition], or the bulk delete DELETE FROM table WHERE EXISTS query.
 */
public class DeleteStatement extends TableSource {
	private AbstractRowSource filter;
	private SelectClause subquery;

	public DeleteStatement(ApiContext context) {
		super(context);
	}

	/**
	 * Parses the statement; the current token is DELETE.
	 */
	public DeleteStatement(ApiSession session, ApiContext context) throws Exception {
		super(context);
		session.expect("DELETE");
		session.accept("FROM");
		table = Strings.parseTableName(session, context);
		if (session.accept("WHERE")) {
			if (session.current().equals("EXISTS") && session.peek().equals("SELECT")) {
				session.advance();
				subquery = Strings.parseSelect(session, context);
			} else {
				filter = Strings.parseCondition(session, context);
			}
		}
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

	/**
	 * The query that gives the keys of the rows of a bulk delete, or null.
	 */
	public SelectClause getSubquery() {
		return subquery;
	}

	public SelectClause getSelect() {
		return subquery;
	}

	@Override
	public void accept(Visitor visitor) throws Exception {
		visitor.setContext(this);
		visitor.visitTableName(table);
		if (filter != null) {
			filter.accept(visitor);
		}
		if (subquery != null) {
			subquery.accept(visitor);
		}
	}

	@Override
	public Object clone() {
		DeleteStatement s = new DeleteStatement((ApiContext) null);
		s.copyFrom(this);
		return s;
	}

	@Override
	protected void copyFrom(TableSource source) {
		super.copyFrom(source);
		DeleteStatement o = (DeleteStatement) source;
		this.filter = o.filter == null ? null : (AbstractRowSource) o.filter.clone();
		this.subquery = o.subquery == null ? null : (SelectClause) o.subquery.clone();
	}
}
