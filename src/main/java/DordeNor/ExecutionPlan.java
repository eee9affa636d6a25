package DordeNor;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * The in-memory evaluation of a query: what the data source does not evaluate itself is done here, step by
 * step (joins, WHERE, grouping, the select list, DISTINCT, ORDER BY, paging) by the extensions the connection
 * holds, over the rows the data source lists for the tables of the query.
 */
public class ExecutionPlan {

	/** The parts of SQL the in-memory evaluation does. */
	public static final String[] CAPABILITIES = { "where", "joins", "joinsfull", "groupby", "aggs", "count", "orderby",
			"distinct", "limit", "union", "subqueries", "subqueriesfull", "functions" };

	/** The steps of a SELECT, in the order they run. */
	static final String[] STAGES = { "joins", "where", "groupby", "select", "distinct", "orderby", "limit" };

	private final TableSource query;
	private final Connection3 connection;
	private final ExecOptions options;
	private final Set<String> inMemory = new TreeSet<String>();
	private final List<Object> unsupported = new ArrayList<Object>();

	private DataProvider source;
	private ParameterList params;
	private int mode;
	private CloneableList<ExpressionWrapper> parameterOrder;
	private Row outer;
	private ExecutionPlan parent;
	private SelectClause select;
	private Relation relation;

	public ExecutionPlan(TableSource query, Connection3 connection, ExecOptions options) {
		this.query = query;
		this.connection = connection;
		this.options = options == null ? ExecOptions.DEFAULT : options;
		for (String c : CAPABILITIES) {
			if (!this.options.supports(c)) {
				inMemory.add(c);
			}
		}
	}

	private ExecutionPlan(ExecutionPlan parent, Row outer) {
		this(parent.query, parent.connection, parent.options);
		this.source = parent.source;
		this.params = parent.params;
		this.mode = parent.mode;
		this.parameterOrder = parent.parameterOrder;
		this.outer = outer;
		this.parent = parent;
	}

	/**
	 * Takes what the data source reported it can evaluate of the query: with all, everything is evaluated here;
	 * otherwise only the parts it reported as unsupported.
	 */
	public void apply(EvaluationResult result, boolean all) {
		unsupported.clear();
		if (result != null && result.getUnsupported() != null) {
			unsupported.addAll(result.getUnsupported());
		}
		inMemory.clear();
		for (String c : CAPABILITIES) {
			if (all || !options.supports(c) || result == null || result.isUnsupported(c)) {
				inMemory.add(c);
			}
		}
	}

	/**
	 * Whether a part of SQL is evaluated in memory.
	 */
	public boolean isInMemory(String capability) {
		return inMemory.contains(capability.toLowerCase(Locale.ROOT));
	}

	public List<Object> getUnsupported() {
		return unsupported;
	}

