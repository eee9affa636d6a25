package DordeNor;

/**
 * A growable byte buffer.
 */
class ByteBuilder
{
	protected byte[] buffer;
	protected int count = 0;

	public ByteBuilder()
	{
		buffer = new byte[64];
	}

	public ByteBuilder(byte[] data)
	{
		buffer = new byte[Math.max(64, data.length)];
		append(data);
	}

	private void ensure(int extra)
	{
		if (count + extra > buffer.length)
		{
			byte[] larger = new byte[Math.max(buffer.length * 2, count + extra)];
			System.arraycopy(buffer, 0, larger, 0, count);
			buffer = larger;
		}
	}

	public void append(byte[] data)
	{
		append(data, 0, data.length);
	}

	/**
	 * Whether the buffer starts with the bytes.
	 */
	public boolean startsWith(byte[] prefix)
	{
		return count >= prefix.length && regionMatches(buffer, 0, prefix, 0, prefix.length);
	}

	/**
	 * The bytes from the offset to the end.
	 */
	public byte[] getBytesFrom(int offset)
	{
		return getBytes(offset, count - offset);
	}

	/**
	 * Appends the bytes from the start up to the end index.
	 */
	public void append(byte[] data, int start, int end)
	{
		int length = end - start;
		ensure(length);
		System.arraycopy(data, start, buffer, count, length);
		count += length;
	}

	public void appendByte(int b)
	{
		ensure(1);
		buffer[count++] = (byte)b;
	}

	public int length()
	{
		return count;
	}

	public void clear()
	{
		count = 0;
	}

	public byte[] toByteArray()
	{
		return getBytes(0, count);
	}

	/**
	 * The bytes from the offset, at most length of them.
	 */
	public byte[] getBytes(int offset, int length)
	{
		length = Math.max(0, Math.min(length, count - offset));
		byte[] bytes = new byte[length];
		System.arraycopy(buffer, offset, bytes, 0, length);
		return bytes;
	}

	/**
	 * Replaces the content with the bytes.
	 */
	public void setContent(byte[] data)
	{
		clear();
		append(data);
	}

	/**
	 * The bytes from start up to end.
	 */
	public byte[] slice(int start, int end)
	{
		return this.getBytes(start, end - start);
	}

	/**
	 * Whether the range of one array equals the range of the other.
	 */
	public static boolean regionMatches(byte[] a, int aOffset, byte[] b, int bOffset, int length)
	{
		if (aOffset + length > a.length || bOffset + length > b.length)
		{
			return false;
		}
		for (int i = 0; i < length; i++)
		{
			if (a[aOffset + i] != b[bOffset + i])
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * The first position of the pattern in the data, -1 if it is not there.
	 */
	public static int indexOf(byte[] data, byte[] pattern)
	{
		return indexOf(data, data.length, pattern, 0);
	}

	public void append(String text)
	{
		append(CodecUtil.getBytes(text));
	}

	/**
	 * The first position of the pattern in the content, -1 if it is not there.
	 */
	public int indexOf(byte[] pattern)
	{
		return indexOf(buffer, count, pattern, 0);
	}

	/**
	 * Removes the bytes from start up to end.
	 */
	public void remove(int start, int end)
	{
		end = Math.min(end, count);
		System.arraycopy(buffer, end, buffer, start, count - end);
		count -= end - start;
	}

	/**
	 * Replaces every occurrence of the target with the replacement.
	 */
	public void replace(byte[] target, byte[] replacement)
	{
		byte[] content = toByteArray();
		clear();
		int start = 0;
		for (int i = indexOf(content, content.length, target, 0); i >= 0; i = indexOf(content, content.length, target, start))
		{
			append(content, start, i);
			append(replacement);
			start = i + target.length;
		}
		append(content, start, content.length);
	}

	/**
	 * The first position of the pattern in the first length bytes of the data from a position, -1 if it is
	 * not there.
	 */
	private static int indexOf(byte[] data, int length, byte[] pattern, int from)
	{
		for (int i = from; i + pattern.length <= length; i++)
		{
			if (regionMatches(data, i, pattern, 0, pattern.length))
			{
				return i;
			}
		}
		return -1;
	}
}
