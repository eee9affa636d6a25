package DordeNor;

/**
 * A query: a SELECT or a combination of queries (UNION), with its ORDER BY, LIMIT and OFFSET.
 */
public abstract class SelectClause extends TableSource {
	private CloneableList<FromEntry> orderBy = new CloneableList<FromEntry>();
	private Expression limit;
	private Expression offset;
	private boolean cached;

	protected SelectClause(ApiContext context) {
		super(context);
	}

	/**
	 * The sort keys of ORDER BY.
	 */
	public CloneableList<FromEntry> getNodeList() {
		return orderBy;
	}

	public void collectNames(CloneableList<FromEntry> data) {
		this.orderBy = data == null ? new CloneableList<FromEntry>() : data;
	}

	public CloneableList<FromEntry> getOrderBy() {
		return getNodeList();
	}

	@SuppressWarnings("unchecked")
	public void setOrderBy(CloneableList orderBy) {
		collectNames((CloneableList<FromEntry>) orderBy);
	}

	/**
	 * The number of rows of LIMIT, or null.
	 */
	public Expression getLimit() {
		return limit;
	}

	public void setLimit(Expression limit) {
		this.limit = limit;
	}

	/**
	 * The number of rows OFFSET skips, or null.
	 */
	public Expression getOffset() {
		return offset;
	}

	public void setOffset(Expression offset) {
		this.offset = offset;
	}

	/**
	 * Whether the query is to be answered from the cache.
	 */
	public boolean isCached() {
		return cached;
	}

	public void setCached(boolean cached) {
		this.cached = cached;
	}

	@Override
	protected void copyFrom(TableSource source) {
		super.copyFrom(source);
		SelectClause s = (SelectClause) source;
		CloneableList<FromEntry> o = s.getNodeList();
		collectNames(o == null ? null : (CloneableList<FromEntry>) o.clone());
		this.limit = s.limit == null ? null : (Expression) s.limit.clone();
		this.offset = s.offset == null ? null : (Expression) s.offset.clone();
		this.cached = s.cached;
	}
}
