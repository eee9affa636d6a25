package DordeNor;

/**
 * The sizes of the connection pools: the fewest and the most connections a pool holds.
 */
class PoolConfig
{
	private int minSize;
	private int maxSize;

	public void setSizes(int minSize, int maxSize)
	{
		this.minSize = minSize;
		this.maxSize = maxSize;
	}

	public int getMaxSize()
	{
		return maxSize;
	}
}
