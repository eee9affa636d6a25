package DordeNor;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.Date;

/**
 * A date and time of day as the engine holds it: year, month (1-12), day, hour, minute, second and
 * millisecond, without a time zone. Values compare by time.
 */
public class TextPattern implements Comparable<TextPattern> {

	private final LocalDateTime value;

	/**
	 * The current date and time.
	 */
	public TextPattern() {
		this(LocalDateTime.now());
	}

	public TextPattern(int year, int month, int day) {
		this(year, month, day, 0, 0, 0, 0);
	}

	public TextPattern(int year, int month, int day, int hour, int minute, int second) {
		this(year, month, day, hour, minute, second, 0);
	}

	public TextPattern(int year, int month, int day, int hour, int minute, int second, int millisecond) {
		this(LocalDateTime.of(year, month, day, hour, minute, second, millisecond * 1000000));
	}

	public TextPattern(LocalDateTime value) {
		this.value = value;
	}

	public TextPattern(Date date) {
		this(new Timestamp(date.getTime()).toLocalDateTime());
	}

	/**
	 * Parses text with a java.text.SimpleDateFormat pattern; null when the text does not match.
	 */
	public static TextPattern parseDate(String text, String pattern) {
		if (text == null) {
			return null;
		}
		try {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			format.setLenient(false);
			return new TextPattern(format.parse(text));
		} catch (Exception e) {
			return null;
		}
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

	public int getHour() {
		return value.getHour();
	}

	public int getMinute() {
		return value.getMinute();
	}

	public int getSecond() {
		return value.getSecond();
	}

	public int getMillisecond() {
		return value.getNano() / 1000000;
	}

	public int getDayOfYear() {
		return value.getDayOfYear();
	}

	/**
	 * The day of the week, 1 (Sunday) to 7 (Saturday).
	 */
	public int getDayOfWeek() {
		return value.getDayOfWeek().getValue() % 7 + 1;
	}

	public LocalDateTime toLocalDateTime() {
		return value;
	}

	public Timestamp toTimestamp() {
		return Timestamp.valueOf(value);
	}

	public DateValue getDateValue() {
		return new DateValue(getYear(), getMonth(), getDay(), getHour(), getMinute(), getSecond());
	}

	@Override
	public int compareTo(TextPattern other) {
		return value.compareTo(other.value);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof TextPattern && value.equals(((TextPattern) other).value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	/**
	 * The value as yyyy-MM-dd HH:mm:ss, with the milliseconds when there are any.
	 */
	@Override
	public String toString() {
		String text = String.format("%04d-%02d-%02d %02d:%02d:%02d", getYear(), getMonth(), getDay(), getHour(),
				getMinute(), getSecond());
		return getMillisecond() == 0 ? text : text + String.format(".%03d", getMillisecond());
	}

	/**
	 * The date and time a number of days later (earlier for a negative number).
	 */
	public TextPattern addDays(int days) {
		TextPattern later = new TextPattern(value.plusDays(days));
		return later;
	}
}
