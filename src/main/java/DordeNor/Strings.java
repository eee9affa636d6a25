package DordeNor;

/**
 * Parse helpers for statements that read their own parts from a token stream.
 * A null dialect stands for the default one.
 */
public final class Strings {

	private Strings() {
	}

	public static boolean hasText(String s) {
		return s != null && s.trim().length() > 0;
	}

	private static ApiContext dialect(ApiContext context) {
		return context == null ? ApiContext.getDefault() : context;
	}

	public static Expression parseExpression(ApiSession session, ApiContext context) throws Exception {
		return dialect(context).parseExpression(session);
	}

	/**
	 * Parses an expression in the dialect of the given statement.
	 */
	public static Expression parseExpression(ApiSession session, TableSource owner) throws Exception {
		return dialect(owner == null ? null : owner.getContext()).parseExpression(session);
	}

	public static AbstractRowSource parseCondition(ApiSession session, ApiContext context) throws Exception {
		return dialect(context).parseCondition(session);
	}

	/**
	 * Parses a query: SELECT ..., UNION, ORDER BY, LIMIT.
	 */
	public static SelectClause parseSelect(ApiSession session, ApiContext context) throws Exception {
		return dialect(context).parseQuery(session);
	}

	public static CloneableList<SqlSource> parseSources(ApiSession session, ApiContext context) throws Exception {
		return dialect(context).parseSources(session);
	}

	public static CloneableList<FromEntry> parseOrderBy(ApiSession session, ApiContext context) throws Exception {
		return dialect(context).parseOrderBy(session);
	}

	public static void parseColumns(ApiSession session, CloneableList<ColumnDef> columns, ApiContext context) throws Exception {
		dialect(context).parseColumns(session, columns);
	}

	public static String parseColumnName(ApiSession session) throws Exception {
		return ApiContext.getDefault().parseColumnName(session);
	}

	/**
	 * Parses catalog.schema.name.
	 * @return the three parts, missing ones null
	 */
	public static String[] parseQualifiedName(ApiSession session, ApiContext context) throws Exception {
		return dialect(context).parseQualifiedName(session);
	}

	/**
	 * Parses a table name and its alias: [catalog.][schema.]name [[AS] alias].
	 */
	public static SqlSource parseTableName(ApiSession session, ApiContext context) throws Exception {
		String[] parts = parseQualifiedName(session, context);
		String alias = null;
		if (session.accept("AS")) {
			alias = parseColumnName(session);
		} else {
			Token t = session.current();
			if (t.isWord() && !t.text.startsWith("@") && (t.quoted || !isKeyword(t.text))) {
				alias = session.next().text;
			}
		}
		return new SqlSource(parts[0], parts[1], parts[2], alias);
	}

	private static boolean isKeyword(String word) {
		switch (word.toUpperCase()) {
		case "SET": case "VALUES": case "WHERE": case "SELECT": case "FROM": case "ORDER": case "LIMIT":
		case "WITH": case "AS": case "ON": case "DEFAULT":
			return true;
		default:
			return false;
		}
	}

	/**
	 * Splits a whole text that is a qualified name, such as a procedure name, into its parts.
	 * @return catalog, schema and name, missing ones null
	 */
	public static String[] splitQualifiedName(ApiSession session) throws Exception {
		String[] parts = parseQualifiedName(session, null);
		if (!session.atEnd()) {
			throw session.error(Messages.format("Unexpected text after the name."));
		}
		return parts;
	}

	/**
	 * Whether the expression is a parameter, @name or ?.
	 */
	public static boolean isParameter(Expression e) {
		return e instanceof ExpressionWrapper && ((ExpressionWrapper) e).hasName();
	}

	/**
	 * Whether the expression reads a MySQL system variable, @@name.
	 */
	public static boolean isSystemVariable(Expression e) {
		return e instanceof FunctionCall2 && "MYSQL_SYSTEM_VARIABLE".equalsIgnoreCase(((FunctionCall2) e).getName());
	}

	/**
	 * Adds the joins of a source and of the sources it is joined with, in order.
	 */
	public static void collectJoinTerms(CloneableList<JoinTerm> terms, SqlSource source) {
		for (SqlSource s = source; s != null && s.getJoin() != null; s = s.getJoin().getSource()) {
			terms.add(s.getJoin());
		}
	}
}
