package DordeNor;

import java.nio.ByteBuffer;

/**
 * A page of bytes holding fixed-size records.
 */
class Page
{
	private final ByteBuffer data;

	public Page(int size)
	{
		this.data = ByteBuffer.allocate(size);
	}

	public long readLong(int position)
	{
		return data.getLong(position);
	}

	public void writeLong(int position, long value)
	{
		data.putLong(position, value);
	}
}
