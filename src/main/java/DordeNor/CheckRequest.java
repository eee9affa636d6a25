package DordeNor;

/**
 * CHECKCACHE cache_table [AGAINST source_table | AGAINST (query)] [WITH option [, option ...]]
 * [START date] [END date]: compares the keys (and the time check column) of a cache table with those of its
 * source. The options: REPAIR caches again the rows missing or out of date in the cache and deletes those the
 * source no longer has; SKIPMISSINGINCACHE and SKIPMISSINGINSOURCE leave the rows of one side unrepaired.
 * START and END limit the check to the rows whose time check column lies between them.
 */
public class CheckRequest extends TableSource {

	private SqlSource source;
	private Statement2 sourceQuery;
	private Expression fromDate;
	private Expression toDate;
	private boolean repair;
	private boolean skipMissingInCache;
	private boolean skipMissingInSource;

	/**
	 * Parses the statement; the current token is CHECKCACHE.
	 */
	public CheckRequest(ApiSession session, ApiContext context) throws Exception {
		super(context);
		session.expect("CHECKCACHE");
		String[] parts = Strings.parseQualifiedName(session, context);
		table = new SqlSource(parts[0], parts[1], parts[2]);
		source = table;
		if (session.accept("AGAINST")) {
			if (session.accept("(")) {
				SelectClause query = Strings.parseSelect(session, context);
				session.expect(")");
				sourceQuery = new Statement2(query);
				source = query.getTable();
			} else {
				String[] s = Strings.parseQualifiedName(session, context);
				source = new SqlSource(s[0], s[1], s[2]);
			}
		}
		if (session.accept("WITH")) {
			do {
				String option = session.nextPair().text.toUpperCase();
				if (option.equals("REPAIR")) {
					repair = true;
				} else if (option.equals("SKIPMISSINGINCACHE")) {
					skipMissingInCache = true;
				} else if (option.equals("SKIPMISSINGINSOURCE")) {
					skipMissingInSource = true;
				} else {
					throw session.error(Messages.format("Unknown CHECKCACHE option [{0}].", option));
				}
			} while (session.accept(","));
		}
		if (session.accept("START")) {
			fromDate = Strings.parseExpression(session, context);
		}
		if (session.accept("END")) {
			toDate = Strings.parseExpression(session, context);
		}
	}

	private CheckRequest(ApiContext context) {
		super(context);
	}

	/**
	 * The cache table checked.
	 */
	public SqlSource getTable() {
		return table;
	}

	/**
	 * The source table of the cache table.
	 */
	public SqlSource getSource() {
		return source;
	}

	/**
	 * The query of the source rows when AGAINST gives one, else null.
	 */
	public Statement2 getSourceQuery() {
		return sourceQuery;
	}

	public Expression getFromDate() {
		return fromDate;
	}

	public Expression getToDate() {
		return toDate;
	}

	/**
	 * Whether the differences found are repaired.
	 */
	public boolean isCheckEnabled() {
		return repair;
	}

	public boolean isSkipMissingInCache() {
		return skipMissingInCache;
	}

	public boolean isSkipMissingInSource() {
		return skipMissingInSource;
	}

	@Override
	public void accept(Visitor visitor) throws Exception {
		visitor.setContext(this);
		if (sourceQuery != null) {
			sourceQuery.getQuery().accept(visitor);
		}
	}

	@Override
	public Object clone() {
		CheckRequest r = new CheckRequest(context);
		r.copyFrom(this);
		r.source = source;
		r.sourceQuery = sourceQuery == null ? null : (Statement2) sourceQuery.clone();
		r.fromDate = fromDate;
		r.toDate = toDate;
		r.repair = repair;
		r.skipMissingInCache = skipMissingInCache;
		r.skipMissingInSource = skipMissingInSource;
		return r;
	}
}
