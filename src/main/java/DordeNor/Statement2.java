package DordeNor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A SQL statement: its text, its parsed statement tree, and the error when it could
 * not be parsed.
 */
public class Statement2 implements Serializable2 {
	private String sql;
	private TableSource query;
	private StatementType type;
	private Exception error;

	public Statement2(TableSource query) {
		this.query = query;
	}

	/**
	 * A statement whose text is passed on as it is.
	 */
	public Statement2(String sql, TableSource query, StatementType type) {
		this.sql = sql;
		this.query = query;
		this.type = type;
	}

	/**
	 * The dialect of statements parsed without one.
	 */
	public static ApiContext defaultContext() {
		return ApiContext.getDefault();
	}

	public static Statement2 parse(String sql) throws Exception {
		return parse(sql, defaultContext());
	}

	public static Statement2 fromString(String sql) throws Exception {
		return parse(sql);
	}

	/**
	 * Parses a text that holds one statement.
	 * @throws ConfigException with the position of a syntax error
	 */
	public static Statement2 parse(String sql, ApiContext dialect) throws Exception {
		ApiSession session = new ApiSession(sql);
		Statement2 st = parseNext(session, dialect == null ? defaultContext() : dialect);
		session.accept(";");
		if (!session.atEnd()) {
			throw session.error(Messages.format("Unexpected text after the end of the statement."));
		}
		return st;
	}

	/**
	 * Parses a text of statements separated by semicolons. A statement that cannot be
	 * parsed holds its error.
	 */
	public static Statement2[] parseAll(String sql, ApiContext dialect) throws Exception {
		ApiContext context = dialect == null ? defaultContext() : dialect;
		ApiSession session = new ApiSession(sql);
		List<Statement2> list = new ArrayList<Statement2>();
		while (true) {
			while (session.accept(";")) {
				// empty statement
			}
			if (session.atEnd()) {
				break;
			}
			int start = session.current().position;
			Statement2 st;
			try {
				st = parseNext(session, context);
				if (!session.atEnd() && !session.current().equals(";")) {
					throw session.error(Messages.format("Unexpected text after the end of the statement."));
				}
			} catch (ConfigException ex) {
				while (!session.atEnd() && !session.current().equals(";")) {
					session.advance();
				}
				st = new Statement2(null, null, StatementType.UNKNOWN);
				st.error = ex;
			}
			st.sql = session.getSql().substring(start, session.current().position).trim();
			list.add(st);
		}
		return list.toArray(new Statement2[0]);
	}

	private static Statement2 parseNext(ApiSession session, ApiContext context) throws Exception {
		int firstParameter = session.getParameters().size();
		int start = session.current().position;
		TableSource query = context.parse(session);
		CloneableList<ExpressionWrapper> params = query.getExpressions();
		CloneableList<String> names = query.getNames();
		List<ExpressionWrapper> found = session.getParameters();
		for (int i = firstParameter; i < found.size(); i++) {
			ExpressionWrapper p = found.get(i);
			params.add(p);
			if (!"?".equals(p.getName()) && !names.contains(p.getName())) {
				names.add(p.getName());
			}
		}
		Statement2 st = new Statement2(query);
		st.sql = session.getSql().substring(start, session.current().position).trim();
		return st;
	}

	/**
	 * The text of the statement; for a statement built as a tree, the tree written as SQL.
	 */
	public String getSql() {
		if (sql == null && query != null) {
			return query.toString();
		}
		return sql;
	}

	public String getText() {
		return getSql();
	}

	public TableSource getQuery() {
		return query;
	}

	public TableSource getStatement() {
		return query;
	}

	public TableSource getTableSource() {
		return query;
	}

	/**
	 * Replaces the statement tree, after a rewrite.
	 */
	public void setQuery(TableSource query) {
		this.query = query;
		this.sql = null;
	}

	public Exception getError() {
		return error;
	}

	/**
	 * The parameters of the statement in the order they appear.
	 */
	public CloneableList<ExpressionWrapper> getParameters() {
		return query == null ? new CloneableList<ExpressionWrapper>() : query.getExpressions();
	}

	public StatementType getStatementType() {
		if (type != null) {
			return type;
		}
		return typeOf(query);
	}

