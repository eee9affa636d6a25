package DordeNor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats dates of certificates.
 */
class DateFormatter
{
	public static String format(Date date, String pattern)
	{
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}
}
