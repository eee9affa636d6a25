package DordeNor;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The SQL dialect of the engine: parses statements and expressions from a token stream.
 * A dialect adds its own statements with {@link #parseStatement} and its own values with
 * {@link #parseSpecialValue}.
 */
public class ApiContext {

	/** Words that end an expression or a select item, so that they are never taken as names or aliases. */
	private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList(
		"SELECT", "FROM", "WHERE", "GROUP", "ORDER", "BY", "HAVING", "LIMIT", "OFFSET", "UNION", "ALL",
		"INTERSECT", "EXCEPT", "JOIN", "INNER", "LEFT", "RIGHT", "FULL", "OUTER", "CROSS", "NATURAL", "ON",
		"USING", "AS", "AND", "OR", "NOT", "IN", "IS", "LIKE", "BETWEEN", "EXISTS", "CASE", "WHEN", "THEN",
		"ELSE", "END", "INTO", "VALUES", "SET", "DISTINCT", "TOP", "ASC", "DESC", "FETCH", "ESCAPE", "WITH",
		"NULLS", "ROWS", "ROW", "FOR", "ANY", "SOME"));

	private static final ApiContext DEFAULT = new ApiContext();

	public static ApiContext getDefault() {
		return DEFAULT;
	}

	/**
	 * The name of the SQL writer that writes this dialect.
	 */
	public String getWriterName() {
		return CryptoProviderFactory.SQLITE_NAME;
	}

	/**
	 * Parses a statement of the dialect that the engine's grammar does not know.
	 * @return the statement, or null when the tokens do not start one
	 */
	public TableSource parseStatement(ApiSession session) throws Exception {
		return null;
	}

	/**
	 * Parses a value that only the dialect knows.
	 * @return the value, or null (with the stream where it was) when the tokens do not start one
	 */
	public Expression parseSpecialValue(ApiSession session) throws Exception {
		return null;
	}

	/**
	 * The SQL text of a statement in this dialect.
	 */
	public String toSql(TableSource statement) throws Exception {
		return CryptoProviderFactory.forDialect(this).toSql(statement);
	}

	/**
	 * Parses one statement starting at the current token.
	 */
	public TableSource parse(ApiSession session) throws Exception {
		int start = session.mark();
		TableSource st = parseStatement(session);
		if (st != null) {
			if (session.mark() == start) {
				session.advance();
			}
			return st;
		}
		Token t = session.current();
		if (t.equals("SELECT") || t.type == TokenType.Open) {
			return parseQuery(session);
		} else if (t.equals("INSERT")) {
			return new InsertStatement(session, this);
		} else if (t.equals("UPSERT")) {
			return new UpsertStatement(session, this);
		} else if (t.equals("UPDATE")) {
			return new UpdateStatement(session, this);
		} else if (t.equals("DELETE")) {
			return new DeleteStatement(session, this);
		} else if (t.equals("EXEC") || t.equals("EXECUTE") || t.equals("CALL")) {
			return new ExecStatement(session, this);
		} else if (t.equals("CREATE")) {
			return new CreateTableStatement(session, this);
		} else if (t.equals("DROP")) {
			return new DropTableStatement(session, this);
		} else if (t.equals("ALTER")) {
			return new AlterTableStatement(session, this);
		} else if (t.equals("CACHE")) {
			return new CacheStatement(session, this);
		} else if (t.equals("CHECKCACHE")) {
			return new CheckRequest(session, this);
		}
		throw session.error(Messages.format("Unexpected {0} at the start of a statement.",
			t.isEnd() ? "end of statement" : "'" + t.value + "'"));
	}

	/**
	 * Parses a query: SELECT statements combined with UNION, INTERSECT or EXCEPT, then
	 * ORDER BY, LIMIT and OFFSET.
	 */
	public SelectClause parseQuery(ApiSession session) throws Exception {
		SelectClause query = parseQueryTerm(session);
		while (true) {
			String op;
			if (session.accept("UNION")) {
				op = session.accept("ALL") ? "UNION ALL" : "UNION";
				session.accept("DISTINCT");
			} else if (session.accept("INTERSECT")) {
				op = "INTERSECT";
			} else if (session.accept("EXCEPT")) {
				op = "EXCEPT";
			} else {
				break;
			}
			query = new CompositeNode(query, op, parseQueryTerm(session), this);
		}
		if (session.current().equals("ORDER")) {
			query.setOrderBy(parseOrderBy(session));
		}
		parseLimit(session, query);
		return query;
	}

	private SelectClause parseQueryTerm(ApiSession session) throws Exception {
		if (session.accept("(")) {
			SelectClause q = parseQuery(session);
			session.expect(")");
			return q;
		}
		return parseSelect(session);
	}

	private void parseLimit(ApiSession session, SelectClause query) throws Exception {
		if (session.accept("LIMIT")) {
			Expression first = parseAdditive(session);
			if (session.accept(",")) {
				query.setOffset(first);
				query.setLimit(parseAdditive(session));
			} else {
				query.setLimit(first);
			}
		}
		if (session.accept("OFFSET")) {
			query.setOffset(parseAdditive(session));
			if (!session.accept("ROWS")) {
				session.accept("ROW");
			}
		}
		if (session.accept("FETCH")) {
			if (!session.accept("FIRST")) {
				session.expect("NEXT");
			}
			query.setLimit(parseAdditive(session));
			if (!session.accept("ROWS")) {
				session.expect("ROW");
			}
			session.expect("ONLY");
		}
	}

	/**
	 * Parses SELECT ... [FROM ...] [WHERE ...] [GROUP BY ...] [HAVING ...].
	 */
	public Criteria parseSelect(ApiSession session) throws Exception {
		session.expect("SELECT");
		int distinct = Criteria.DISTINCT_NONE;
		if (session.accept("DISTINCT")) {
			distinct = Criteria.DISTINCT;
		} else if (session.accept("ALL")) {
			distinct = Criteria.DISTINCT_ALL;
		}
		int top = -1, ties = 0, percent = 0;
		if (session.accept("TOP")) {
			boolean paren = session.accept("(");
			Token n = session.next();
			if (n.type != TokenType.Number) {
				throw session.error(Messages.format("Expected a number after TOP."));
			}
			top = Integer.parseInt(n.text);
			if (paren) {
				session.expect(")");
			}
			if (session.accept("PERCENT")) {
				percent = 1;
			}
			if (session.accept("WITH")) {
				session.expect("TIES");
				ties = 1;
			}
		}
		CloneableList<Column> columns = new CloneableList<Column>();
		do {
			columns.add(parseSelectItem(session));
		} while (session.accept(","));
		CloneableList<SqlSource> sources = new CloneableList<SqlSource>();
		if (session.accept("FROM")) {
			sources = parseSources(session);
		}
		AbstractRowSource where = null;
		if (session.accept("WHERE")) {
			where = parseCondition(session);
		}
		CloneableList<Expression> groupBy = new CloneableList<Expression>();
		int groupOption = 0;
		if (session.accept("GROUP")) {
			session.expect("BY");
			do {
				groupBy.add(parseExpression(session));
			} while (session.accept(","));
			if (session.accept("WITH")) {
				if (session.accept("ROLLUP")) {
					groupOption = Criteria.GROUP_ROLLUP;
				} else {
					session.expect("CUBE");
					groupOption = Criteria.GROUP_CUBE;
				}
			}
		}
		AbstractRowSource having = null;
		if (session.accept("HAVING")) {
			having = parseCondition(session);
		}
		Criteria c = new Criteria(columns, having, where, null, groupBy, groupOption, null,
			distinct, top, ties, percent, false, this);
		c.setJoins(sources);
		return c;
	}

	/**
	 * Parses an item of a select list: *, table.*, or an expression with an optional alias.
	 */
	public Column parseSelectItem(ApiSession session) throws Exception {
		if (session.accept("*")) {
			return new WildcardColumn();
		}
		int pos = session.mark();
		Token t = session.current();
		if (t.isWord()) {
			CloneableList<String> parts = new CloneableList<String>();
			while (session.current().isWord() && session.peek().equals(".")) {
				parts.add(session.next().text);
				session.advance();
			}
			if (!parts.isEmpty() && session.accept("*")) {
				return new WildcardColumn(sourceOf(parts));
			}
			session.reset(pos);
		}
		Expression e = parseExpression(session);
		String alias = session.current().type == TokenType.Str ? session.next().text : parseAlias(session);
		Column col;
		if (e instanceof Column) {
			col = (Column) e;
		} else if (e instanceof BinaryExpr) {
			col = new ColumnExpression(alias, (BinaryExpr) e);
			return col;
		} else {
			return new ValueColumn(alias != null ? alias : e.toString(), e);
		}
		if (alias != null) {
			col.setAlias(alias);
		}
		return col;
	}

	/**
	 * Parses [AS] alias, when one follows.
	 */
	private String parseAlias(ApiSession session) throws Exception {
		if (session.accept("AS")) {
			Token t = session.next();
			if (!t.isWord() && t.type != TokenType.Str) {
				throw session.error(Messages.format("Expected an alias after AS."));
			}
			return t.text;
		}
		Token t = session.current();
		if (t.isWord() && (t.quoted || !RESERVED.contains(t.text.toUpperCase())) && !t.text.startsWith("@")) {
			session.advance();
			return t.text;
		}
		return null;
	}

	private static SqlSource sourceOf(CloneableList<String> parts) {
		int n = parts.size();
		return new SqlSource(n > 2 ? parts.get(n - 3) : null, n > 1 ? parts.get(n - 2) : null, parts.get(n - 1));
	}

	/**
	 * Parses the sources of a FROM clause: source [join ...] [, source [join ...] ...].
	 */
	public CloneableList<SqlSource> parseSources(ApiSession session) throws Exception {
		CloneableList<SqlSource> sources = new CloneableList<SqlSource>();
		do {
			sources.add(parseJoinedSource(session));
		} while (session.accept(","));
		return sources;
	}

	/**
	 * Parses a source and the joins that follow it: a JOIN b ON c JOIN d ON e becomes the
	 * chain a, b, d with each join's condition on the join before its source.
	 */
	private SqlSource parseJoinedSource(ApiSession session) throws Exception {
		SqlSource first = parseSource(session);
		JoinType type = parseJoinType(session);
		return type == null ? first : first.withJoin(parseJoin(session, type));
	}

	private JoinTerm parseJoin(ApiSession session, JoinType type) throws Exception {
		SqlSource right = parseSource(session);
		AbstractRowSource on = null;
		CloneableList<String> using = null;
		if (session.accept("ON")) {
			on = parseCondition(session);
		} else if (session.accept("USING")) {
			session.expect("(");
			using = new CloneableList<String>();
			do {
				using.add(parseColumnName(session));
			} while (session.accept(","));
			session.expect(")");
		} else if (type != JoinType.CROSS && type != JoinType.NATURAL) {
			throw session.error(Messages.format("Expected ON after the joined table {0}.", right.getAlias()));
		}
		JoinType next = parseJoinType(session);
		if (next != null) {
			right = right.withJoin(parseJoin(session, next));
		}
		return new JoinTerm(type, right, on, using, null);
	}

	/**
	 * Parses the words of a join, up to JOIN.
	 * @return the type of join, or null when no join follows
	 */
	private JoinType parseJoinType(ApiSession session) throws Exception {
		if (session.accept("JOIN")) {
			return JoinType.INNER;
		}
		JoinType type;
		if (session.accept("INNER")) {
			type = JoinType.INNER;
		} else if (session.accept("LEFT")) {
			session.accept("OUTER");
			type = JoinType.LEFT;
		} else if (session.accept("RIGHT")) {
			session.accept("OUTER");
			type = JoinType.RIGHT;
		} else if (session.accept("FULL")) {
			session.accept("OUTER");
			type = JoinType.FULL;
		} else if (session.accept("CROSS")) {
			type = JoinType.CROSS;
		} else if (session.accept("NATURAL")) {
			type = JoinType.NATURAL;
		} else {
			return null;
		}
		session.expect("JOIN");
		return type;
	}

	/**
	 * Parses one source: a table, a subquery or a parenthesized join, with its alias.
	 */
	public SqlSource parseSource(ApiSession session) throws Exception {
		if (session.accept("(")) {
			if (session.current().equals("SELECT") || session.current().type == TokenType.Open) {
				int pos = session.mark();
				boolean query = isQuery(session);
				session.reset(pos);
				if (query) {
					SelectClause q = parseQuery(session);
					session.expect(")");
					String alias = parseAlias(session);
					return new SqlSource(q, alias);
				}
			}
			SqlSource nested = parseJoinedSource(session);
			session.expect(")");
			return new SqlSource(parseAlias(session), nested);
		}
		String[] parts = parseQualifiedName(session);
		if (session.current().type == TokenType.Open) {
			CloneableList<Expression> args = parseArguments(session);
			FunctionCall2 f = new FunctionCall2(parts[2], args);
			String alias = parseAlias(session);
			return new SqlSource(parts[0], parts[1], null, alias, null, null, null, f, null);
		}
		String alias = parseAlias(session);
		String hints = null;
		if (session.current().equals("WITH") && session.peek().type == TokenType.Open) {
			session.advance();
			session.advance();
			StringBuilder sb = new StringBuilder();
			while (!session.current().equals(")") && !session.atEnd()) {
				sb.append(session.next().value);
			}
			session.expect(")");
			hints = sb.toString();
		}
		return new SqlSource(parts[0], parts[1], parts[2], alias, null, null, null, null, hints);
	}

	/**
	 * Whether the parenthesis just passed opens a query rather than a join.
	 */
	private boolean isQuery(ApiSession session) {
		while (session.current().type == TokenType.Open) {
			session.advance();
		}
		return session.current().equals("SELECT");
	}

	/**
	 * Parses a name of up to three parts, catalog.schema.name.
	 * @return the three parts, missing ones null
	 */
	public String[] parseQualifiedName(ApiSession session) throws Exception {
		CloneableList<String> parts = new CloneableList<String>();
		do {
			Token t = session.current();
			if (t.equals(".")) {
				parts.add(null);
				continue;
			}
			if ((!t.isWord() && t.type != TokenType.Str) || (t.isKeyword() && RESERVED.contains(t.text.toUpperCase()))) {
				throw session.error(Messages.format("Expected a name but found {0}.",
					t.isEnd() ? "the end of the statement" : "'" + t.value + "'"));
			}
			session.advance();
			parts.add(t.text);
		} while (session.accept("."));
		if (parts.size() > 3) {
			throw session.error(Messages.format("The name {0} has too many parts.", String.join(".", parts)));
		}
		String[] r = new String[3];
		for (int i = 0; i < parts.size(); i++) {
			r[3 - parts.size() + i] = parts.get(i);
		}
		return r;
	}

	/**
	 * Parses ORDER BY key [ASC | DESC] [NULLS FIRST | LAST], ...
	 */
	public CloneableList<FromEntry> parseOrderBy(ApiSession session) throws Exception {
		session.expect("ORDER");
		session.expect("BY");
		CloneableList<FromEntry> keys = new CloneableList<FromEntry>();
		do {
			Expression e = parseExpression(session);
			SortDirection dir = SortDirection.Asc;
			if (session.accept("DESC")) {
				dir = SortDirection.Desc;
			} else {
				session.accept("ASC");
			}
			boolean nullOrder = false, nullsFirst = false;
			if (session.accept("NULLS")) {
				nullOrder = true;
				if (session.accept("FIRST")) {
					nullsFirst = true;
				} else {
					session.expect("LAST");
				}
			}
			keys.add(new FromEntry(e, dir, nullOrder, nullsFirst));
		} while (session.accept(","));
		return keys;
	}

	/**
	 * Parses an expression that must be a condition.
	 */
	public AbstractRowSource parseCondition(ApiSession session) throws Exception {
		int pos = session.mark();
		Expression e = parseExpression(session);
		if (!(e instanceof AbstractRowSource)) {
			session.reset(pos);
			throw session.error(Messages.format("Expected a condition."));
		}
		return (AbstractRowSource) e;
	}

	/**
	 * Parses an expression, conditions with AND, OR and NOT included.
	 */
	public Expression parseExpression(ApiSession session) throws Exception {
		Expression left = parseAnd(session);
		while (session.accept("OR")) {
			left = new BinaryFilter(left, LogicalOperator.Or, parseAnd(session));
		}
		return left;
	}

	private Expression parseAnd(ApiSession session) throws Exception {
		Expression left = parseNot(session);
		while (session.accept("AND")) {
			left = new BinaryFilter(left, LogicalOperator.And, parseNot(session));
		}
		return left;
	}

	private Expression parseNot(ApiSession session) throws Exception {
		if (session.accept("NOT")) {
			return new WrapperFilter(parseNot(session));
		}
		return parsePredicate(session);
	}

	private Expression parsePredicate(ApiSession session) throws Exception {
		if (session.accept("EXISTS")) {
			session.expect("(");
			SelectClause q = parseQuery(session);
			session.expect(")");
			return new ExistsCondition(q);
		}
		Expression left = parseAdditive(session);
		Token t = session.current();
		if (t.type == TokenType.Symbol) {
			Operator op = Operator.fromSymbol(t.text);
			if (op != null && op.isComparison()) {
				session.advance();
				Token q = session.current();
				if ((q.equals("ANY") || q.equals("ALL") || q.equals("SOME")) && session.peek().type == TokenType.Open) {
					session.advance();
					session.advance();
					SelectClause sub = parseQuery(session);
					session.expect(")");
					return new LikeCondition(left, sub, op, q.text.toUpperCase());
				}
				return new ColumnFilter(left, op, parseAdditive(session));
			}
		}
		boolean not = false;
		int pos = session.mark();
		if (session.accept("NOT")) {
			not = true;
		}
		if (session.accept("LIKE")) {
			Expression pattern = parseAdditive(session);
			Expression escape = null;
			if (session.accept("ESCAPE")) {
				escape = parseAdditive(session);
			}
			return new ColumnFilter(left, Operator.LIKE, not, pattern, escape);
		}
		if (session.accept("IN")) {
			session.expect("(");
			if (session.current().equals("SELECT")) {
				SelectClause sub = parseQuery(session);
				session.expect(")");
				return new LikeCondition(left, sub, Operator.IN, null, not);
			}
			CloneableList<Expression> items = new CloneableList<Expression>();
			do {
				items.add(parseExpression(session));
			} while (session.accept(","));
			session.expect(")");
			return new ColumnFilter(left, Operator.IN, not, new ExprArray(items.toArray(new Expression[0])));
		}
		if (session.accept("BETWEEN")) {
			Expression lower = parseAdditive(session);
			session.expect("AND");
			Expression upper = parseAdditive(session);
			return new ColumnFilter(left, Operator.BETWEEN, not, lower, upper);
		}
		if (not) {
			session.reset(pos);
			return left;
		}
		if (session.accept("IS")) {
			boolean isNot = session.accept("NOT");
			session.expect("NULL");
			return new ColumnFilter(left, isNot ? Operator.IS_NOT : Operator.IS, new ExpressionWrapper(SqlConstants.nullValue()));
		}
		return left;
	}

	/**
	 * Parses + - and || operations.
	 */
	public Expression parseAdditive(ApiSession session) throws Exception {
		Expression left = parseMultiplicative(session);
		while (true) {
			Operator op;
			if (session.accept("+")) {
				op = Operator.PLUS;
			} else if (session.accept("-")) {
				op = Operator.MINUS;
			} else if (session.accept("||")) {
				op = Operator.CONCAT;
			} else {
				return left;
			}
			left = new BinaryExpr(op, left, parseMultiplicative(session));
		}
	}

	private Expression parseMultiplicative(ApiSession session) throws Exception {
		Expression left = parseUnary(session);
		while (true) {
			Operator op;
			if (session.accept("*")) {
				op = Operator.MULTIPLY;
			} else if (session.accept("/")) {
				op = Operator.DIVIDE;
			} else if (session.accept("%")) {
				op = Operator.MODULO;
			} else {
				return left;
			}
			left = new BinaryExpr(op, left, parseUnary(session));
		}
	}

	private Expression parseUnary(ApiSession session) throws Exception {
		if (session.accept("-")) {
			Token t = session.current();
			if (t.type == TokenType.Number) {
				session.advance();
				return new ExpressionWrapper(DataType.NUMBER, "-" + t.text);
			}
			return new BinaryExpr(Operator.MINUS, new ExpressionWrapper(DataType.NUMBER, "0"), parseUnary(session));
		}
		if (session.accept("+")) {
			return parseUnary(session);
		}
		return parsePrimary(session);
	}

	/**
	 * Parses a value: a constant, a parameter, a column, a function, CASE, CAST, a subquery
	 * or a parenthesized expression.
	 */
	private Expression parsePrimary(ApiSession session) throws Exception {
		int pos = session.mark();
		Expression special = parseSpecialValue(session);
		if (special != null) {
			return special;
		}
		session.reset(pos);
		Token t = session.current();
		switch (t.type) {
		case Str:
			session.advance();
			return new ExpressionWrapper(DataType.STRING, t.text);
		case Number:
			session.advance();
			return new ExpressionWrapper(DataType.NUMBER, t.text);
		case Open:
			session.advance();
			if (session.current().equals("SELECT")) {
				SelectClause q = parseQuery(session);
				session.expect(")");
				return new ColumnExpr(q);
			}
			Expression inner = parseExpression(session);
			session.expect(")");
			return inner;
		case Symbol:
			if (t.equals("?")) {
				session.advance();
				return session.addParameter(new ExpressionWrapper("?"));
			}
			break;
		case Identifier:
			if (!t.quoted) {
				if (t.text.startsWith("@")) {
					session.advance();
					return session.addParameter(new ExpressionWrapper(t.text));
				}
				String word = t.text.toUpperCase();
				if (word.equals("NULL")) {
					session.advance();
					return new ExpressionWrapper(SqlConstants.nullValue());
				}
				if (word.equals("TRUE") || word.equals("FALSE")) {
					session.advance();
					return new ExpressionWrapper(DataType.BOOLEAN, word.toLowerCase());
				}
				if (word.equals("CASE")) {
					return parseCase(session);
				}
				if (word.equals("CAST") && session.peek().type == TokenType.Open) {
					return parseCast(session);
				}
				if (RESERVED.contains(word) && !((word.equals("LEFT") || word.equals("RIGHT"))
					&& session.peek().type == TokenType.Open)) {
					break;
				}
			}
			return parseNameOrFunction(session);
		default:
			break;
		}
		throw session.error(Messages.format("Unexpected {0} in an expression.",
			t.isEnd() ? "end of statement" : "'" + t.value + "'"));
	}

	private Expression parseNameOrFunction(ApiSession session) throws Exception {
		CloneableList<String> parts = new CloneableList<String>();
		parts.add(session.next().text);
		while (session.current().equals(".") && session.peek().isWord()) {
			session.advance();
			parts.add(session.next().text);
		}
		if (session.current().type == TokenType.Open) {
			CloneableList<Expression> args = parseArguments(session);
			String name = parts.remove(parts.size() - 1);
			return new FunctionCall2(name, null, args, parts.isEmpty() ? null : String.join(".", parts));
		}
		String column = parts.remove(parts.size() - 1);
		if (parts.isEmpty()) {
			return new NamedColumn(column);
		}
		if (parts.size() > 3) {
			throw session.error(Messages.format("The column name {0}.{1} has too many parts.", String.join(".", parts), column));
		}
		return new NamedColumn(sourceOf(parts), column);
	}

	/**
	 * Parses the arguments of a function: ( [DISTINCT] expression, ... ) or (*).
	 */
	public CloneableList<Expression> parseArguments(ApiSession session) throws Exception {
		session.expect("(");
		CloneableList<Expression> args = new CloneableList<Expression>();
		if (session.accept(")")) {
			return args;
		}
		if (session.accept("*")) {
			args.add(new WildcardColumn());
			session.expect(")");
			return args;
		}
		if (session.accept("DISTINCT")) {
			CloneableList<Expression> inner = new CloneableList<Expression>();
			do {
				inner.add(parseExpression(session));
			} while (session.accept(","));
			args.add(new FunctionCall2("DISTINCT", inner));
		} else {
			do {
				args.add(parseExpression(session));
			} while (session.accept(","));
		}
		session.expect(")");
		return args;
	}

	/**
	 * CASE [base] WHEN w THEN t ... [ELSE e] END: the function CASE(base, w, t, ..., e).
	 */
	private Expression parseCase(ApiSession session) throws Exception {
		session.expect("CASE");
		CloneableList<Expression> args = new CloneableList<Expression>();
		args.add(session.current().equals("WHEN") ? null : parseExpression(session));
		if (!session.current().equals("WHEN")) {
			throw session.error(Messages.format("Expected WHEN in CASE."));
		}
		while (session.accept("WHEN")) {
			args.add(parseExpression(session));
			session.expect("THEN");
			args.add(parseExpression(session));
		}
		if (session.accept("ELSE")) {
			args.add(parseExpression(session));
		}
		session.expect("END");
		return new FunctionCall2("CASE", args);
	}

	/**
	 * CAST(value AS type): the function CAST(value, 'type').
	 */
	private Expression parseCast(ApiSession session) throws Exception {
		session.advance();
		session.expect("(");
		CloneableList<Expression> args = new CloneableList<Expression>();
		args.add(parseExpression(session));
		session.expect("AS");
		StringBuilder type = new StringBuilder(session.nextPair().text);
		while (session.current().isWord() && !session.current().quoted) {
			type.append(' ').append(session.next().text);
		}
		if (session.accept("(")) {
			type.append('(');
			do {
				type.append(session.nextPair().text);
				if (session.current().equals(",")) {
					type.append(',');
				}
			} while (session.accept(","));
			session.expect(")");
			type.append(')');
		}
		session.expect(")");
		args.add(new ExpressionWrapper(DataType.STRING, type.toString()));
		return new FunctionCall2("CAST", args);
	}

	/**
	 * Parses a column name, which may be quoted.
	 */
	public String parseColumnName(ApiSession session) throws Exception {
		Token t = session.current();
		if (!t.isWord()) {
			throw session.error(Messages.format("Expected a column name but found {0}.",
				t.isEnd() ? "the end of the statement" : "'" + t.value + "'"));
		}
		session.advance();
		return t.text;
	}

	/**
	 * Parses the column definitions of CREATE TABLE: ( name type [constraints], ... [, PRIMARY KEY (names)] ).
	 */
	public void parseColumns(ApiSession session, CloneableList<ColumnDef> columns) throws Exception {
		session.expect("(");
		do {
			if (session.accept("PRIMARY")) {
				session.expect("KEY");
				session.expect("(");
				do {
					String key = parseColumnName(session);
					for (ColumnDef c : columns) {
						if (c.name.equalsIgnoreCase(key)) {
							c.isKey = true;
						}
					}
				} while (session.accept(","));
				session.expect(")");
				continue;
			}
			columns.add(parseColumnDef(session));
		} while (session.accept(","));
		session.expect(")");
	}

	/**
	 * Parses a column definition: name type[(size[, scale])] [NOT NULL | NULL] [PRIMARY KEY]
	 * [DEFAULT value] [AUTO_INCREMENT | IDENTITY].
	 */
	public ColumnDef parseColumnDef(ApiSession session) throws Exception {
		ColumnDef def = new ColumnDef();
		def.name = parseColumnName(session);
		def.dataType = session.nextPair().text;
		if (session.accept("(")) {
			def.size = session.nextPair().text;
			if (session.accept(",")) {
				def.scale = session.nextPair().text;
			}
			session.expect(")");
		}
		while (true) {
			if (session.accept("NOT")) {
				session.expect("NULL");
				def.nullable = false;
			} else if (session.accept("NULL")) {
				def.nullable = true;
			} else if (session.accept("PRIMARY")) {
				session.expect("KEY");
				def.isKey = true;
			} else if (session.accept("DEFAULT")) {
				def.defaultValue = parseUnary(session).toString();
			} else if (session.accept("AUTO_INCREMENT") || session.accept("AUTOINCREMENT") || session.accept("IDENTITY")) {
				def.autoIncrement = true;
				if (session.current().type == TokenType.Open) {
					parseArguments(session);
				}
			} else {
				break;
			}
		}
		return def;
	}
}