	/**
	 * The kind of a statement tree.
	 */
	public static StatementType typeOf(TableSource q) {
		if (q instanceof SelectClause) {
			return StatementType.SELECT;
		} else if (q instanceof InsertStatement) {
			return StatementType.INSERT;
		} else if (q instanceof UpsertStatement) {
			return StatementType.UPSERT;
		} else if (q instanceof UpdateStatement) {
			return StatementType.UPDATE;
		} else if (q instanceof DeleteStatement) {
			return StatementType.DELETE;
		} else if (q instanceof ExecStatement) {
			return StatementType.EXEC;
		} else if (q instanceof CreateTableStatement) {
			return StatementType.CREATE_TABLE;
		} else if (q instanceof DropTableStatement) {
			return StatementType.DROP;
		} else if (q instanceof AlterTableStatement) {
			return StatementType.ALTER;
		}
		return q == null ? StatementType.UNKNOWN : StatementType.OTHERS;
	}

	public boolean isSelect() {
		return getStatementType() == StatementType.SELECT;
	}

	public SelectClause getSelect() {
		return query instanceof SelectClause ? (SelectClause) query : null;
	}

	public InsertStatement getInsert() {
		return query instanceof InsertStatement ? (InsertStatement) query : null;
	}

	public UpdateStatement getUpdate() {
		return query instanceof UpdateStatement ? (UpdateStatement) query : null;
	}

	public DeleteStatement getDelete() {
		return query instanceof DeleteStatement ? (DeleteStatement) query : null;
	}

	public ExecStatement getProcedureCall() {
		return query instanceof ExecStatement ? (ExecStatement) query : null;
	}

	public ExecStatement getFunctionCall() {
		return getProcedureCall();
	}

	public Boolean isProcedureCall() {
		return Boolean.valueOf(query instanceof ExecStatement);
	}

	/**
	 * The name of the procedure an EXEC statement calls; for a statement passed on
	 * as text, the text.
	 */
	public String getProcedureName() {
		if (query instanceof ExecStatement) {
			return ((ExecStatement) query).getProcedureName();
		}
		return sql;
	}

	@Override
	public Object clone() {
		Statement2 s = new Statement2(sql, query == null ? null : (TableSource) query.clone(), type);
		s.error = error;
		return s;
	}

	@Override
	public String toString() {
		return getSql();
	}

	public CreateTableStatement getCreateTable() {
		return query instanceof CreateTableStatement ? (CreateTableStatement) query : null;
	}

	public CreateTableStatement getCreate() {
		return getCreateTable();
	}

	public DropTableStatement getDropTable() {
		return query instanceof DropTableStatement ? (DropTableStatement) query : null;
	}

	public DropTableStatement getDrop() {
		return getDropTable();
	}

	public AlterTableStatement getAlterTable() {
		return query instanceof AlterTableStatement ? (AlterTableStatement) query : null;
	}

	public UpdateStatement getUpdateStatement() {
		return getUpdate();
	}

	public SelectClause getSelectQuery() {
		return getSelect();
	}

	public String getQueryText() {
		return getSql();
	}

	/**
	 * The statement tree.
	 */
	public TableSource getCall() {
		return query;
	}

	public TableSource getTree() {
		return query;
	}

	/**
	 * Whether the text holds no statement.
	 */
	public boolean isEmpty() {
		return query == null && (sql == null || sql.trim().length() == 0);
	}

	public StatementType getType() {
		return getStatementType();
	}

	/**
	 * The statement tree, whose table the statement acts on.
	 */
	public TableSource getTarget() {
		return query;
	}

	/**
	 * Whether the text holds a statement.
	 */
	public boolean isDefined() {
		boolean empty = isEmpty();
		return !empty;
	}

	/**
	 * The asys_ meta table the statement reads (the first one), or null when it reads none.
	 */
	public String getMetaType() {
		String text = getSql() == null ? "" : getSql();
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)\\b(?:FROM|JOIN)\\s+\\[?(asys_[A-Za-z]+)").matcher(text);
		boolean found = m.find();
		return found ? m.group(1) : null;
	}

	/**
	 * Rewrites a query of the statement (its own when scope is null) with the options given: with
	 * FixUniqueAlias each column of the select list gets a name no other column of the list has (a name
	 * taken again gets the number of its use: Name, Name1, Name2 ...).
	 */
	public void rewriteWith(Set<AliasOption> options, TableSource scope) {
		TableSource query = scope == null ? getQuery() : scope;
		if (query == null || !options.contains(AliasOption.FixUniqueAlias)) {
			return;
		}
		Set<String> names = new HashSet<String>();
		for (Column c : query.getColumns()) {
			String name = c.getAlias();
			String unique = name;
			for (int i = 1; unique != null && !names.add(unique.toLowerCase()); i++) {
				unique = name + i;
			}
			if (unique != null && !unique.equals(name)) {
				c.setAlias(unique);
			}
		}
	}
}
