package DordeNor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

class RssDate {
	/**
	 * Order matters: when several formats parse a string, the match from the earliest format wins
	 * unless the Z rule in pickClosestDate applies.
	 */
	public static final String[] DATE_FORMATS =
		new String[]{
			"EEE, d MMM yy HH:mm:ss Z",			//rfc 822, +0000

			"EEE, d MMM yyyy HH:mm:ss Z",		//rfc 822, +0000

			"d MMM yy HH:mm:ss Z",				//rfc 822, +0000

			"d MMM yyyy HH:mm:ss Z",			//rfc 822, +0000

			"MM/dd/yyyy HH:mm:ss",			/* our format */
			"EEEE, MMMM dd, yyyy h:mm:ss a",
			"yyyy'-'MM'-'dd'T'HH':'mm':'ss",
			"yyyy'-'MM'-'dd HH':'mm':'ss'Z'",
			"M/d/yyyy hh:mm:ss a",
			"M/d/yyyy hh:mm a",
			"EEEE, MMMM dd, yyyy h:mm:ss a",
			"EEEE, MMMM dd yyyy h:mm a",
			"yyMMddHHmmssZ",
			"yyyyMMddHHmmssZ",
			"yyyyMMddHHmmss'Z'",
			"yyMMddHHmmss'Z'",
			"yyMMddHHmmsszzzz",
			"yyyyMMddHHmmsszzzz",
			"yyyyMMddHHmmssSSSS",
			"dd-MMM-yyyy HH:mm:ss"
		};

	static Date parseWithFormat( String format, String dateStr)
	{
		try
		{
			// A new formatter per call, since SimpleDateFormat is not thread-safe; the US locale
			// makes day and month names parse in English.
			SimpleDateFormat sdf = new SimpleDateFormat( format, locale);
			// Formats with a literal Z are read as GMT.
			if (format.endsWith("'Z'"))
				sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			return sdf.parse(dateStr);
		}
		catch (Exception ex)
		{
			// Any failure returns null so the caller can try the next format.
			return null;
		}
	}

	public static String formatNow( String format)
	{
		return new RssDate().format2( format );
	}

	/**
	 * Tries to figure out format of the given date string.
	 *
	 * @param dateStr A string representation of the date.
	 */
	static Date parseDate( String dateStr) { return parseDateAny(dateStr, true); }

	/**
	 * Tries to figure out format of the given date string.
	 *
	 * @param dateStr A string representation of the date.
	 */
	static Date parseDateAny( String dateStr, boolean strict)
	{
		return parseDateFromFormats( dateStr, DATE_FORMATS, strict);
	}

	/**
	 * Given a set of formats and the resulting dates, pick the most appropriate date/format
	 */

	static Date pickClosestDate( Vector formats, Vector results, String dateStr )
	{
		// No match gives null, which parseDateFromFormats turns into error 202.
		if( formats.size() == 0 )
			return null;

		// Tough case. The given dateStr is the XXXXZ (UTC) version of the desire format.
		// Strip off the Z and try to find a matching format and return that date.
		for( int i = formats.size()-1; i >= 0; i-- )
		{
			String format = (String) formats.get( i );
			String thisDate = dateStr;
			// Only try to match if the format ends with 'Z' and the dateStr ends with the letter Z
			if( format.endsWith( "'Z'" ) && thisDate.endsWith( "Z" ))
			{
				// Drops the three-character quoted Z from the pattern and the Z from the input;
				// equal lengths mean one pattern letter per input character. For example,
				// yyMMddHHmmss has 12 letters and matches 12 digits plus Z.
				String stripped1 = format.substring( 0, format.length() - 3 );
				String stripped2 = thisDate.substring( 0, thisDate.length() - 1 );

				if( stripped1.length() == stripped2.length())
					return (Date)results.get( i );
			}
		}

		// Otherwise the match from the earliest format in the list.
		return (Date)results.get( 0 );
	}

