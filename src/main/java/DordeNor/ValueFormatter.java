package DordeNor;

import java.math.BigDecimal;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.util.Base64;
import java.util.Date;

/**
 * Converts the text values of rows to typed values (String, Integer, Long, Double, BigDecimal, Boolean,
 * TextPattern for dates and times, byte[]) and typed values back to text. Date formats are written the
 * way the driver's settings write them: fff for milliseconds and zzz for the zone offset.
 */
public class ValueFormatter implements Cloneable {

	public static final ValueFormatter DEFAULT = new ValueFormatter();

	private static final DateTimeFormatter ISO_INPUT = new DateTimeFormatterBuilder().parseCaseInsensitive()
			.appendPattern("[yyyy-MM-dd][yyyy/MM/dd][MM/dd/yyyy]").optionalStart().appendPattern("['T'][' ']")
			.appendPattern("HH:mm[:ss]").optionalStart().appendFraction(ChronoField.NANO_OF_SECOND, 1, 9, true)
			.optionalEnd().optionalEnd().optionalStart().appendPattern("[XXX][XX][X]").optionalEnd()
			.parseDefaulting(ChronoField.HOUR_OF_DAY, 0).toFormatter();

	private String format = "yyyy-MM-dd HH:mm:ss";
	private String dateFormat = "yyyy-MM-dd";
	private String timeFormat = "HH:mm:ss";
	private boolean dependentTime = true;

