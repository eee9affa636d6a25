package DordeNor;

import java.nio.charset.StandardCharsets;

/**
 * A growable byte buffer that also builds text (UTF-8): the packet, key and description buffers.
 */
class ByteBuilder3 extends ByteBuilder
{
	/**
	 * The backing array; its first {@link #length()} bytes are the content.
	 */
	public byte[] getBuffer()
	{
		return buffer;
	}

	/**
	 * A copy of the content.
	 */
	public byte[] getBytes()
	{
		return toByteArray();
	}

	/**
	 * Replaces the content with the first length bytes of the data.
	 */
	public void setBytes(byte[] data, int length)
	{
		clear();
		appendBytes(data, length);
	}

	/**
	 * Appends the first length bytes of the data.
	 */
	public void appendBytes(byte[] data, int length)
	{
		append(data, 0, length);
	}

	public String getText()
	{
		return new String(buffer, 0, count, StandardCharsets.UTF_8);
	}

	public void setText(String text)
	{
		clear();
		appendText(text);
	}

	public void appendText(String text)
	{
		append(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Appends the number in decimal.
	 */
	public void appendNumber(long number)
	{
		appendText(String.valueOf(number));
	}

	/**
	 * Removes the first count bytes.
	 */
	public void trimStart(int count)
	{
		setContent(getBytesFrom(count));
	}

	@Override
	public String toString()
	{
		return getText();
	}

	/**
	 * Appends the text of the format (see {@link String#format}) with the arguments.
	 */
	public void appendFormat(String format, Object... args)
	{
		appendText(String.format(format, args));
	}

	public String value()
	{
		return getText();
	}

	public void set(String text)
	{
		setText(text);
	}

	/**
	 * Appends the number in decimal.
	 */
	public void appendInt(int number)
	{
		appendNumber(number);
	}

	/**
	 * The first position of the text in the content, -1 if it is not there.
	 */
	public int indexOf(String text)
	{
		return indexOf(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Removes the content before the position.
	 */
	public void removeBefore(int position)
	{
		remove(0, position);
	}

	/**
	 * Removes white space at both ends.
	 */
	public void trim()
	{
		setText(getText().trim());
	}

	public boolean contentEquals(String text)
	{
		return getText().equals(text);
	}

	/**
	 * Whether the content matches the pattern (<code>*</code>, <code>?</code>, <code>[...]</code>).
	 */
	public boolean matchesWildcard(String pattern)
	{
		return WildcardMatcher.matches(getText(), pattern);
	}
}
