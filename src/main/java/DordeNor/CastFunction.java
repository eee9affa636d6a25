package DordeNor;

import java.sql.Types;

/**
 * <code>CAST(value AS type)</code>, called with the arguments (value, type name): the value converted
 * to the type, a schema's or a JDBC type name, with its length or precision and scale in parentheses.
 */
class CastFunction extends FunctionBase
{
	public CastFunction()
	{
		this(false);
	}

	public CastFunction(boolean serverSide)
	{
		super("CAST", -99, 2, 2, serverSide);
	}

	@Override
	public Object evaluate(Object[] args) throws Exception
	{
		checkArguments(args);
		if (isNull(args[0])) {
			return null;
		}
		String typeName = TypeConverter.asString(args[1], "");
		int type = SqlTypes.toType(typeName);
		String text = TypeConverter.asString(args[0], "");
		if (SqlTypes.isText(type)) {
			int length = sizeOf(typeName, 0, -1);
			return length >= 0 && text.length() > length ? text.substring(0, length) : text;
		}
		if (args[0] instanceof Boolean && SqlTypes.isNumeric(type)) {
			text = ((Boolean) args[0]).booleanValue() ? "1" : "0";
		}
		if (type == Types.INTEGER || type == Types.SMALLINT || type == Types.TINYINT || type == Types.BIGINT) {
			text = TypeConverter.asString(new java.math.BigDecimal(text.trim()).setScale(0, java.math.RoundingMode.DOWN), "");
		}
		return ValueFormatter.DEFAULT.parseValue(text, type, sizeOf(typeName, 1, 0), false);
	}

	/**
	 * The type of the result is the type named by the second argument.
	 */
	@Override
	public ColumnBinding evaluate(ColumnBinding[] values) throws Exception
	{
		if (values != null && values.length > 1 && values[1] != null && values[1].getType() != null) {
			String typeName = values[1].getType().asString("");
			return new ColumnInfo(new ColumnDescriptor(getName(), SqlTypes.toType(typeName), Math.max(0, sizeOf(typeName, 0, 0))), null);
		}
		return super.evaluate(values);
	}

	/**
	 * The number at a position in the parentheses of a type name, such as the length of VARCHAR(20)
	 * or the scale of DECIMAL(10,2).
	 */
	private static int sizeOf(String typeName, int position, int defaultValue)
	{
		int open = typeName.indexOf('(');
		int close = typeName.indexOf(')', open + 1);
		if (open < 0 || close < 0) {
			return defaultValue;
		}
		String[] parts = typeName.substring(open + 1, close).split(",");
		return position < parts.length ? (int) ConfigUtil.toLong(parts[position].trim(), defaultValue) : defaultValue;
	}
}
