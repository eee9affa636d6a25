package DordeNor;

/**
 * CACHE [cache_table] [WITH option [, option ...]] query: copies the rows of the query into
 * the cache database. The options are TRUNCATE, AUTOCOMMIT, SCHEMAONLY, DROP and ALTER.
 */
public class CacheStatement extends TableSource {
	private CloneableList<String> options = new CloneableList<String>();
	private SelectClause query;

	/**
	 * Parses the statement; the current token is CACHE.
	 */
	public CacheStatement(ApiSession session, ApiContext context) throws Exception {
		super(context);
		session.expect("CACHE");
		if (!session.current().equals("WITH") && !session.current().equals("SELECT") && session.current().type != TokenType.Open) {
			String[] parts = Strings.parseQualifiedName(session, context);
			table = new SqlSource(parts[0], parts[1], parts[2]);
		}
		if (session.accept("WITH")) {
			do {
				options.add(session.nextPair().text.toUpperCase());
			} while (session.accept(","));
		}
		query = Strings.parseSelect(session, context);
	}

	private CacheStatement(ApiContext context) {
		super(context);
	}

	/**
	 * The cache table given, or null to cache into the table of the query's name.
	 */
	public SqlSource getCacheTable() {
		return table;
	}

	public CloneableList<String> getOptions() {
		return options;
	}

	public boolean hasOption(String option) {
		for (String o : options) {
			if (o.equalsIgnoreCase(option)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The query whose rows are cached.
	 */
	public SelectClause getQuery() {
		return query;
	}

	@Override
	public void accept(Visitor visitor) throws Exception {
		visitor.setContext(this);
		query.accept(visitor);
	}

	@Override
	public Object clone() {
		CacheStatement s = new CacheStatement(context);
		s.copyFrom(this);
		return s;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void copyFrom(TableSource source) {
		super.copyFrom(source);
		CacheStatement o = (CacheStatement) source;
		this.options = (CloneableList<String>) o.options.clone();
		this.query = (SelectClause) o.query.clone();
	}

	/**
	 * CACHE table query, built rather than parsed.
	 */
	public static CacheStatement of(SqlSource table, SelectClause query) {
		CacheStatement s = new CacheStatement((ApiContext) null);
		s.table = table;
		s.query = query;
		return s;
	}
}
