package DordeNor;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * A constant value of a SQL statement: its type and its value.
 */
public class SqlConstants implements Serializable2 {
	private static final SqlConstants NULL_VALUE = new SqlConstants(DataType.NULL, null);

	private DataType type;
	private Object value;
	private Locale locale;
	private int sqlType;
	private String format;

	public SqlConstants(DataType type, String value) {
		this(type, value, (Locale) null);
	}

	public SqlConstants(DataType type, String value, Locale locale) {
		this.type = value == null ? DataType.NULL : type;
		this.value = value;
		this.locale = locale;
	}

	/**
	 * A typed value, such as a date, with its java.sql.Types code and the format of its text.
	 */
	public SqlConstants(int sqlType, Object value, String format) {
		this.sqlType = sqlType;
		this.value = value;
		this.format = format;
		if (value == null) {
			type = DataType.NULL;
		} else if (value instanceof Number) {
			type = DataType.NUMBER;
		} else if (value instanceof Boolean) {
			type = DataType.BOOLEAN;
		} else if (value instanceof String) {
			type = DataType.STRING;
		} else {
			type = DataType.DATETIME;
		}
	}

	public static SqlConstants nullValue() {
		return NULL_VALUE;
	}

	public static SqlConstants of(Object value) {
		if (value == null) {
			return NULL_VALUE;
		}
		if (value instanceof Number) {
			return new SqlConstants(DataType.NUMBER, toPlainString((Number) value));
		}
		if (value instanceof Boolean) {
			return new SqlConstants(DataType.BOOLEAN, value.toString());
		}
		return new SqlConstants(DataType.STRING, value.toString());
	}

	public DataType getDataType() {
		return type;
	}

	public DataType getType() {
		return type;
	}

	public int getSqlType() {
		return sqlType;
	}

	public String getFormat() {
		return format;
	}

	public Object getValue() {
		return value;
	}

	public boolean isNull() {
		return type == DataType.NULL;
	}

	/**
	 * The value as text, or the default for NULL.
	 */
	public String getString(String defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		return value.toString();
	}

	public String getValue(String defaultValue) {
		return getString(defaultValue);
	}

	public String asString(String defaultValue) {
		return getString(defaultValue);
	}

	/**
	 * The value as a number, or null for NULL.
	 * @throws NumberFormatException when the text is not a number
	 */
	public BigDecimal asNumber() {
		if (value == null) {
			return null;
		}
		if (value instanceof BigDecimal) {
			return (BigDecimal) value;
		}
		if (value instanceof Number) {
			return new BigDecimal(value.toString());
		}
		if (value instanceof Boolean) {
			return ((Boolean) value) ? BigDecimal.ONE : BigDecimal.ZERO;
		}
		String s = value.toString().trim();
		if (locale != null) {
			ParsePosition pos = new ParsePosition(0);
			Number n = NumberFormat.getInstance(locale).parse(s, pos);
			if (n != null && pos.getIndex() == s.length()) {
				return new BigDecimal(n.toString());
			}
		}
		return new BigDecimal(s);
	}

	public int getInt() {
		BigDecimal n = asNumber();
		return n == null ? 0 : n.intValue();
	}

	public boolean asBoolean(boolean defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		String s = value.toString().trim();
		if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("on")) {
			return true;
		}
		if (s.equalsIgnoreCase("false") || s.equalsIgnoreCase("no") || s.equalsIgnoreCase("off")) {
			return false;
		}
		try {
			return asNumber().signum() != 0;
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Compares two constants: as numbers when both are numbers, otherwise as text
	 * (ignoring case).
	 * @return negative, zero or positive; or null when one of them is NULL
	 */
	public Integer compare(SqlConstants other) {
		if (isNull() || other == null || other.isNull()) {
			return null;
		}
		if (type == DataType.NUMBER || other.type == DataType.NUMBER) {
			try {
				return asNumber().compareTo(other.asNumber());
			} catch (NumberFormatException e) {
				// not both numbers: compared as text
			}
		}
		if (type == DataType.BOOLEAN || other.type == DataType.BOOLEAN) {
			return Boolean.compare(asBoolean(false), other.asBoolean(false));
		}
		return getString("").compareToIgnoreCase(other.getString(""));
	}

	static String toPlainString(Number n) {
		if (n instanceof BigDecimal) {
			BigDecimal d = ((BigDecimal) n).stripTrailingZeros();
			return d.scale() < 0 ? d.setScale(0).toPlainString() : d.toPlainString();
		}
		if (n instanceof Double || n instanceof Float) {
			return toPlainString(new BigDecimal(n.toString()));
		}
		return n.toString();
	}

	@Override
	public Object clone() {
		SqlConstants c = new SqlConstants(type, null, locale);
		c.type = type;
		c.value = value;
		c.sqlType = sqlType;
		c.format = format;
		return c;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof SqlConstants)) {
			return false;
		}
		SqlConstants c = (SqlConstants) o;
		return type == c.type && (value == null ? c.value == null : value.equals(c.value));
	}

	@Override
	public int hashCode() {
		return value == null ? 0 : value.hashCode();
	}

	@Override
	public String toString() {
		return ApiSession.toLiteral(this);
	}

	/**
	 * The text of a value bound to a parameter, as the rows of a memory table hold it: a date or time in the
	 * datetime format given (written with fff and zzz, as SourceDatetimeStringFormat is) for the locale given,
	 * another value as the formatter (the default one when null) writes it.
	 */
	public static String formatValue(Object value, ValueFormatter formatter, String datetimeFormat, Locale locale) {
		if (value instanceof java.util.Date && datetimeFormat != null) {
			return new java.text.SimpleDateFormat(ValueFormatter.toJavaPattern(datetimeFormat),
					locale == null ? Locale.getDefault() : locale).format((java.util.Date) value);
		}
		return (formatter == null ? ValueFormatter.DEFAULT : formatter).format(value);
	}
}
