package DordeNor;

import java.util.List;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Helpers that collect the items of connection strings and statements.
 */
public class ItemCollector {

	/**
	 * Parses a connection string "Name=Value;Name2='a;b'" into its properties.
	 * A value may be quoted with ' or "; a doubled quote inside stands for one.
	 */
	public static Hashtable<String, String> parse(String connectionString) {
		Hashtable<String, String> props = new Hashtable<String, String>();
		if (connectionString == null) {
			return props;
		}
		int i = 0;
		int n = connectionString.length();
		while (i < n) {
			int eq = connectionString.indexOf('=', i);
			int semi = connectionString.indexOf(';', i);
			if (eq < 0 || (semi >= 0 && semi < eq)) {
				i = semi < 0 ? n : semi + 1;
				continue;
			}
			String name = connectionString.substring(i, eq).trim();
			i = eq + 1;
			while (i < n && connectionString.charAt(i) == ' ') {
				i++;
			}
			StringBuilder value = new StringBuilder();
			char quote = i < n ? connectionString.charAt(i) : 0;
			if (quote == '\'' || quote == '"') {
				i++;
				while (i < n) {
					char c = connectionString.charAt(i++);
					if (c == quote) {
						if (i < n && connectionString.charAt(i) == quote) {
							i++;
						} else {
							break;
						}
					}
					value.append(c);
				}
				semi = connectionString.indexOf(';', i);
				i = semi < 0 ? n : semi + 1;
			} else {
				semi = connectionString.indexOf(';', i);
				int end = semi < 0 ? n : semi;
				value.append(connectionString.substring(i, end).trim());
				i = end + 1;
			}
			if (name.length() > 0) {
				props.put(name, value.toString());
			}
		}
		return props;
	}

	/**
	 * Writes the date and time values of the parameters of a statement as text in a format (the driver's
	 * SourceDatetimeStringFormat, fff for milliseconds and zzz for the zone offset), as the data source reads them.
	 */
	public static void applyDateFormat(Statement2 query, ParameterList params, String format) {
		if (params == null || format == null) {
			return;
		}
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat(ValueFormatter.toJavaPattern(format));
		for (Parameter p : params) {
			Object v = p.getValue();
			if (v instanceof TextPattern) {
				v = ((TextPattern) v).toTimestamp();
			}
			if (v instanceof java.util.Date) {
				p.setValue(f.format((java.util.Date) v));
			}
		}
	}

	/**
	 * The kinds of the operands of a filter.
	 */
	public enum Type {
		UNKNOWN, COLUMN, STRING, NUMBER, BOOLEAN, DATETIME, NULL, LIST
	}

	/**
	 * Reads a comparison of a column of the table with a literal (or, for IN, a list of literals):
	 * <code>left</code> gets the column, <code>right</code> the value as text (and the items of a list).
	 * Returns false when the filter is not such a comparison or the column is not one of the table's
	 * (of the table or alias <code>tableName</code> when it is not empty).
	 */
	public static boolean extractOperands(ColumnFilter filter, ObjectDescriptor left, ObjectDescriptor right, TableMeta table,
			Operator op, String tableName) {
		if (filter.isNegated() || !(filter.getLeft() instanceof Column)) {
			return false;
		}
		Column column = (Column) filter.getLeft();
		ColumnDescriptor descriptor = ConfigUtil.isNullOrEmpty(tableName) ? table.getColumn(column.getName()) : table.getColumn(tableName, column.getName());
		if (descriptor == null) {
			return false;
		}
		left.name = descriptor.getName();
		left.value = descriptor;
		left.type = Type.COLUMN;

		Expression value = filter.getRight();
		if (op == Operator.IN && value instanceof ExprArray) {
			List<String> items = new ArrayList<String>();
			for (Expression e : ((ExprArray) value).getItems()) {
				SqlConstants c = literal(e);
				if (c == null) {
					return false;
				}
				items.add(c.getString(""));
			}
			right.items = items;
			right.name = "";
			right.type = Type.LIST;
			return true;
		}
		SqlConstants c = literal(value);
		if (c == null) {
			return false;
		}
		right.name = c.getString(null);
		right.type = c.getDataType() == DataType.NUMBER ? Type.NUMBER : c.getDataType() == DataType.BOOLEAN ? Type.BOOLEAN
				: c.getDataType() == DataType.DATETIME ? Type.DATETIME : c.getDataType() == DataType.NULL ? Type.NULL : Type.STRING;
		return true;
	}

