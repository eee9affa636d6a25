package DordeNor;

/**
 * Splits a text at one delimiter character, token by token; the tokens and the remainder are trimmed.
 */
class Tokenizer
{
	private char delimiter = ',';
	private String text = "";
	private int position;

	public void setDelimiter(char delimiter)
	{
		this.delimiter = delimiter;
	}

	/**
	 * Sets the text to split, from its start.
	 */
	public void setText(String text)
	{
		this.text = text == null ? "" : text;
		position = 0;
	}

	public boolean hasMoreTokens()
	{
		return position < text.length();
	}

	/**
	 * The text up to the next delimiter, or to the end.
	 */
	public String nextToken()
	{
		int end = text.indexOf(delimiter, position);
		if (end < 0)
		{
			end = text.length();
		}
		String token = text.substring(Math.min(position, end), end).trim();
		position = end + 1;
		return token;
	}

	/**
	 * The text not split yet.
	 */
	public String remainder()
	{
		String rest = position < text.length() ? text.substring(position).trim() : "";
		position = text.length();
		return rest;
	}
}
