package DordeNor;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Date;

/**
 * Converts the argument values of functions: numbers, text and dates. A null value gives the default;
 * a value that cannot be converted is an error.
 */
public class TypeConverter {

	public static String asString(Object value, String defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		if (value instanceof String) {
			return (String) value;
		}
		if (value instanceof Double || value instanceof Float) {
			double d = ((Number) value).doubleValue();
			if (!Double.isNaN(d) && !Double.isInfinite(d)) {
				return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
			}
		}
		if (value instanceof BigDecimal) {
			return ((BigDecimal) value).toPlainString();
		}
		if (value instanceof TextPattern || value instanceof Date) {
			return ValueFormatter.DEFAULT.format(value);
		}
		if (value instanceof byte[]) {
			return new String((byte[]) value, java.nio.charset.StandardCharsets.UTF_8);
		}
		return value.toString();
	}

	public static String toText(Object value, String defaultValue) {
		return asString(value, defaultValue);
	}

	public static int asInt(Object value, int defaultValue) throws EngineException {
		if (value == null) {
			return defaultValue;
		}
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue() ? 1 : 0;
		}
		return toNumber(value, "an integer").intValue();
	}

	public static double asDouble(Object value, double defaultValue) throws EngineException {
		if (value == null) {
			return defaultValue;
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue() ? 1 : 0;
		}
		return toNumber(value, "a number").doubleValue();
	}

	public static double toDouble(Object value, double defaultValue) throws EngineException {
		return asDouble(value, defaultValue);
	}

	/**
	 * The date and time of a value: a date, or text in one of the formats ValueFormatter reads.
	 */
	public static TextPattern toDate(Object value, TextPattern defaultValue) throws EngineException {
		if (value == null) {
			return defaultValue;
		}
		if (value instanceof TextPattern) {
			return (TextPattern) value;
		}
		if (value instanceof Date) {
			return new TextPattern((Date) value);
		}
		String text = asString(value, "").trim();
		if (text.length() == 0) {
			return defaultValue;
		}
		return (TextPattern) ValueFormatter.DEFAULT.parseValue(text, Types.TIMESTAMP, 0, false);
	}

	public static TextPattern toDateTime(Object value, TextPattern defaultValue) throws EngineException {
		return toDate(value, defaultValue);
	}

	private static BigDecimal toNumber(Object value, String what) throws EngineException {
		String text = asString(value, "").trim();
		try {
			return new BigDecimal(text);
		} catch (NumberFormatException ex) {
			throw new EngineException("Convert", Messages.format("Cannot convert [{0}] to {1}.", text, what));
		}
	}
}
