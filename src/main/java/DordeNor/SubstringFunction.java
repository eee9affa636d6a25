/*
 * Implements SUBSTRING with a 1-based start: ("hello","2","3") becomes start 1 and end 4,
 * returning "ell".
 */
package DordeNor;

public class SubstringFunction extends ScalarFunction implements Formatter {

	@Override
	public String getXmlInfo() {
		return "<rsb:info title='SUBSTRING(expression,integer_start,integer_length)'"
				+ " desc='Returns the part of the string with the specified length; starts at the specified index.'>"
				+ "<ns prefix=SqlString         name=http://www.rssbus.com/formatters/string />"
				+ "<input name='expression' desc='The character string.' req='true' />"
				+ "<input name='start' desc='The positive integer that specifies the start index of "
				+ "characters to return.' req='true'/>"
				+ "<input name='length' desc='The positive integer that specifies how many characters will be "
				+ "returned.' req='true'/>"
				+ "<output desc='The part of the string.'/>"
				+ "</rsb:info>";
	}

	@Override
	public String evaluate(String[] args) throws ServiceException {
		if (args == null || args.length != 3)
			throw Messages.create(StringUtil.nameOf(this), "You must set three parameters.", new Object[0]);

		if (args[0] == null)
			return null;

		String substr = args[0];

		int start = -1;
		try {
			// An unparsable or non-positive start falls back to index 0, so ("hello","0","2")
			// returns "he".
			start = Integer.parseInt(args[1]) - 1;
		} catch (Exception e) {
		}
		if (start < 0)
			start = 0;

		// A start past the end returns an empty string before the length is checked at all.
		if (start >= substr.length())
			return "";

		int length = -1;
		try {
			// An unparsable length stays -1 and is rejected like a negative one; zero is allowed
			// and yields an empty string.
			length = Integer.parseInt(args[2]);
		} catch (Exception e) {
		}
		if (length < 0)
			throw Messages.create(StringUtil.nameOf(this), "You must specify a positive number for the length.", new Object[0]);

		// The end is clamped to the string length: ("hello","4","10") gives substring(3, 5), which
		// is "lo".
		substr = substr.substring(start, Math.min(substr.length(), start + length));
		return substr;
	}
}