	static Date parseDateFromFormats( String dateStr, String[] formats, boolean strict)
	{
		try
		{
			Date result;
			Vector dates = new Vector();
			Vector datesUsed = new Vector();

			for (var i=0; i < formats.length; i++)
			{
				// Every format is tried, not just the first that parses, so pickClosestDate can
				// choose among them.
				if ((result = parseWithFormat(formats[i], dateStr)) != null)
				{
					datesUsed.add( formats[i] );
					dates.add( result );
				}
			}

			Date retVal = pickClosestDate( datesUsed, dates, dateStr );

			if (retVal != null)
				return retVal;

		}
		catch (Exception ex) {;}

		// Reached when nothing parsed or any exception occurred.
		throw new ErrorCodeException( 202, "Date string is in an unknown format.");
	}

	static String formatDate(Date date, String format)
	{
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
			// Patterns ending in a literal Z are written in GMT so the Z holds; others use the
			// default time zone.
			if (format.endsWith("'Z'"))
				sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			return sdf.format(date);
		} catch (Exception ex) {
			// An invalid pattern surfaces as error 202.
			throw new ErrorCodeException( 202, "Could not understand date format string." );
		}
	}

	static String normalizeDate(String date) throws ErrorCodeException
	{
		String stripTimeZone = date;
		int tzStart = stripTimeZone .indexOf('(');
		int tzEnd = stripTimeZone .indexOf(')');

		// Removes the first parenthesised part, so "+0000 (UTC)" loses "(UTC)" before parsing.
		if (tzStart > -1 && tzEnd > tzStart)
			stripTimeZone = stripTimeZone.substring(0,tzStart)+stripTimeZone.substring(tzEnd+1);

		// Output is always MM/dd/yyyy HH:mm:ss in the default time zone.
		return formatDate(parseDate(stripTimeZone ), "MM/dd/yyyy HH:mm:ss");
	}

	public static String formatRfc822Now()
	{
		return formatNow( "EEE, d MMM yyyy HH:mm:ss Z" );
	}

	private static Locale locale = Locale.US;

	private Calendar calendar = null;

	public static RssDate create() {
		return new RssDate();
	}


	public RssDate() {
		this( new Date() );
	}

	public RssDate( Date date )
	{
		calendar = Calendar.getInstance();
		calendar.setTime( date );
	}

	public RssDate( long dateInMilliSeconds )
	{
		calendar = Calendar.getInstance();

		// Set the time while in GMT, then restore the original time zone.
		TimeZone oldTimeZone= calendar.getTimeZone();
		calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
		calendar.setTime( new Date( dateInMilliSeconds ) );
		calendar.setTimeZone(oldTimeZone);
	}

	@Override
	public String toString() {
		return format2(  "MM/dd/yyyy HH:mm:ss" );
	}

	public String format2( String format)
	{
		return formatDate( getDate(), format );
	}

	public Date getDate() {
		return calendar.getTime();
	}

	public long getMillisGmt() {
		Calendar tmpCal = (Calendar) calendar.clone();
		tmpCal.setTime( getDate() );
		tmpCal.setTimeZone(TimeZone.getTimeZone("GMT"));
		return tmpCal.getTimeInMillis();
	}

	public String formatGmt( String format)
	{
		Calendar tmpCal = (Calendar) calendar.clone();
		tmpCal.setTime( getDate() );
		tmpCal.setTimeZone(TimeZone.getTimeZone("GMT"));

		// Always formats in GMT, unlike format2, which uses GMT only for literal Z patterns.
		SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		return sdf.format(tmpCal.getTime());
	}


	public int getDayOfMonth() {
		return calendar.get( Calendar.DAY_OF_MONTH );
	}

	public RssDate addMillis( long millis )
	{
		// Mutates this instance and returns it for chaining; no copy is made.
		calendar.setTimeInMillis( calendar.getTimeInMillis() + millis );
		return this;
	}

	public RssDate addSeconds( int seconds )
	{
		// Also mutates in place, so new RssDate().addSeconds(n) gives a time n seconds ahead.
		calendar.add( Calendar.SECOND, seconds );
		return this;
	}

	public int compareWith( RssDate that )
	{
		// Negative, zero or positive as this date is before, equal to or after that one.
		return this.getDate().compareTo( that.getDate() );
	}
}