	/**
	 * Runs a query whose only parts left to memory are ORDER BY, DISTINCT and paging: the data source runs it
	 * without them and they are applied to its rows. Null when more is left to memory.
	 */
	public RecordSource execute(SelectClause query, ParameterList params, int ord, DataProvider model, Connection3 conn)
			throws Exception {
		if (!(query instanceof Criteria)) {
			return null;
		}
		for (String c : new String[] { "where", "joins", "groupby", "aggs", "subqueries", "functions", "union" }) {
			if (isInMemory(c)) {
				return null;
			}
		}
		Criteria copy = (Criteria) query.clone();
		copy.setOrderBy(null);
		copy.setLimit(null);
		copy.setOffset(null);
		copy.setDistinct(false);
		RecordSource rs = model.getDataAccess().execute(new ServiceRequest(new Statement2(copy), 1), params, ord);
		this.source = model.getDataAccess();
		this.params = params;
		this.mode = ord;
		this.parameterOrder = query.getExpressions();
		this.select = query;
		try {
			this.relation = Relation.read(rs, null);
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
		runStages(new String[] { "distinct", "orderby", "limit" });
		return new ExecutionReader(relation);
	}

	/**
	 * Evaluates a query in memory; source lists the rows of its tables.
	 */
	Relation run(SelectClause query, ParameterList params, int mode, DataProvider source) throws Exception {
		this.source = source;
		this.params = params == null ? new ParameterList() : params;
		this.mode = mode;
		this.parameterOrder = query.getExpressions();
		return run(query);
	}

	private Relation run(SelectClause query) throws Exception {
		this.select = query;
		this.relation = null;
		if (query instanceof CompositeNode) {
			runExtension("union");
			runStages(new String[] { "orderby", "limit" });
		} else {
			runStages(STAGES);
		}
		return relation;
	}

	private void runStages(String[] stages) throws Exception {
		for (String stage : stages) {
			runExtension(stage);
		}
	}

	private void runExtension(String capability) throws Exception {
		for (ExecutionExtension e : connection.getExtensions()) {
			if (e.getCapability().equalsIgnoreCase(capability)) {
				e.apply(this);
				return;
			}
		}
		throw new ConfigException("ExecutionPlan", Messages.format("The query needs {0}, which cannot be evaluated.", capability));
	}

	/**
	 * The results of a query inside this one (a subquery, a derived table, a branch of a UNION); outer is the row
	 * a correlated subquery refers to.
	 */
	public Relation subquery(SelectClause query, Row outer) throws Exception {
		return new ExecutionPlan(this, outer).run(query);
	}

	/**
	 * The rows of a table of FROM: a derived table is evaluated here, a table is listed by the data source.
	 */
	public Relation fetch(SqlSource table, AbstractRowSource pushedFilter) throws Exception {
		String alias = ConfigUtil.isNullOrEmpty(table.getAlias()) ? table.getName() : table.getAlias();
		if (table.getSubQuery() != null) {
			return subquery(table.getSubQuery(), outer).withTable(alias);
		}
		if (table.isNested()) {
			throw new ConfigException("ExecutionPlan", Messages.format("Nested joins are not supported: {0}.", table));
		}
		Criteria q = new Criteria((ApiContext) null);
		CloneableList<Column> columns = new CloneableList<Column>();
		columns.add(new WildcardColumn());
		q.setColumns(columns);
		q.setTable(new SqlSource(table.getCatalog(), table.getSchema(), table.getName(), table.getAlias()));
		if (pushedFilter != null) {
			q.setWhere((AbstractRowSource) pushedFilter.clone());
		}
		RecordSource rs = SlicedResultSet.open(connection, source, new ServiceRequest(new Statement2(q), 1), params, mode);
		try {
			return Relation.read(rs, alias);
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	public SelectClause getQuery() {
		return select;
	}

	public Criteria getCriteria() {
		return select instanceof Criteria ? (Criteria) select : null;
	}

	public Relation getRelation() {
		return relation;
	}

	public void setRelation(Relation relation) {
		this.relation = relation;
	}

	public Connection3 getConnection() {
		return connection;
	}

	public ParameterList getParameters() {
		return params;
	}

	public boolean isDescribe() {
		return ModeFlags.isDescribe(mode);
	}

	/* Values. */

	/**
	 * The value of an expression on a row: null for SQL NULL, else a String, Long, BigDecimal, Double, Boolean,
	 * TextPattern or byte[].
	 */
	public Object evaluate(Expression e, Row row) throws Exception {
		if (e == null) {
			return null;
		}
		for (ExecutionExtension x : connection.getExtensions()) {
			if (x.evaluates(e)) {
				return x.evaluate(this, e, row);
			}
		}
		if (e instanceof ExpressionWrapper) {
			return valueOf((ExpressionWrapper) e);
		}
		if (e instanceof BinaryExpr) {
			BinaryExpr b = (BinaryExpr) e;
			return operate(b.getOperator(), evaluate(b.getLeft(), row), evaluate(b.getRight(), row));
		}
		if (e instanceof AbstractRowSource) {
			return test(e, row);
		}
		if (e instanceof Column) {
			Column c = (Column) e;
			Expression inner = c instanceof ColumnExpression ? ((ColumnExpression) c).getExpression() : c.getInnerExpression();
			if (inner != null) {
				return evaluate(inner, row);
			}
			return reference(c, row);
		}
		if (e.isConstant()) {
			return toValue(e.evaluate());
		}
		throw new ConfigException("ExecutionPlan", Messages.format("The expression {0} cannot be evaluated.", e));
	}

	/**
	 * The truth of a condition on a row: TRUE, FALSE or null (unknown).
	 */
	public Boolean test(Expression condition, Row row) throws Exception {
		if (condition == null) {
			return Boolean.TRUE;
		}
		for (ExecutionExtension x : connection.getExtensions()) {
			if (x.evaluates(condition)) {
				return truth(x.evaluate(this, condition, row));
			}
		}
		if (condition instanceof BinaryFilter) {
			BinaryFilter f = (BinaryFilter) condition;
			Boolean a = test(f.getLeft(), row);
			if (f.getOperator() == LogicalOperator.And) {
				if (Boolean.FALSE.equals(a)) {
					return Boolean.FALSE;
				}
				Boolean b = test(f.getRight(), row);
				return Boolean.FALSE.equals(b) ? Boolean.FALSE : (a == null || b == null ? null : Boolean.TRUE);
			}
			if (Boolean.TRUE.equals(a)) {
				return Boolean.TRUE;
			}
			Boolean b = test(f.getRight(), row);
			return Boolean.TRUE.equals(b) ? Boolean.TRUE : (a == null || b == null ? null : Boolean.FALSE);
		}
		if (condition instanceof WrapperFilter) {
			Boolean a = test(((WrapperFilter) condition).getInner(), row);
			return a == null ? null : Boolean.valueOf(!a);
		}
		if (condition instanceof ColumnFilter) {
			Boolean r = compare((ColumnFilter) condition, row);
			return r != null && ((ColumnFilter) condition).isNegated() ? Boolean.valueOf(!r) : r;
		}
		return truth(evaluate(condition, row));
	}

	private Boolean compare(ColumnFilter f, Row row) throws Exception {
		Operator op = f.getOperator();
		switch (op) {
			case TRUE:
				return Boolean.TRUE;
			case FALSE:
				return Boolean.FALSE;
			case IS:
				return Boolean.valueOf(evaluate(f.getLeft(), row) == null);
			case IS_NOT:
				return Boolean.valueOf(evaluate(f.getLeft(), row) != null);
			default:
				break;
		}
		Object a = evaluate(f.getLeft(), row);
		if (op == Operator.IN) {
			boolean unknown = a == null;
			Expression[] items = f.getRight() instanceof ExprArray ? ((ExprArray) f.getRight()).getItems()
					: new Expression[] { f.getRight() };
			for (Expression item : items) {
				Integer c = compareValues(a, evaluate(item, row));
				if (c == null) {
					unknown = true;
				} else if (c == 0) {
					return Boolean.TRUE;
				}
			}
			return unknown ? null : Boolean.FALSE;
		}
		Object b = evaluate(f.getRight(), row);
		if (op == Operator.BETWEEN) {
			Integer lo = compareValues(a, b);
			Integer hi = compareValues(a, evaluate(f.getUpper(), row));
			return lo == null || hi == null ? null : Boolean.valueOf(lo >= 0 && hi <= 0);
		}
		if (op == Operator.LIKE) {
			if (a == null || b == null) {
				return null;
			}
			Object escape = f.getEscape() == null ? null : evaluate(f.getEscape(), row);
			String regex = ColumnFilter.likeToRegex(text(b), escape == null ? null : text(escape));
			return Boolean.valueOf(java.util.regex.Pattern.compile(regex, java.util.regex.Pattern.CASE_INSENSITIVE)
					.matcher(text(a)).matches());
		}
		return compareWith(op, compareValues(a, b));
	}

	/**
	 * The truth of a comparison whose operands compare as c (null: unknown).
	 */
	static Boolean compareWith(Operator op, Integer c) throws ConfigException {
		if (c == null) {
			return null;
		}
		switch (op) {
			case EQUAL:
				return c == 0;
			case NOT_EQUAL:
				return c != 0;
			case BIGGER:
				return c > 0;
			case BIGGER_EQUAL:
				return c >= 0;
			case SMALLER:
				return c < 0;
			case SMALLER_EQUAL:
				return c <= 0;
			default:
				throw new ConfigException("ExecutionPlan", Messages.format("The operator {0} cannot be computed.", op.getSymbol()));
		}
	}

	/**
	 * The value of a column of a row, of the row it was computed from, or of the row a subquery refers to.
	 */
	Object reference(Column c, Row row) throws Exception {
		String qualifier = c.getTable() == null ? null
				: (ConfigUtil.isNullOrEmpty(c.getTable().getAlias()) ? c.getTable().getName() : c.getTable().getAlias());
		for (Row r = row; r != null; r = r.source) {
			int i = r.relation.indexOf(qualifier, c.getName());
			if (i >= 0) {
				return r.values[i];
			}
		}
		for (ExecutionPlan p = this; p != null; p = p.parent) {
			for (Row r = p.outer; r != null; r = r.source) {
				int i = r.relation.indexOf(qualifier, c.getName());
				if (i >= 0) {
					return r.values[i];
				}
			}
		}
		throw new ConfigException("ExecutionPlan", Messages.format("Unrecognized column [{0}] in query for table [{1}].",
				c.getName(), qualifier == null ? "" : qualifier));
	}

	/**
	 * The value of a constant or parameter: a ? parameter by its position among the parameters of the statement,
	 * a named one by its name.
	 */
	Object valueOf(ExpressionWrapper w) throws Exception {
		if (w.hasName()) {
			Parameter p = null;
			if ("?".equals(w.getName())) {
				int position = -1;
				for (int i = 0; parameterOrder != null && i < parameterOrder.size(); i++) {
					if (parameterOrder.get(i) == w) {
						position = i;
						break;
					}
				}
				p = position >= 0 && position < params.size() ? params.get(position) : null;
			} else {
				p = params.find(w.getName());
			}
			if (p != null) {
				return p.getValue();
			}
			if (!w.hasExpression()) {
				throw new ConfigException("ExecutionPlan", Messages.format("Parameter {0} was not found in the parameter collection.", w.getName()));
			}
		}
		return toValue(w.getExpression());
	}

	/**
	 * The value of a SQL constant.
	 */
	static Object toValue(SqlConstants c) {
		if (c == null || c.isNull()) {
			return null;
		}
		Object v = c.getValue();
		switch (c.getType()) {
			case NUMBER:
				return number(v);
			case BOOLEAN:
				return Boolean.valueOf(c.asBoolean(false));
			default:
				return v;
		}
	}

	/**
	 * A number as the engine holds it: Long when whole, else BigDecimal.
	 */
	static Object number(Object v) {
		if (v instanceof Long || v instanceof Double || v instanceof BigDecimal) {
			return v;
		}
		if (v instanceof Number) {
			return Long.valueOf(((Number) v).longValue());
		}
		BigDecimal d = new BigDecimal(v.toString().trim());
		try {
			return Long.valueOf(d.longValueExact());
		} catch (ArithmeticException e) {
			return d;
		}
	}

	static Boolean truth(Object v) {
		if (v == null || v instanceof Boolean) {
			return (Boolean) v;
		}
		if (v instanceof Number) {
			return Boolean.valueOf(((Number) v).doubleValue() != 0);
		}
		return Boolean.valueOf(ConfigUtil.toBoolean(v.toString(), false));
	}

	static String text(Object v) {
		return v instanceof String ? (String) v : ValueFormatter.DEFAULT.format(v);
	}

	static BigDecimal decimal(Object v) {
		if (v instanceof BigDecimal) {
			return (BigDecimal) v;
		}
		if (v instanceof Double || v instanceof Float) {
			return new BigDecimal(v.toString());
		}
		if (v instanceof Number) {
			return BigDecimal.valueOf(((Number) v).longValue());
		}
		if (v instanceof Boolean) {
			return ((Boolean) v) ? BigDecimal.ONE : BigDecimal.ZERO;
		}
		return new BigDecimal(v.toString().trim());
	}

	/**
	 * Compares two values: numbers as numbers (also when one is a numeric text), dates as dates, booleans as
	 * booleans, texts without case. Null when one of them is NULL.
	 */
	public static Integer compareValues(Object a, Object b) {
		if (a == null || b == null) {
			return null;
		}
		if (a instanceof Number || b instanceof Number) {
			try {
				return decimal(a).compareTo(decimal(b));
			} catch (NumberFormatException e) {
				return text(a).compareToIgnoreCase(text(b));
			}
		}
		if (a instanceof TextPattern || b instanceof TextPattern) {
			try {
				TextPattern x = a instanceof TextPattern ? (TextPattern) a : (TextPattern) ValueFormatter.DEFAULT.convert(a, java.sql.Types.TIMESTAMP, 0);
				TextPattern y = b instanceof TextPattern ? (TextPattern) b : (TextPattern) ValueFormatter.DEFAULT.convert(b, java.sql.Types.TIMESTAMP, 0);
				return x.compareTo(y);
			} catch (Exception e) {
				return text(a).compareToIgnoreCase(text(b));
			}
		}
		if (a instanceof Boolean || b instanceof Boolean) {
			return Boolean.compare(truth(a), truth(b));
		}
		return text(a).compareToIgnoreCase(text(b));
	}

	/**
	 * The result of an arithmetic or text operation; NULL when an operand is NULL.
	 */
	Object operate(Operator op, Object a, Object b) throws Exception {
		if (op.isComparison()) {
			return compareWith(op, compareValues(a, b));
		}
		if (a == null || b == null) {
			return null;
		}
		if (op == Operator.CONCAT || (op == Operator.PLUS && (a instanceof String || b instanceof String)
				&& !(isNumeric(a) && isNumeric(b)))) {
			return text(a) + text(b);
		}
		if (a instanceof Long && b instanceof Long && op != Operator.DIVIDE) {
			long x = (Long) a;
			long y = (Long) b;
			switch (op) {
				case PLUS:
					return Math.addExact(x, y);
				case MINUS:
					return Math.subtractExact(x, y);
				case MULTIPLY:
					return Math.multiplyExact(x, y);
				case MODULO:
					if (y == 0) {
						throw new ConfigException("ExecutionPlan", Messages.getMessage("Division by zero."));
					}
					return x % y;
				default:
					break;
			}
		}
		if (a instanceof Double || b instanceof Double) {
			double x = decimal(a).doubleValue();
			double y = decimal(b).doubleValue();
			switch (op) {
				case PLUS:
					return x + y;
				case MINUS:
					return x - y;
				case MULTIPLY:
					return x * y;
				case DIVIDE:
					return x / y;
				case MODULO:
					return x % y;
				default:
					break;
			}
		}
		BigDecimal x = decimal(a);
		BigDecimal y = decimal(b);
		switch (op) {
			case PLUS:
				return number(x.add(y));
			case MINUS:
				return number(x.subtract(y));
			case MULTIPLY:
				return number(x.multiply(y));
			case DIVIDE:
				if (y.signum() == 0) {
					throw new ConfigException("ExecutionPlan", Messages.getMessage("Division by zero."));
				}
				return number(x.divide(y, MathContext.DECIMAL64));
			case MODULO:
				if (y.signum() == 0) {
					throw new ConfigException("ExecutionPlan", Messages.getMessage("Division by zero."));
				}
				return number(x.remainder(y));
			default:
				throw new ConfigException("ExecutionPlan", Messages.format("The operator {0} cannot be computed.", op.getSymbol()));
		}
	}

	private static boolean isNumeric(Object v) {
		if (v instanceof Number) {
			return true;
		}
		try {
			decimal(v);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * A row of a relation: its values by column, the rows of its group once grouped, and the row it was computed from.
	 */
	public static final class Row {
		public final Relation relation;
		public final Object[] values;
		public final List<Row> group;
		public final Row source;

		public Row(Relation relation, Object[] values, List<Row> group, Row source) {
			this.relation = relation;
			this.values = values;
			this.group = group;
			this.source = source;
		}
	}

	/**
	 * Rows with their columns.
	 */
	public static final class Relation {
		public final ColumnDescriptor[] columns;
		public final List<Row> rows = new ArrayList<Row>();

		public Relation(ColumnDescriptor[] columns) {
			this.columns = columns;
		}

		public Row add(Object[] values, List<Row> group, Row source) {
			Row r = new Row(this, values, group, source);
			rows.add(r);
			return r;
		}

		/**
		 * The position of a column by name (or label), in the table of the qualifier when given; -1 if none.
		 * @throws ConfigException when the name is ambiguous
		 */
		public int indexOf(String qualifier, String name) throws ConfigException {
			int found = -1;
			for (int pass = 0; pass < 2 && found < 0; pass++) {
				for (int i = 0; i < columns.length; i++) {
					ColumnDescriptor c = columns[i];
					String n = pass == 0 ? c.getLabel() : c.getColumnName();
					if (name.equalsIgnoreCase(n) && (qualifier == null || qualifier.equalsIgnoreCase(c.getTableAlias())
							|| qualifier.equalsIgnoreCase(c.getTableName()))) {
						if (found >= 0 && found != i) {
							throw new ConfigException("ExecutionPlan", Messages.format("Ambiguous column name [{0}].", name));
						}
						found = i;
					}
				}
			}
			return found;
		}

		/**
		 * The relation with its columns named as columns of a table (or table alias).
		 */
		public Relation withTable(String table) {
			ColumnDescriptor[] cols = new ColumnDescriptor[columns.length];
			for (int i = 0; i < cols.length; i++) {
				cols[i] = ColumnDescriptor.of(i, columns[i].getTableName() == null ? table : columns[i].getTableName(), table,
						columns[i].getLabel(), columns[i].getLabel(), columns[i]);
			}
			Relation r = new Relation(cols);
			for (Row row : rows) {
				r.add(row.values, row.group, row.source);
			}
			return r;
		}

		/**
		 * The rows of a record source, its columns named as columns of the table (or alias) given.
		 */
		public static Relation read(RecordSource rs, String table) throws Exception {
			ColumnDescriptor[] cols = rs == null ? new ColumnDescriptor[0] : rs.getColumns();
			if (cols == null) {
				cols = new ColumnDescriptor[0];
			}
			ColumnDescriptor[] named = new ColumnDescriptor[cols.length];
			for (int i = 0; i < cols.length; i++) {
				named[i] = table == null ? cols[i]
						: ColumnDescriptor.of(i, ConfigUtil.isNullOrEmpty(cols[i].getTableName()) ? table : cols[i].getTableName(),
								table, cols[i].getColumnName(), cols[i].getLabel(), cols[i]);
			}
			Relation r = new Relation(named);
			while (rs != null && rs.next()) {
				Object[] values = new Object[cols.length];
				for (int i = 0; i < cols.length; i++) {
					values[i] = rs.getValue(i);
				}
				r.add(values, null, null);
			}
			return r;
		}
	}
}
