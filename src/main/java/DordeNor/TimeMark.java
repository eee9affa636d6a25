package DordeNor;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.util.Date;
import java.util.Locale;

/**
 * A date and time as the engine handles it: a date, a time of day and, when known, a UTC offset; its kind
 * says whether it stands for a date and time (0), a date (1) or a time of day (2). Formats use the engine's
 * (.NET style) patterns: <code>yyyy MM dd HH hh mm ss fff tt zzz K</code>, text in quotes, any other
 * letter as itself; the pattern <code>file</code> gives the Windows file time.
 */
public class TimeMark {

	public static final int KIND_DATETIME = 0, KIND_DATE = 1, KIND_TIME = 2;

	private LocalDateTime value;
	private ZoneOffset zone;
	private int kind = KIND_DATETIME;

	/**
	 * The current local date and time.
	 */
	public TimeMark() {
		this.value = LocalDateTime.now();
	}

	/**
	 * The instant of the milliseconds since 1970-01-01 UTC, in UTC.
	 */
	public TimeMark(long millis) {
		this.value = LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneOffset.UTC);
		this.zone = ZoneOffset.UTC;
	}

	/**
	 * The date's local date and time.
	 */
	public TimeMark(Date date) {
		this.value = LocalDateTime.ofInstant(Instant.ofEpochMilli(date.getTime()), ZoneId.systemDefault());
	}

	public TimeMark(int year, int month, int day) {
		this(year, month, day, 0, 0, 0);
		this.kind = KIND_DATE;
	}

	public TimeMark(int year, int month, int day, int hour, int minute, int second) {
		this.value = LocalDateTime.of(year, month, day, hour, minute, second);
	}

	public TimeMark(LocalDate date, LocalTime time, ZoneOffset zone) {
		this.value = LocalDateTime.of(date, time == null ? LocalTime.MIDNIGHT : time);
		this.zone = zone;
	}

	/**
	 * The current date and time in UTC.
	 */
	public static TimeMark now() {
		return new TimeMark(System.currentTimeMillis());
	}

	/**
	 * Reads a date and time; a value without an offset stays without one.
	 */
	public static TimeMark parse(String text) throws ConfigException {
		return parse(text, false, false);
	}

	/**
	 * Reads a date and time; a value without an offset is taken as local time when <code>local</code>,
	 * as UTC when <code>utc</code>, else kept without an offset. A value with an offset is moved to UTC
	 * when <code>utc</code>.
	 */
	public static TimeMark parse(String text, boolean local, boolean utc) throws ConfigException {
		TimeMark t = read(text);
		if (t.zone == null) {
			if (utc) {
				t.zone = ZoneOffset.UTC;
			} else if (local) {
				t.zone = ZoneId.systemDefault().getRules().getOffset(t.value);
			}
		} else if (utc) {
			t.value = t.value.atOffset(t.zone).withOffsetSameInstant(ZoneOffset.UTC).toLocalDateTime();
			t.zone = ZoneOffset.UTC;
		}
		return t;
	}

	/**
	 * Reads a date and time, a date alone meaning the start of that day.
	 */
	public static TimeMark parseBegin(String text, boolean utc) throws ConfigException {
		return parse(text, false, utc);
	}

	/**
	 * Reads a date and time written with the pattern.
	 */
	public static TimeMark parseFormatted(String text, String pattern) throws ConfigException {
		try {
			DateTimeFormatter f = DateTimeFormatter.ofPattern(javaPattern(pattern), Locale.ROOT);
			java.time.temporal.TemporalAccessor ta = f.parseBest(text.trim(), java.time.OffsetDateTime::from, LocalDateTime::from, LocalDate::from, LocalTime::from);
			TimeMark t = new TimeMark(0L);
			t.zone = null;
			if (ta instanceof java.time.OffsetDateTime) {
				t.value = ((java.time.OffsetDateTime) ta).toLocalDateTime();
				t.zone = ((java.time.OffsetDateTime) ta).getOffset();
			} else if (ta instanceof LocalDateTime) {
				t.value = (LocalDateTime) ta;
			} else if (ta instanceof LocalDate) {
				t.value = ((LocalDate) ta).atStartOfDay();
				t.kind = KIND_DATE;
			} else {
				t.value = LocalDate.of(1970, 1, 1).atTime((LocalTime) ta);
				t.kind = KIND_TIME;
			}
			return t;
		} catch (RuntimeException ex) {
			throw new ConfigException("TimeMark", "The value '" + text + "' does not match the date format " + pattern + ".", ex);
		}
	}

	private static TimeMark read(String text) throws ConfigException {
		if (text == null || text.trim().length() == 0) {
			throw new ConfigException("TimeMark", "No date was given.");
		}
		String s = text.trim();
		try {
			TimeMark t = new TimeMark(0L);
			t.zone = null;
			if (s.matches("\\d{1,2}:\\d{2}(:\\d{2}(\\.\\d+)?)?")) {
				t.value = LocalDate.of(1970, 1, 1).atTime(LocalTime.parse(s.indexOf(':') == 1 ? "0" + s : s));
				t.kind = KIND_TIME;
				return t;
			}
			if (s.matches("\\d{1,2}/\\d{1,2}/\\d{4}.*")) {
				String[] dt = s.split("\\s+", 2);
				String[] p = dt[0].split("/");
				LocalDate d = LocalDate.of(Integer.parseInt(p[2]), Integer.parseInt(p[0]), Integer.parseInt(p[1]));
				t.value = dt.length > 1 ? d.atTime(LocalTime.parse(dt[1].indexOf(':') == 1 ? "0" + dt[1] : dt[1])) : d.atStartOfDay();
				t.kind = dt.length > 1 ? KIND_DATETIME : KIND_DATE;
				return t;
			}
			if (s.matches("\\d{4}-\\d{2}-\\d{2}")) {
				t.value = LocalDate.parse(s).atStartOfDay();
				t.kind = KIND_DATE;
				return t;
			}
			String iso = s.replace(' ', 'T');
			if (iso.endsWith("Z") || iso.endsWith("z")) {
				t.value = LocalDateTime.parse(iso.substring(0, iso.length() - 1));
				t.zone = ZoneOffset.UTC;
				return t;
			}
			int sign = Math.max(iso.lastIndexOf('+'), iso.lastIndexOf('-'));
			if (sign > 10) {
				t.value = LocalDateTime.parse(iso.substring(0, sign));
				t.zone = ZoneOffset.of(iso.substring(sign));
				return t;
			}
			t.value = LocalDateTime.parse(iso);
			return t;
		} catch (RuntimeException ex) {
			throw new ConfigException("TimeMark", "The value '" + text + "' is not a valid date.", ex);
		}
	}

	/* ============================================================================================= */
	/* Values.                                                                                       */
	/* ============================================================================================= */

	/**
	 * The milliseconds since 1970-01-01 UTC (a value without an offset is taken as local time).
	 */
	public long getMillis() {
		ZoneOffset z = zone != null ? zone : ZoneId.systemDefault().getRules().getOffset(value);
		return value.toInstant(z).toEpochMilli();
	}

	/**
	 * The value as a JDBC value: a java.sql.Date, Time or Timestamp by its kind.
	 */
	public Date getValue() {
		if (kind == KIND_DATE) {
			return java.sql.Date.valueOf(value.toLocalDate());
		}
		if (kind == KIND_TIME) {
			return java.sql.Time.valueOf(value.toLocalTime());
		}
		return zone == null ? java.sql.Timestamp.valueOf(value) : new java.sql.Timestamp(getMillis());
	}

	public LocalDate getDatePart() {
		return value.toLocalDate();
	}

	public LocalTime getTimePart() {
		return value.toLocalTime();
	}

	/**
	 * The UTC offset, or null when the value has none.
	 */
	public ZoneOffset getZonePart() {
		return zone;
	}

	public int getYear() {
		return value.getYear();
	}

	public int getMonth() {
		return value.getMonthValue();
	}

	public int getDay() {
		return value.getDayOfMonth();
	}

	public int getKind() {
		return kind;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public void addDays(int days) {
		value = value.plusDays(days);
	}

	public void addSeconds(long seconds) {
		value = value.plusSeconds(seconds);
	}

	/**
	 * The value in the ISO form of its kind (<code>yyyy-MM-dd'T'HH:mm:ss[.fff][zzz]</code>).
	 */
	public String format() {
		if (kind == KIND_DATE) {
			return format("yyyy-MM-dd");
		}
		if (kind == KIND_TIME) {
			return format(value.get(ChronoField.MILLI_OF_SECOND) == 0 ? "HH:mm:ss" : "HH:mm:ss.fff");
		}
		String p = value.get(ChronoField.MILLI_OF_SECOND) == 0 ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyy-MM-dd'T'HH:mm:ss.fff";
		return format(zone == null ? p : p + "K");
	}

	/**
	 * The value written with an engine pattern, or the Windows file time for <code>file</code>.
	 */
	public String format(String pattern) {
		if ("file".equalsIgnoreCase(pattern)) {
			return String.valueOf((getMillis() + 11644473600000L) * 10000L);
		}
		ZoneOffset z = zone != null ? zone : ZoneId.systemDefault().getRules().getOffset(value);
		return DateTimeFormatter.ofPattern(javaPattern(pattern), Locale.ROOT).format(value.atOffset(z));
	}

	@Override
	public String toString() {
		return format();
	}

	/**
	 * Turns an engine (.NET style) pattern into a java.time pattern.
	 */
	static String javaPattern(String pattern) {
		StringBuilder out = new StringBuilder();
		int i = 0;
		while (i < pattern.length()) {
			char c = pattern.charAt(i);
			int run = 1;
			while (i + run < pattern.length() && pattern.charAt(i + run) == c) {
				run++;
			}
			if (c == '\'') {
				int close = pattern.indexOf('\'', i + 1);
				if (close < 0) {
					close = pattern.length() - 1;
				}
				out.append(pattern, i, close + 1);
				i = close + 1;
				continue;
			}
			switch (c) {
			case 'y':
				out.append(run == 2 ? "yy" : "yyyy");
				break;
			case 'M':
				out.append(repeat('M', Math.min(run, 4)));
				break;
			case 'd':
				out.append(run <= 2 ? repeat('d', run) : (run == 3 ? "EEE" : "EEEE"));
				break;
			case 'H': case 'h': case 'm': case 's':
				out.append(repeat(c, Math.min(run, 2)));
				break;
			case 'f': case 'F':
				out.append(repeat('S', run));
				break;
			case 't':
				out.append('a');
				break;
			case 'z':
				out.append(run >= 3 ? "xxx" : "x");
				break;
			case 'K':
				out.append("XXX");
				break;
			default:
				if (Character.isLetter(c)) {
					out.append('\'').append(repeat(c, run)).append('\'');
				} else {
					out.append(repeat(c, run));
				}
			}
			i += run;
		}
		return out.toString();
	}

	private static String repeat(char c, int n) {
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < n; k++) {
			sb.append(c);
		}
		return sb.toString();
	}

	public void addMonths(int months) {
		value = value.plusMonths(months);
	}

	public void addYears(int years) {
		value = value.plusYears(years);
	}

	/**
	 * Compares the instants of two times (those without an offset read in the local zone).
	 */
	public int compareTo(TimeMark other) {
		long a = getMillis();
		long b = other.getMillis();
		return a < b ? -1 : (a == b ? 0 : 1);
	}

	/**
	 * Whether two times stand for the same instant, to the second.
	 */
	public boolean matches(TimeMark other) {
		long a = getMillis() / 1000;
		long b = other.getMillis() / 1000;
		return a == b;
	}
}