	@Override
	public ValueFormatter clone() {
		try {
			return (ValueFormatter) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The format of date and time values.
	 */
	public void setFormat(String format) {
		this.format = format;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	public void setTimeFormat(String timeFormat) {
		this.timeFormat = timeFormat;
	}

	/**
	 * Whether a time with a zone offset is moved to the local zone (true) or read as written (false).
	 */
	public void setDependentTime(boolean dependentTime) {
		this.dependentTime = dependentTime;
	}

	public Object parse(String text, int sqlType, int scale) throws EngineException {
		return parseValue(text, sqlType, scale, false);
	}

	/**
	 * Converts text to the value of a type; toGmt moves a time with a zone offset to GMT instead of the local zone.
	 */
	public Object parseValue(String text, int sqlType, int scale, boolean toGmt) throws EngineException {
		if (text == null) {
			return null;
		}
		String s = text.trim();
		try {
			switch (sqlType) {
				case Types.TINYINT:
				case Types.SMALLINT:
				case Types.INTEGER:
					return s.length() == 0 ? null : Integer.valueOf(new BigDecimal(s).intValueExact());
				case Types.BIGINT:
					return s.length() == 0 ? null : Long.valueOf(new BigDecimal(s).longValueExact());
				case Types.REAL:
				case Types.FLOAT:
				case Types.DOUBLE:
					return s.length() == 0 ? null : Double.valueOf(s);
				case Types.DECIMAL:
				case Types.NUMERIC: {
					if (s.length() == 0) {
						return null;
					}
					BigDecimal d = new BigDecimal(s);
					return scale > 0 && d.scale() > scale ? d.setScale(scale, java.math.RoundingMode.HALF_UP) : d;
				}
				case Types.BIT:
				case Types.BOOLEAN:
					if (s.length() == 0) {
						return null;
					}
					if (s.equalsIgnoreCase("true") || s.equals("1") || s.equalsIgnoreCase("yes")) {
						return Boolean.TRUE;
					}
					if (s.equalsIgnoreCase("false") || s.equals("0") || s.equalsIgnoreCase("no")) {
						return Boolean.FALSE;
					}
					throw new EngineException("ValueFormatter", Messages.format("Cannot convert [{0}] to a boolean.", text));
				case Types.DATE:
				case Types.TIME:
				case Types.TIMESTAMP:
					return s.length() == 0 ? null : parseDateTime(s, sqlType, toGmt);
				case Types.BINARY:
				case Types.VARBINARY:
				case Types.LONGVARBINARY:
					return Base64.getDecoder().decode(s);
				default:
					return text;
			}
		} catch (EngineException e) {
			throw e;
		} catch (Exception e) {
			throw new EngineException("ValueFormatter", Messages.format("Cannot convert [{0}] to {1}.", text,
					SqlTypes.nameOf(sqlType)), e);
		}
	}

	/**
	 * A value (text or typed) as the type of a java.sql.Types code; text is parsed, numbers, booleans and dates are
	 * converted, and VARCHAR gives the text of the value.
	 */
	public Object convert(Object value, int sqlType, int scale) throws EngineException {
		if (value == null || sqlType == ValueReader.RAW) {
			return value;
		}
		if (value instanceof String) {
			return parse((String) value, sqlType, scale);
		}
		switch (sqlType) {
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
			case Types.NCHAR:
			case Types.NVARCHAR:
			case Types.LONGNVARCHAR:
				return format(value);
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
				if (value instanceof Number) {
					return Integer.valueOf(((Number) value).intValue());
				}
				break;
			case Types.BIGINT:
				if (value instanceof Number) {
					return Long.valueOf(((Number) value).longValue());
				}
				break;
			case Types.REAL:
			case Types.FLOAT:
			case Types.DOUBLE:
				if (value instanceof Number) {
					return Double.valueOf(((Number) value).doubleValue());
				}
				break;
			case Types.DECIMAL:
			case Types.NUMERIC:
				if (value instanceof BigDecimal) {
					return value;
				}
				if (value instanceof Number) {
					return new BigDecimal(SqlConstants.toPlainString((Number) value));
				}
				break;
			case Types.BIT:
			case Types.BOOLEAN:
				if (value instanceof Boolean) {
					return value;
				}
				if (value instanceof Number) {
					return Boolean.valueOf(((Number) value).doubleValue() != 0);
				}
				break;
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				if (value instanceof TextPattern) {
					return value;
				}
				if (value instanceof Date) {
					return new TextPattern((Date) value);
				}
				break;
			default:
				return value;
		}
		return parse(format(value), sqlType, scale);
	}

	/**
	 * The text of a value: dates and times with the formats set, numbers in plain notation, binary in base64.
	 */
	public String format(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof TextPattern) {
			return formatDate(((TextPattern) value).toTimestamp(), format);
		}
		if (value instanceof java.sql.Date) {
			return formatDate((Date) value, dateFormat);
		}
		if (value instanceof java.sql.Time) {
			return formatDate((Date) value, timeFormat);
		}
		if (value instanceof Date) {
			return formatDate((Date) value, format);
		}
		if (value instanceof BigDecimal) {
			return ((BigDecimal) value).toPlainString();
		}
		if (value instanceof Double || value instanceof Float) {
			double d = ((Number) value).doubleValue();
			if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
				return Long.toString((long) d);
			}
			return value.toString();
		}
		if (value instanceof byte[]) {
			return Base64.getEncoder().encodeToString((byte[]) value);
		}
		return value.toString();
	}

	private TextPattern parseDateTime(String s, int sqlType, boolean toGmt) throws EngineException {
		if (sqlType == Types.TIME && s.indexOf('-') < 0 && s.indexOf('/') < 0) {
			LocalTime time = LocalTime.parse(s.replace(',', '.'));
			return new TextPattern(LocalDateTime.of(LocalDate.of(1970, 1, 1), time));
		}
		java.time.temporal.TemporalAccessor parsed = ISO_INPUT.parse(s.replace(',', '.'));
		LocalDateTime local = LocalDateTime.of(LocalDate.from(parsed), LocalTime.from(parsed));
		if (parsed.isSupported(ChronoField.OFFSET_SECONDS) && dependentTime) {
			OffsetDateTime odt = OffsetDateTime.of(local, ZoneOffset.ofTotalSeconds(parsed.get(ChronoField.OFFSET_SECONDS)));
			local = toGmt ? odt.withOffsetSameInstant(ZoneOffset.UTC).toLocalDateTime()
					: odt.atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime();
		}
		if (sqlType == Types.DATE) {
			local = local.toLocalDate().atStartOfDay();
		}
		return new TextPattern(local);
	}

	private static String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(toJavaPattern(pattern)).format(date);
	}

	/**
	 * The java.text.SimpleDateFormat pattern of a format written with fff (milliseconds) and zzz (zone offset).
	 */
	static String toJavaPattern(String pattern) {
		return pattern.replace("fff", "SSS").replace("zzz", "XXX");
	}
}
