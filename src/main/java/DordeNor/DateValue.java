package DordeNor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The calendar primitive for the API.
 */
public class DateValue {

	/** Internal calendar container. */
	private GregorianCalendar calendar = null;

  public final static String DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
  public final static String DATE_PATTERN = "yyyy-MM-dd";
  private final static String DEFAULT_DATETIME_PATTERN = DATETIME_PATTERN;
  
	/**
	 * Creates a date set to the current date and time.
	 */
	public DateValue() {
		calendar = new GregorianCalendar();
	}
	
	/**
	 * Creates a date.
	 * 
	 * @param year
	 * @param month
	 * @param dayOfMonth
	 */
	public DateValue(int year, int month, int dayOfMonth) {
		// The month parameter is 1-based, but GregorianCalendar counts from 0, so month 3 is
		// stored as 2.
		calendar = new GregorianCalendar(year, month - 1, dayOfMonth);
	}

	/**
	 * Creates a date and time.
	 * 
	 * @param year
	 * @param month
	 * @param dayOfMonth
	 * @param hourOfDay
	 * @param minute
	 * @param second
	 */
	public DateValue(int year, int month, int dayOfMonth, int hourOfDay, int minute, int second) {
		// The same 1-based month conversion as the date-only constructor.
		calendar = new GregorianCalendar(year, month - 1, dayOfMonth, hourOfDay, minute, second);
	}
	
	/**
	 * Parse a DateTime string, where the date is in DateTime format.
	 * 
	 * @param value
	 * @throws ConfigException
	 */
	public static DateValue parse(String value) throws ConfigException {
		// TODO Impelementation.
		throw new ConfigException("parse", "TODO: Doesn't implementation in Java version.");
	}

	/**
	 * Parse a DateTime string, in the format specified by the format string.
	 * 
	 * @param value
	 * @param format
	 * @throws Exception
	 */
	public static DateValue parseWithFormat(String value, String format) throws Exception {
		if (format != null && format.length() > 0) {
			DateValue val = null;
			
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(format);
				// Non-lenient, so out-of-range fields such as month 13 fail instead of rolling
				// over.
				sdf.setLenient(false);
				Date date = sdf.parse(value);
				// Date.getYear counts from 1900 and getMonth from 0, hence the +1900 and +1.
				// Milliseconds are not carried over, and fields are read in the default time zone.
				val = new DateValue(date.getYear() + 1900, date.getMonth() + 1, date.getDate(),
						  date.getHours(), date.getMinutes(), date.getSeconds());
			} catch (Exception ex) {
				// Any failure, including a null value, is reported with the input text only; the
				// original cause is not attached.
				throw new Exception("Error parsing Date value [" + value + "].");
			}

			return val;
		} else 
			throw new Exception("Error parsing Date value with no format.");
	}

	/**
	 * Gets the current local date and time.
	 */
	public static DateValue now() {
		return new DateValue();
	}
	
	/**
	 * Return a datetime string describing the date and time.  The date
     * is formatted as "yyyy-MM-dd HH:mm:ss".
     * @return a datetime string describing the date and time.
	 */
	public String toDateTimeString() {
		return format(DATETIME_PATTERN);
	}

	/**
	 * Return a date string describing the date. The date
     * is formatted as "yyyy-MM-dd".
     * @return a date string describing the date and time.
	 */
	public String toDateString() {
		return format(DATE_PATTERN);
	}

	/** Return the year of the date. */
	public int getYear() {
		return calendar.get(GregorianCalendar.YEAR);
	}
	
	/** Return the month of the date. */ 
	public int getMonth() {
		// Converted back to 1-based to match the constructors.
		return calendar.get(GregorianCalendar.MONTH) + 1;
	}

	/** Return the day of the date. */ 
	public int getDay() {
		return calendar.get(GregorianCalendar.DAY_OF_MONTH);
	}

	/** Return the hour of the date. */ 
	public int getHour() {
		return calendar.get(GregorianCalendar.HOUR_OF_DAY);
	}

	/** Return the minute of the date. */ 
	public int getMinute() {
		return calendar.get(GregorianCalendar.MINUTE);
	}

	/** Return the second of the date. */ 
	public int getSecond() {
		return calendar.get(GregorianCalendar.SECOND);
	}

	/** Return the millisecond of the date. */ 
	public int getMillisecond() {
		return calendar.get(GregorianCalendar.MILLISECOND);
	}

  /**
   * Formats the date according to the specified format string.
   * The format string consists of characters representing the date
   * and time portions to include in the output.  For example,
   * the format "yyyy-MM-dd" returns a date such as "2004-03-15".
   * An empty or null format uses "yyyy-MM-dd HH:mm:ss".
   * @param format a format string.
   * @return a formatted date.
   */
	public String format(String format) {
	  // A null or empty format falls back to the datetime pattern.
	  if (format == null || format.length() <= 0)
	    format = DEFAULT_DATETIME_PATTERN;
	  
	  // A new formatter is made per call; SimpleDateFormat instances are not thread-safe.
	  SimpleDateFormat sdf = new SimpleDateFormat(format);
	  return sdf.format(calendar.getTime());
	}
	
}
