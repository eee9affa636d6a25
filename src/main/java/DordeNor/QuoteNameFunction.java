/*
 * Implements a QUOTENAME-style function that wraps a string in a delimiter and doubles every
 * occurrence of that delimiter inside it.
 */
package DordeNor;

public class QuoteNameFunction extends ScalarFunction implements Formatter {
	@Override
	public String getDocumentation() {
		return "<rsb:info title='QUOTENAME(character_string [, quote_character])' desc='Returns a valid SQL Server-delimited identifier by adding the necessary delimiters to the specified Unicode string.'><ns prefix=SqlString         name=http://www.vendor.example/formatters/string /><input name='character_string' desc='The string of Unicode character data. The string is limited to 128 characters. Inputs greater than 128 characters return null.' req='true' /><input name='quote_character' desc='The optional single character to be used as the delimiter. Can be a single quotation mark, a left or right bracket, or a double quotation mark. If quote_character is not specified brackets are used.' /><output desc='The quoted string.'/></rsb:info>";
	}

	@Override
	public String evaluate(String params[]) throws ServiceException {
		// One or two arguments are allowed; any other count throws.
		if (params.length < 1)
			throw Messages.create(Utils.nameOf(this),
					"At least one parameter is required.", new Object[0]);
		if (params.length > 2)
			throw Messages.create(Utils.nameOf(this),
					"You must set two parameters.", new Object[0]);

		// Null, empty or over-long input returns null rather than throwing.
		if ((params[0] == null) || (params[0].length() <= 0) || (params[0].length() > 128))
			return null;

		String input = params[0];
		char delim = ']';
		// Only the first character of the second argument is used.
		if ((params.length > 1) && (params[1] != null) && (params[1].length() > 0))
			delim = params[1].charAt(0);

		// An opening bracket is treated as the closing bracket, so brackets pair up.
		if (delim == '[')
			delim = ']';

		StringBuffer result = new StringBuffer();
		// Example: a]b gives [a]]b]; with the quote character ' the input it's gives 'it''s'.
		if (delim == ']')
			result.append('[');
		else
			result.append(delim);


		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);

			if (c == delim)
				result.append(c).append(c);
			else
				result.append(c);
		}

		result.append(((delim == ']') ? delim : delim));

		return result.toString();
	}
}