	private static SqlConstants literal(Expression e) {
		if (e instanceof ExpressionWrapper && ((ExpressionWrapper) e).hasExpression()) {
			return ((ExpressionWrapper) e).getExpression();
		}
		return null;
	}

	/**
	 * Adds to <code>values</code> the literals the filter compares the column with (= and IN), through
	 * AND and OR.
	 */
	public static void collectValues(Expression filter, List values, String columnName) {
		if (filter instanceof BinaryFilter) {
			collectValues(((BinaryFilter) filter).getLeft(), values, columnName);
			collectValues(((BinaryFilter) filter).getRight(), values, columnName);
		} else if (filter instanceof WrapperFilter) {
			collectValues(((WrapperFilter) filter).getExpression(), values, columnName);
		} else if (filter instanceof ColumnFilter) {
			ColumnFilter cf = (ColumnFilter) filter;
			if (cf.isNegated() || !(cf.getLeft() instanceof Column) || !((Column) cf.getLeft()).getName().equalsIgnoreCase(columnName)) {
				return;
			}
			if (cf.getOperator() == Operator.EQUAL && literal(cf.getRight()) != null) {
				values.add(literal(cf.getRight()).getString(""));
			} else if (cf.getOperator() == Operator.IN && cf.getRight() instanceof ExprArray) {
				for (Expression e : ((ExprArray) cf.getRight()).getItems()) {
					if (literal(e) != null) {
						values.add(literal(e).getString(""));
					}
				}
			}
		}
	}

	/**
	 * The columns of a table with their properties: those the context was given (object
	 * <code>table</code>), else those of the connection's provider chain.
	 */
	public static TableMeta findTable(Request3 context, String name) throws ConfigException {
		Object given = context.getObject("table");
		if (given instanceof TableMeta) {
			return (TableMeta) given;
		}
		Object connection = context.getObject("connection");
		if (!(connection instanceof DataAccessConnection)) {
			throw new ConfigException("ItemCollector", "No connection is given to read the columns of the table " + name + ".");
		}
		try {
			ColumnDescriptor[] columns = ((DataAccessConnection) connection).getTopDataAccess().fetchColumns(null, null, name);
			if (columns == null || columns.length == 0) {
				throw new ConfigException("ItemCollector", "The table " + name + " has no columns.");
			}
			return new TableMeta(columns);
		} catch (ConfigException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ConfigException("ItemCollector", "Unable to read the columns of the table " + name + ": " + ex.getMessage(), ex);
		}
	}

	/**
	 * Writes the date and time constants of a statement (those bound to its parameters) as text in a format (as
	 * {@link #applyDateFormat}), as the data source reads them.
	 */
	public static void convertDateTimes(Statement2 statement, ExecutionContext context, String format) {
		if (statement == null || format == null || statement.getParameters() == null) {
			return;
		}
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat(ValueFormatter.toJavaPattern(format));
		for (ExpressionWrapper p : statement.getParameters()) {
			SqlConstants c = p.hasExpression() ? p.getExpression() : null;
			if (c != null && c.getValue() instanceof java.util.Date) {
				p.setExpression(new SqlConstants(DataType.STRING, f.format((java.util.Date) c.getValue())));
			}
		}
	}

	/**
	 * Whether a statement reaches its script without inputs built from it: it is passed through as it is
	 * (QueryPassthrough) and the request carries no values of its own.
	 */
	public static boolean hasNoParameters(ConnectionSettings settings, ServiceRequest request) {
		return RequestUtil.isPassthrough(settings, request) && !RequestUtil.overridesSettings(request, settings);
	}

	/**
	 * The text of a literal, or null when the expression is not one.
	 */
	public static String literalText(Expression e) {
		SqlConstants c = literal(e);
		return c == null ? null : c.getString("");
	}
}
