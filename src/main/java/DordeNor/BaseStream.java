package DordeNor;

/**
 * Base of the transfer streams: keeps the owner and the total size of the transfer,
 * against which the bytes transferred are reported as a percentage.
 */
abstract class BaseStream
{
	protected final Object owner;

	private long totalSize = -1;

	protected BaseStream()
	{
		this(null);
	}

	protected BaseStream(Object owner)
	{
		this.owner = owner;
	}

	public void flush()
	{
	}

	public long size()
	{
		return totalSize;
	}

	protected void setTotalSize(long totalSize)
	{
		this.totalSize = totalSize;
	}

	protected int toProgress(long transferred)
	{
		if (totalSize <= 0)
		{
			return 0;
		}
		return (int) Math.min(100, transferred * 100 / totalSize);
	}
}
