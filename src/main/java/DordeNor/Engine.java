package DordeNor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Writes statement trees as SQL text for the generator that owns it. The parts of a
 * statement are written through the generator's methods, so a dialect can change any part.
 */
public class Engine {

	/** The generators of the dialects, by upper-case name. */
	public static final Map<String, CryptoProviderFactory> REGISTRY = new HashMap<String, CryptoProviderFactory>();

	private static final Pattern PLAIN_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

	private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList(
		"SELECT", "FROM", "WHERE", "GROUP", "ORDER", "BY", "HAVING", "LIMIT", "OFFSET", "UNION", "ALL",
		"INTERSECT", "EXCEPT", "JOIN", "INNER", "LEFT", "RIGHT", "FULL", "OUTER", "CROSS", "NATURAL", "ON",
		"USING", "AS", "AND", "OR", "NOT", "IN", "IS", "LIKE", "BETWEEN", "EXISTS", "CASE", "WHEN", "THEN",
		"ELSE", "END", "INTO", "VALUES", "SET", "DISTINCT", "TOP", "ASC", "DESC", "FETCH", "ESCAPE", "WITH",
		"NULL", "TRUE", "FALSE", "TABLE", "CREATE", "DROP", "ALTER", "INSERT", "UPDATE", "DELETE", "KEY",
		"PRIMARY", "DEFAULT", "INDEX", "CHECK", "COLUMN", "REFERENCES", "ORDER", "USER", "DATABASE"));

	static {
		ApiContext context = ApiContext.getDefault();
		REGISTRY.put(CryptoProviderFactory.SQLITE_NAME.toUpperCase(), new CryptoProviderImpl(context, CryptoProviderFactory.SQLITE_NAME));
		REGISTRY.put(CryptoProviderFactory.MYSQL_NAME.toUpperCase(), new CryptoProviderImpl(context, CryptoProviderFactory.MYSQL_NAME));
		REGISTRY.put(CryptoProviderFactory.ORACLE_NAME.toUpperCase(), new CryptoProviderImpl(context, CryptoProviderFactory.ORACLE_NAME));
	}

	private static final int OR = 1, AND = 2, NOT = 3, COMPARE = 4, ADD = 5, MULTIPLY = 6, PRIMARY = 7;

	private final CryptoProviderFactory factory;
	private final StringBuilder out = new StringBuilder();
	private ParameterSink parameters;
	private boolean closing;
	private boolean writeLimit = true;

	public Engine(CryptoProviderFactory factory) {
		this.factory = factory;
	}

	private String dialect() {
		return factory.getProviderName();
	}

	private boolean isDialect(String name) {
		return name.equalsIgnoreCase(dialect());
	}

	/**
	 * A generator of the same dialect that writes into its own text.
	 */
	private CryptoProviderFactory part() {
		CryptoProviderFactory f = factory.clone();
		f.setMeta(parameters);
		f.setOptions(factory.getOptions());
		return f;
	}

	// ---- statements

	public void setTableSource(TableSource ts) throws Exception {
		if (ts instanceof CompositeNode) {
			factory.setUnion((CompositeNode) ts);
		} else if (ts instanceof SelectClause) {
			factory.setSelect((SelectClause) ts);
		} else if (ts instanceof InsertStatement) {
			factory.setInsert((InsertStatement) ts);
		} else if (ts instanceof BaseStatement) {
			factory.setStatement((BaseStatement) ts);
		} else if (ts instanceof UpdateStatement) {
			factory.setUpdate((UpdateStatement) ts);
		} else if (ts instanceof DeleteStatement) {
			factory.setDelete((DeleteStatement) ts);
		} else if (ts instanceof ExecStatement) {
			factory.setExec((ExecStatement) ts);
		} else if (ts instanceof CreateTableStatement) {
			factory.setCreate((CreateTableStatement) ts);
		} else if (ts instanceof DropTableStatement) {
			DropTableStatement d = (DropTableStatement) ts;
			out.append("DROP TABLE ");
			if (d.isIfExists()) {
				out.append("IF EXISTS ");
			}
			out.append(tableName(d.getTable()));
		} else if (ts instanceof CacheStatement) {
			CacheStatement c = (CacheStatement) ts;
			out.append("CACHE ");
			if (c.getCacheTable() != null) {
				out.append(tableName(c.getCacheTable())).append(' ');
			}
			if (!c.getOptions().isEmpty()) {
				out.append("WITH ").append(String.join(", ", c.getOptions())).append(' ');
			}
			out.append(buildTable(c.getQuery()));
		} else if (ts instanceof AlterTableStatement) {
			AlterTableStatement a = (AlterTableStatement) ts;
			out.append("ALTER TABLE ").append(tableName(a.getTable()));
			boolean first = true;
			for (ConstraintAction action : a.getActions()) {
				out.append(first ? " " : ", ");
				first = false;
				factory.setConstraint(action);
			}
		} else {
			throw new ConfigException("SqlWriter", Messages.format("The statement {0} cannot be written as SQL.",
				ts == null ? "null" : ts.getClass().getSimpleName()));
		}
	}

	/**
	 * Writes one more statement after those written.
	 */
	public void addTableSource(TableSource ts) throws Exception {
		if (out.length() > 0) {
			out.append("; ");
		}
		setTableSource(ts);
	}

	public void setSelect(SelectClause q) throws Exception {
		if (q instanceof CompositeNode) {
			factory.setUnion((CompositeNode) q);
			return;
		}
		if (!(q instanceof Criteria)) {
			throw new ConfigException("SqlWriter", Messages.format("The query {0} cannot be written as SQL.", q.getClass().getSimpleName()));
		}
		Criteria c = (Criteria) q;
		out.append("SELECT ");
		if (c.getDistinctOption() == Criteria.DISTINCT) {
			out.append("DISTINCT ");
		} else if (c.getDistinctOption() == Criteria.DISTINCT_ALL) {
			out.append("ALL ");
		}
		if (c.getTop() >= 0 && writesTop()) {
			out.append("TOP ").append(c.getTop()).append(' ');
			if (c.getStart() == 1) {
				out.append("PERCENT ");
			}
			if (c.getTiedTop() == 1) {
				out.append("WITH TIES ");
			}
		}
		factory.setColumns(c.getColumns());
		if (c.getJoins() != null && !c.getJoins().isEmpty()) {
			factory.setSources(c.getJoins());
		}
		if (c.getFilter() != null) {
			factory.setRowSource(c.getFilter());
		}
		if (c.getGroupBy() != null && !c.getGroupBy().isEmpty()) {
			factory.setGroupColumns((CloneableList) c.getGroupBy());
			if (c.getGroupByOption() == Criteria.GROUP_ROLLUP) {
				out.append(" WITH ROLLUP");
			} else if (c.getGroupByOption() == Criteria.GROUP_CUBE) {
				out.append(" WITH CUBE");
			}
		}
		factory.setConditions(null, c.getHaving());
		factory.setOrderBy(c);
		factory.setLimit(c);
	}

	/**
	 * Whether TOP n is written as TOP rather than as a row limit.
	 */
	private boolean writesTop() {
		return !isDialect(CryptoProviderFactory.SQLITE_NAME) && !isDialect(CryptoProviderFactory.MYSQL_NAME)
			&& !isDialect(CryptoProviderFactory.ORACLE_NAME);
	}

	public void setUnion(CompositeNode u) throws Exception {
		out.append(unionPart(u.getLeft())).append(' ').append(u.getOperator()).append(' ').append(unionPart(u.getRight()));
		factory.setOrderBy(u);
		factory.setLimit(u);
	}

	private String unionPart(SelectClause q) {
		String sql = buildTable(q);
		boolean own = !(q instanceof CompositeNode) && ((q.getOrderBy() != null && !q.getOrderBy().isEmpty())
			|| q.getLimit() != null || q.getOffset() != null);
		return own ? "(" + sql + ")" : sql;
	}

	public void setInsert(InsertStatement ins) throws Exception {
		setStatement(ins);
	}

	/**
	 * Writes INSERT, UPSERT and the other statements that add rows.
	 */
	public void setStatement(BaseStatement st) throws Exception {
		String command = st.getCommandName() == null ? "INSERT" : st.getCommandName();
		out.append(command).append(" INTO ").append(tableName(st.getTable()));
		CloneableList<Column> columns = st.getColumns();
		boolean named = !columns.isEmpty() && columns.get(0).getName() != null;
		if (named) {
			factory.setColumnList(columns);
		}
		if (st.getSubquery() != null) {
			out.append(' ').append(buildTable(st.getSubquery()));
		} else {
			CloneableList<Expression[]> rows = new CloneableList<Expression[]>();
			rows.addAll(st.getValueRows());
			if (rows.isEmpty()) {
				Expression[] row = new Expression[columns.size()];
				for (int i = 0; i < row.length; i++) {
					row[i] = columns.get(i).getInnerExpression();
				}
				rows.add(row);
			}
			factory.setConditionArrays(rows);
		}
	}

	public void setUpdate(UpdateStatement u) throws Exception {
		out.append("UPDATE ").append(sourceBase(u.getTable()));
		if (u.getSubquery() != null) {
			factory.setColumnList(u.getColumns());
			out.append(' ').append(buildTable(u.getSubquery()));
			return;
		}
		out.append(" SET ");
		boolean first = true;
		for (Column c : u.getColumns()) {
			if (!first) {
				out.append(", ");
			}
			first = false;
			out.append(name(c.getName())).append(" = ").append(expr(c.getInnerExpression(), 0));
		}
		if (u.getJoins() != null && !u.getJoins().isEmpty()) {
			factory.setSources(u.getJoins());
		}
		factory.setConditions(u.getFilter(), null);
		if (u.getOrdering() != null && !u.getOrdering().isEmpty()) {
			factory.setFromEntries(u.getOrdering());
		}
		if (u.getLimit() != null && writeLimit) {
			out.append(" LIMIT ").append(expr(u.getLimit(), PRIMARY));
		}
	}

	public void setDelete(DeleteStatement d) throws Exception {
		out.append("DELETE FROM ").append(sourceBase(d.getTable()));
		if (d.getSubquery() != null) {
			out.append(" WHERE EXISTS ").append(buildTable(d.getSubquery()));
			return;
		}
		factory.setConditions(d.getFilter(), null);
	}

	public void setExec(ExecStatement e) throws Exception {
		out.append("EXEC ").append(tableName(e.getTable()));
		boolean first = true;
		for (Column c : e.getColumns()) {
			out.append(first ? " " : ", ");
			first = false;
			if (c.getName() != null) {
				out.append('@').append(c.getName()).append(" = ");
			}
			out.append(expr(c.getInnerExpression(), 0));
		}
	}

	public void setCreate(CreateTableStatement ct) throws Exception {
		out.append("CREATE TABLE ");
		if (ct.isIfNotExists()) {
			out.append("IF NOT EXISTS ");
		}
		out.append(tableName(ct.getTable()));
		if (ct.getAsSelectSource() != null) {
			out.append(" AS ").append(buildTable(ct.getAsSelectSource()));
		} else {
			factory.setColumnDefs(ct.getColumns2());
		}
	}

	public void setConstraint(ConstraintAction action) throws Exception {
		switch (action.getActionType()) {
		case ADD_COLUMN:
			out.append(action.hasColumnKeyword() ? "ADD COLUMN " : "ADD ");
			if (action.isIfExists()) {
				out.append("IF NOT EXISTS ");
			}
			out.append(columnDefs(action.getColumns(), ", ADD "));
			break;
		case ALTER_COLUMN:
			out.append(isDialect(CryptoProviderFactory.MYSQL_NAME) ? "MODIFY COLUMN " : "ALTER COLUMN ");
			out.append(columnDefs(action.getColumns(), ", ALTER COLUMN "));
			break;
		case DROP_COLUMN:
			boolean first = true;
			for (ColumnDef d : action.getColumns()) {
				out.append(first ? "" : ", ").append(action.hasColumnKeyword() ? "DROP COLUMN " : "DROP ");
				first = false;
				if (action.isIfExists()) {
					out.append("IF EXISTS ");
				}
				out.append(name(d.name));
				if (action.isRestrict()) {
					out.append(" RESTRICT");
				}
			}
			break;
		case RENAME_COLUMN:
			RenameColumnAction r = (RenameColumnAction) action;
			out.append("RENAME COLUMN ").append(name(r.getOldName().getName())).append(" TO ").append(name(r.getNewName().getName()));
			break;
		case RENAME_TABLE:
			out.append("RENAME TO ").append(tableName(((RenameTableStatement) action).getTableName()));
			break;
		default:
			break;
		}
	}

	// ---- clauses

	public void setColumns(CloneableList<Column> columns) throws Exception {
		out.append(buildColumns(columns));
	}

	/**
	 * Writes the names of columns in parentheses: (a, b).
	 */
	public void setColumnList(CloneableList<Column> columns) throws Exception {
		out.append(" (");
		boolean first = true;
		for (Column c : columns) {
			if (!first) {
				out.append(", ");
			}
			first = false;
			out.append(name(c.getName()));
		}
		out.append(')');
	}

	public void setColumnDefs(CloneableList<ColumnDef> columns) throws Exception {
		int keys = 0;
		for (ColumnDef d : columns) {
			if (d.isKey) {
				keys++;
			}
		}
		out.append(" (").append(columnDefs(columns, ", ", keys == 1));
		if (keys > 1) {
			out.append(", PRIMARY KEY (");
			boolean first = true;
			for (ColumnDef d : columns) {
				if (d.isKey) {
					out.append(first ? "" : ", ").append(name(d.name));
					first = false;
				}
			}
			out.append(')');
		}
		out.append(')');
	}

	private String columnDefs(CloneableList<ColumnDef> columns, String separator) {
		return columnDefs(columns, separator, true);
	}

	private String columnDefs(CloneableList<ColumnDef> columns, String separator, boolean inlineKey) {
		StringBuilder sb = new StringBuilder();
		for (ColumnDef d : columns) {
			if (sb.length() > 0) {
				sb.append(separator);
			}
			sb.append(name(d.name));
			if (d.dataType != null) {
				sb.append(' ').append(d.dataType);
				if (d.size != null && d.size.length() > 0) {
					sb.append('(').append(d.size);
					if (d.scale != null && d.scale.length() > 0) {
						sb.append(", ").append(d.scale);
					}
					sb.append(')');
				}
			}
			if (!d.nullable) {
				sb.append(" NOT NULL");
			}
			if (d.defaultValue != null) {
				sb.append(" DEFAULT ").append(d.defaultValue);
			}
			if (d.isKey && inlineKey) {
				sb.append(" PRIMARY KEY");
			}
			if (d.autoIncrement) {
				sb.append(isDialect(CryptoProviderFactory.SQLITE_NAME) ? (d.isKey && inlineKey ? " AUTOINCREMENT" : "")
					: isDialect(CryptoProviderFactory.ORACLE_NAME) ? " GENERATED BY DEFAULT AS IDENTITY" : " AUTO_INCREMENT");
			}
		}
		return sb.toString();
	}

	/**
	 * Writes the rows of VALUES: VALUES (a, b), (c, d).
	 */
	public void setConditionArrays(CloneableList<Expression[]> rows) throws Exception {
		out.append(" VALUES ");
		boolean first = true;
		for (Expression[] row : rows) {
			if (!first) {
				out.append(", ");
			}
			first = false;
			CloneableList<Expression> list = new CloneableList<Expression>();
			list.addAll(Arrays.asList(row));
			out.append('(').append(buildConditions(list)).append(')');
		}
	}

	/**
	 * Writes expressions in parentheses: (a, b).
	 */
	public void addConditions(CloneableList<Expression> conditions) throws Exception {
		out.append(" (").append(buildConditions(conditions)).append(')');
	}

	/**
	 * Writes the FROM clause.
	 */
	public void setSources(CloneableList<SqlSource> sources) {
		out.append(" FROM ");
		boolean first = true;
		for (SqlSource s : sources) {
			out.append(first ? "" : ", ").append(buildSource(s));
			first = false;
		}
	}

	/**
	 * Writes sources separated by commas.
	 */
	public void setSourceList(CloneableList<SqlSource> sources) throws Exception {
		boolean first = true;
		for (SqlSource s : sources) {
			if (!first) {
				out.append(", ");
			}
			first = false;
			factory.setSource(s);
		}
	}

	/**
	 * Writes a source with the joins that follow it.
	 */
	public void setSource(SqlSource source) throws Exception {
		out.append(sourceBase(source));
		CloneableList<JoinTerm> terms = new CloneableList<JoinTerm>();
		Strings.collectJoinTerms(terms, source);
		if (!terms.isEmpty()) {
			factory.setJoinTerms(terms);
		}
	}

	public void setJoinTerms(CloneableList<JoinTerm> terms) throws Exception {
		for (JoinTerm t : terms) {
			factory.setJoin(t);
		}
	}

	/**
	 * Writes one join: its type, the source joined (without the joins after it) and its condition.
	 */
	public void setJoin(JoinTerm t) throws Exception {
		out.append(joinText(t));
	}

	private String joinText(JoinTerm t) {
		StringBuilder sb = new StringBuilder();
		sb.append(t.getType() == JoinType.COMMA ? ", " : " " + t.getType().getText() + " ");
		sb.append(sourceBase(t.getSource()));
		if (t.getCondition() != null) {
			sb.append(" ON ").append(buildRowSource(t.getCondition()));
		} else if (t.getUsing() != null && !t.getUsing().isEmpty()) {
			sb.append(" USING (");
			boolean first = true;
			for (String u : t.getUsing()) {
				sb.append(first ? "" : ", ").append(name(u));
				first = false;
			}
			sb.append(')');
		}
		return sb.toString();
	}

	public void setRowSource(AbstractRowSource source) throws Exception {
		out.append(" WHERE ").append(buildRowSource(source));
	}

	/**
	 * Adds a condition to the WHERE clause written.
	 */
	public void addRowSource(AbstractRowSource source) throws Exception {
		out.append(" AND ").append(expr(source, AND + 1));
	}

	/**
	 * Writes WHERE filter and HAVING having, those that are not null.
	 */
	public void setConditions(Expression filter, Expression having) throws Exception {
		if (filter instanceof AbstractRowSource) {
			factory.setRowSource((AbstractRowSource) filter);
		} else if (filter != null) {
			out.append(" WHERE ").append(expr(filter, 0));
		}
		if (having != null) {
			out.append(" HAVING ").append(expr(having, 0));
		}
	}

	public void setGroupColumns(CloneableList<Column> columns) throws Exception {
		out.append(" GROUP BY ").append(buildConditions((CloneableList) columns));
	}

	/**
	 * Writes the ORDER BY of a query.
	 */
	public void setOrderBy(SelectClause query) throws Exception {
		if (query.getOrderBy() != null && !query.getOrderBy().isEmpty()) {
			factory.setFromEntries(query.getOrderBy());
		}
	}

	public void setFromEntries(CloneableList<FromEntry> entries) throws Exception {
		out.append(" ORDER BY ").append(buildFromEntries(entries));
	}

	/**
	 * Writes the row limit and offset of a query (or its TOP n) as the dialect writes them.
	 */
	public void setLimit(SelectClause query) throws Exception {
		if (!writeLimit) {
			return;
		}
		String limit = query.getLimit() == null ? null : expr(query.getLimit(), PRIMARY);
		if (limit == null && query instanceof Criteria && ((Criteria) query).getTop() >= 0 && !writesTop()
			&& ((Criteria) query).getStart() == 0) {
			limit = String.valueOf(((Criteria) query).getTop());
		}
		String offset = query.getOffset() == null ? null : expr(query.getOffset(), PRIMARY);
		if (isDialect(CryptoProviderFactory.ORACLE_NAME) || writesTop()) {
			if (offset != null) {
				out.append(" OFFSET ").append(offset).append(" ROWS");
			}
			if (limit != null) {
				out.append(offset != null ? " FETCH NEXT " : " FETCH FIRST ").append(limit).append(" ROWS ONLY");
			}
			return;
		}
		if (limit == null && offset != null) {
			limit = isDialect(CryptoProviderFactory.MYSQL_NAME) ? "18446744073709551615" : "-1";
		}
		if (limit != null) {
			out.append(" LIMIT ").append(limit);
		}
		if (offset != null) {
			out.append(" OFFSET ").append(offset);
		}
	}

	/**
	 * @param hasClosing end the text with a semicolon
	 * @param hasLimit write the row limits of queries
	 */
	public void setFlags(boolean hasClosing, boolean hasLimit) {
		this.closing = hasClosing;
		this.writeLimit = hasLimit;
	}

	/**
	 * Writes an expression.
	 */
	public void writeExpression(Expression e) {
		out.append(expr(e, 0));
	}

	public void setFunction(FunctionCall2 function) throws Exception {
		out.append(expr(function, PRIMARY));
	}

	/**
	 * With a sink, constants are written as parameters passed to it.
	 */
	public void setMeta(ParameterSink sink) {
		this.parameters = sink;
	}

	public ParameterSink getMeta() {
		return parameters;
	}

	// ---- texts

	public String buildColumns(CloneableList<Column> columns) {
		StringBuilder sb = new StringBuilder();
		for (Column c : columns) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(selectItem(c));
		}
		return sb.toString();
	}

	private String selectItem(Column c) {
		if (c instanceof WildcardColumn) {
			return expr(c, PRIMARY);
		}
		String text;
		String alias = null;
		if (c instanceof ValueColumn) {
			text = expr(c.getInnerExpression(), 0);
			alias = c.getName();
			if (alias != null && alias.equals(text)) {
				alias = null;
			}
		} else if (c instanceof NamedColumn && c.getInnerExpression() != null) {
			text = expr(c.getInnerExpression(), 0);
			alias = c.getAlias();
		} else {
			text = expr(c, 0);
			alias = c.hasAlias() ? c.alias : null;
			if (c instanceof ColumnExpression && ((ColumnExpression) c).isNamed()) {
				alias = c.getName();
			}
		}
		return alias == null ? text : text + " AS " + name(alias);
	}

	public String buildRowSource(AbstractRowSource source) {
		return expr(source, 0);
	}

	public String buildCondition(Expression condition) {
		return expr(condition, 0);
	}

	public String buildConditions(CloneableList<Expression> conditions) {
		StringBuilder sb = new StringBuilder();
		for (Expression e : conditions) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(expr(e, 0));
		}
		return sb.toString();
	}

	public String buildSource(SqlSource source) {
		StringBuilder sb = new StringBuilder(sourceBase(source));
		for (SqlSource s = source; s.getJoin() != null; s = s.getJoin().getSource()) {
			sb.append(joinText(s.getJoin()));
		}
		return sb.toString();
	}

	public String buildLiteral(ExpressionWrapper literal) {
		return expr(literal, PRIMARY);
	}

	public String buildFromEntries(CloneableList<FromEntry> entries) {
		StringBuilder sb = new StringBuilder();
		for (FromEntry e : entries) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(expr(e.getExpression(), 0));
			if (e.getDirection() == SortDirection.Desc) {
				sb.append(" DESC");
			}
			if (e.getNullOrder()) {
				sb.append(e.getCollation() ? " NULLS FIRST" : " NULLS LAST");
			}
		}
		return sb.toString();
	}

	/**
	 * The SQL text of a statement.
	 */
	public String buildTable(TableSource table) {
		CryptoProviderFactory f = part();
		try {
			f.setTableSource(table);
			return f.describe();
		} catch (RuntimeException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new IllegalArgumentException(ex.getMessage(), ex);
		}
	}

	/**
	 * The text written.
	 */
	public String describe() {
		return closing ? out.toString() + ";" : out.toString();
	}

	// ---- names and expressions

	/**
	 * A name, quoted the way the dialect quotes names when it is not a plain word.
	 */
	String name(String n) {
		if (n == null) {
			return "";
		}
		if (PLAIN_NAME.matcher(n).matches() && !RESERVED.contains(n.toUpperCase())) {
			return n;
		}
		if (isDialect(CryptoProviderFactory.MYSQL_NAME)) {
			return SqlSource.quote(n, '`', '`');
		}
		if (isDialect(CryptoProviderFactory.ORACLE_NAME)) {
			return SqlSource.quote(n, '"', '"');
		}
		return SqlSource.quote(n, '[', ']');
	}

	String tableName(SqlSource s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		if (s.getCatalog() != null) {
			sb.append(name(s.getCatalog())).append('.');
		}
		if (s.getSchema() != null) {
			sb.append(name(s.getSchema())).append('.');
		} else if (s.getCatalog() != null) {
			sb.append('.');
		}
		return sb.append(name(s.getName())).toString();
	}

	/**
	 * A source without the joins that follow it.
	 */
	private String sourceBase(SqlSource s) {
		StringBuilder sb = new StringBuilder();
		if (s.isSubQuery()) {
			sb.append('(').append(buildTable(s.getSubQuery())).append(')');
		} else if (s.isNested()) {
			sb.append('(').append(buildSource(s.getNested())).append(')');
		} else if (s.isTableFunction()) {
			if (s.getSchema() != null) {
				sb.append(name(s.getSchema())).append('.');
			}
			sb.append(expr(s.getTableFunction(), PRIMARY));
		} else {
			sb.append(tableName(s));
		}
		if (s.hasAlias()) {
			sb.append(' ').append(name(s.getAlias()));
		}
		if (s.getOptions() != null && !isDialect(CryptoProviderFactory.SQLITE_NAME)) {
			sb.append(" WITH (").append(s.getOptions()).append(')');
		}
		return sb.toString();
	}

	private String qualifier(SqlSource table) {
		if (table == null) {
			return "";
		}
		if (!table.hasAlias()) {
			return tableName(table) + ".";
		}
		return name(table.getAlias()) + ".";
	}

	/**
	 * The text of an expression, in parentheses when it binds less tightly than its place needs.
	 */
	private String expr(Expression e, int needed) {
		if (e == null) {
			return "NULL";
		}
		int own = precedence(e);
		String text = exprText(e);
		return own < needed ? "(" + text + ")" : text;
	}

	private static int precedence(Expression e) {
		if (e instanceof BinaryFilter) {
			return ((BinaryFilter) e).getOperator() == LogicalOperator.Or ? OR : AND;
		}
		if (e instanceof WrapperFilter) {
			return NOT;
		}
		if (e instanceof AbstractRowSource) {
			return COMPARE;
		}
		if (e instanceof BinaryExpr) {
			switch (((BinaryExpr) e).getOperator()) {
			case MULTIPLY:
			case DIVIDE:
			case MODULO:
				return MULTIPLY;
			default:
				return ADD;
			}
		}
		if (e instanceof ColumnExpression) {
			return precedence(((ColumnExpression) e).getExpression());
		}
		if (e instanceof Column && ((Column) e).getInnerExpression() != null) {
			return precedence(((Column) e).getInnerExpression());
		}
		return PRIMARY;
	}

	private String exprText(Expression e) {
		if (e instanceof ExpressionWrapper) {
			ExpressionWrapper w = (ExpressionWrapper) e;
			if (w.hasName() && !(w.hasExpression() && factory.getOptions().isResolved())) {
				return w.getName();
			}
			SqlConstants v = w.getExpression();
			if (parameters != null && !v.isNull()) {
				return parameters.add(v);
			}
			if (v.getDataType() == DataType.BOOLEAN && !isDialect(CryptoProviderFactory.MYSQL_NAME)) {
				return v.asBoolean(false) ? "1" : "0";
			}
			return ApiSession.toLiteral(v);
		}
		if (e instanceof WildcardColumn) {
			return qualifier(((Column) e).getTable()) + "*";
		}
		if (e instanceof FunctionCall2) {
			return function((FunctionCall2) e);
		}
		if (e instanceof ColumnExpression) {
			return exprText(((ColumnExpression) e).getExpression());
		}
		if (e instanceof Column) {
			Column c = (Column) e;
			if (c.getInnerExpression() != null) {
				return exprText(c.getInnerExpression());
			}
			return qualifier(c.getTable()) + name(c.getName());
		}
		if (e instanceof BinaryExpr) {
			BinaryExpr b = (BinaryExpr) e;
			if (b.getOperator() == Operator.CONCAT && isDialect(CryptoProviderFactory.MYSQL_NAME)) {
				return "CONCAT(" + expr(b.getLeft(), 0) + ", " + expr(b.getRight(), 0) + ")";
			}
			int p = precedence(b);
			return expr(b.getLeft(), p) + " " + b.getOperator().getSymbol() + " " + expr(b.getRight(), p + 1);
		}
		if (e instanceof ExprArray) {
			StringBuilder sb = new StringBuilder("(");
			for (Expression item : ((ExprArray) e).getItems()) {
				sb.append(sb.length() > 1 ? ", " : "").append(expr(item, 0));
			}
			return sb.append(')').toString();
		}
		if (e instanceof ColumnExpr) {
			return "(" + buildTable(((ColumnExpr) e).getQuery()) + ")";
		}
		if (e instanceof BinaryFilter) {
			BinaryFilter f = (BinaryFilter) e;
			int p = precedence(f);
			return expr(f.getLeft(), p) + (f.getOperator() == LogicalOperator.Or ? " OR " : " AND ") + expr(f.getRight(), p);
		}
		if (e instanceof WrapperFilter) {
			return "NOT " + expr(((WrapperFilter) e).getInner(), NOT + 1);
		}
		if (e instanceof ExistsCondition) {
			return "EXISTS (" + buildTable(((ExistsCondition) e).getSubquery()) + ")";
		}
		if (e instanceof LikeCondition) {
			LikeCondition l = (LikeCondition) e;
			String left = expr(l.getLeft(), ADD);
			String sub = "(" + buildTable(l.getSubquery()) + ")";
			if (l.getOperator() == Operator.IN) {
				return left + (l.isNegated() ? " NOT IN " : " IN ") + sub;
			}
			return left + " " + l.getOperator().getSymbol() + " " + l.getQuantifier() + " " + sub;
		}
		if (e instanceof ColumnFilter) {
			return comparison((ColumnFilter) e);
		}
		throw new IllegalArgumentException(Messages.format("The expression {0} cannot be written as SQL.", e.getClass().getSimpleName()));
	}

	private String comparison(ColumnFilter f) {
		String not = f.isNegated() ? "NOT " : "";
		switch (f.getOperator()) {
		case TRUE:
			return f.isNegated() ? "1 = 0" : "1 = 1";
		case FALSE:
			return f.isNegated() ? "1 = 1" : "1 = 0";
		case IS:
			return expr(f.getLeft(), ADD) + " IS NULL";
		case IS_NOT:
			return expr(f.getLeft(), ADD) + " IS NOT NULL";
		case LIKE:
			return expr(f.getLeft(), ADD) + " " + not + "LIKE " + expr(f.getRight(), ADD)
				+ (f.getUpper() == null ? "" : " ESCAPE " + expr(f.getUpper(), ADD));
		case IN:
			return expr(f.getLeft(), ADD) + " " + not + "IN " + exprText(f.getRight());
		case BETWEEN:
			return expr(f.getLeft(), ADD) + " " + not + "BETWEEN " + expr(f.getRight(), ADD) + " AND " + expr(f.getUpper(), ADD);
		default:
			String text = expr(f.getLeft(), ADD) + " " + f.getOperator().getSymbol() + " " + expr(f.getRight(), ADD);
			return f.isNegated() ? "NOT (" + text + ")" : text;
		}
	}

	private String function(FunctionCall2 f) {
		String fname = f.getName() == null ? "" : f.getName();
		CloneableList<Expression> args = f.getArguments();
		if (fname.equalsIgnoreCase("CASE")) {
			StringBuilder sb = new StringBuilder("CASE");
			int i = 0;
			if (!args.isEmpty() && args.get(0) != null) {
				sb.append(' ').append(expr(args.get(0), 0));
			}
			i = 1;
			for (; i + 1 < args.size(); i += 2) {
				sb.append(" WHEN ").append(expr(args.get(i), 0)).append(" THEN ").append(expr(args.get(i + 1), 0));
			}
			if (i < args.size()) {
				sb.append(" ELSE ").append(expr(args.get(i), 0));
			}
			return sb.append(" END").toString();
		}
		if (fname.equalsIgnoreCase("CAST") && args.size() == 2 && args.get(1) instanceof ExpressionWrapper
			&& !((ExpressionWrapper) args.get(1)).hasName()) {
			return "CAST(" + expr(args.get(0), 0) + " AS " + ((ExpressionWrapper) args.get(1)).getStringValue() + ")";
		}
		if (fname.equalsIgnoreCase("DISTINCT")) {
			return "DISTINCT " + buildConditions(args);
		}
		StringBuilder sb = new StringBuilder();
		if (f.getFunctionType() != null) {
			sb.append(f.getFunctionType()).append('.');
		}
		sb.append(fname).append('(');
		boolean first = true;
		for (Expression a : args) {
			sb.append(first ? "" : ", ").append(a instanceof WildcardColumn ? exprText(a) : expr(a, 0));
			first = false;
		}
		return sb.append(')').toString();
	}
}
