package DordeNor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the filters of a WHERE: the values a column is compared with in the conditions joined by AND.
 */
class FilterBuilder {

	/**
	 * The value compared with the column by = in the WHERE, or null; by its name, or also its alias unless useColumnName.
	 */
	public static Expression findValue(AbstractRowSource where, String column, boolean useColumnName) {
		for (ColumnFilter f : conjuncts(where)) {
			if (f.getOperator() != Operator.EQUAL || f.isNegated()) {
				continue;
			}
			if (names(f.getLeft(), column, useColumnName) && !(f.getRight() instanceof Column)) {
				return f.getRight();
			}
			if (names(f.getRight(), column, useColumnName) && !(f.getLeft() instanceof Column)) {
				return f.getLeft();
			}
		}
		return null;
	}

	/**
	 * The values the column is compared with by = or IN in the WHERE, or null.
	 */
	public static Expression[] findValues(AbstractRowSource where, String column) {
		List<Expression> values = new ArrayList<Expression>();
		for (ColumnFilter f : conjuncts(where)) {
			if (f.isNegated() || !names(f.getLeft(), column, false)) {
				continue;
			}
			if (f.getOperator() == Operator.EQUAL && !(f.getRight() instanceof Column)) {
				values.add(f.getRight());
			} else if (f.getOperator() == Operator.IN && f.getRight() instanceof ExprArray) {
				for (Expression item : ((ExprArray) f.getRight()).getItems()) {
					values.add(item);
				}
			}
		}
		return values.isEmpty() ? null : values.toArray(new Expression[values.size()]);
	}

	/**
	 * The parameter of a name in the parameters of a statement, or null.
	 */
	public static Parameter findParam(ParameterList parameters, String name) {
		return parameters == null ? null : parameters.find(name);
	}

	/**
	 * The text of the value of a parameter.
	 */
	public static String textOf(Parameter parameter) {
		Object value = parameter.getValue();
		return value == null ? null : ValueFormatter.DEFAULT.format(value);
	}

	public static Number parseNumber(String text) {
		return new BigDecimal(text.trim());
	}

	/**
	 * Logs how long a query took.
	 */
	public static void logExecution(EbayConnectionBase connection, Statement2 query, int mode, int rows, long startTime) {
		long elapsed = startTime > 0 ? System.currentTimeMillis() - startTime : 0;
		connection.logMessage(Messages.format("Executed query: [{0}] in {1} ms.", query == null ? "" : query.getSql(), elapsed)
				+ (rows >= 0 ? Messages.format(" Rows: {0}.", rows) : ""), 2);
	}

	private static boolean names(Expression e, String column, boolean useColumnName) {
		if (!(e instanceof NamedColumn) || column == null) {
			return false;
		}
		Column c = (Column) e;
		return column.equalsIgnoreCase(c.getColumnName()) || (!useColumnName && column.equalsIgnoreCase(c.getAlias()));
	}

	private static List<ColumnFilter> conjuncts(Expression where) {
		List<ColumnFilter> list = new ArrayList<ColumnFilter>();
		collect(where, list);
		return list;
	}

	private static void collect(Expression e, List<ColumnFilter> list) {
		if (e instanceof ColumnFilter) {
			list.add((ColumnFilter) e);
		} else if (e instanceof BinaryFilter && ((BinaryFilter) e).getOperator() == LogicalOperator.And) {
			collect(((BinaryFilter) e).getLeft(), list);
			collect(((BinaryFilter) e).getRight(), list);
		}
	}

	/**
	 * The columns the conditions of a WHERE compare, in the order they appear.
	 */
	public static List<Column> filterColumns(Expression where) {
		List<Column> columns = new ArrayList<Column>();
		addColumns(where, columns);
		return columns;
	}

	private static void addColumns(Expression e, List<Column> columns) {
		if (e instanceof BinaryFilter) {
			addColumns(((BinaryFilter) e).getLeft(), columns);
			addColumns(((BinaryFilter) e).getRight(), columns);
		} else if (e instanceof ColumnFilter) {
			for (Expression side : new Expression[] { ((ColumnFilter) e).getLeft(), ((ColumnFilter) e).getRight() }) {
				if (side instanceof NamedColumn) {
					columns.add((Column) side);
				}
			}
		}
	}
}
