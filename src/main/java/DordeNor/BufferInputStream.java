package DordeNor;

import java.io.InputStream;

/**
 * An input stream over bytes appended to it as they arrive. A read finds only what has been
 * appended so far; it returns -1 while nothing is buffered.
 */
class BufferInputStream extends InputStream
{
	private final ByteBuilder buffer = new ByteBuilder();
	private int position = 0;

	public void append(byte[] bytes)
	{
		buffer.append(bytes);
	}

	public void append(byte[] bytes, int offset, int length)
	{
		buffer.append(bytes, offset, length);
	}

	@Override
	public int available()
	{
		return buffer.length() - position;
	}

	@Override
	public int read()
	{
		return position < buffer.length() ? buffer.getBytes(position++, 1)[0] & 0xFF : -1;
	}

	@Override
	public int read(byte[] bytes, int offset, int length)
	{
		if (length == 0)
		{
			return 0;
		}
		byte[] read = buffer.getBytes(position, length);
		if (read.length == 0)
		{
			return -1;
		}
		System.arraycopy(read, 0, bytes, offset, read.length);
		position += read.length;
		return read.length;
	}

	/**
	 * Drops the bytes already read.
	 */
	public void compact()
	{
		byte[] rest = buffer.getBytes(position, buffer.length() - position);
		buffer.clear();
		buffer.append(rest);
		position = 0;
	}
}
