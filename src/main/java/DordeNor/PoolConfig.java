package DordeNor;

import java.util.Map;

/**
 * The settings of the connection pools: the fewest and the most connections a pool holds, how long an idle
 * connection stays open and how long a request waits for a free connection (milliseconds; 0 waits without end).
 */
class PoolConfig
{
	private int minSize;
	private int maxSize;
	private long idleTimeout;
	private long waitTime;

	public void setSizes(int minSize, int maxSize)
	{
		this.minSize = minSize;
		this.maxSize = maxSize;
	}

	public void setTimes(long idleTimeout, long waitTime)
	{
		this.idleTimeout = idleTimeout;
		this.waitTime = waitTime;
	}

	public int getMinSize()
	{
		return minSize;
	}

	public int getMaxSize()
	{
		return maxSize;
	}

	public long getIdleTimeout()
	{
		return idleTimeout;
	}

	public long getWaitTime()
	{
		return waitTime;
	}

	/**
	 * The settings of the pool of a connection: its PoolMinSize (none when not given), PoolMaxSize, PoolIdleTimeout
	 * and PoolWaitTime (seconds); a size or time not given is the one of these settings.
	 */
	public PoolConfig with(Map<String, String> properties)
	{
		PoolConfig config = new PoolConfig();
		config.setSizes(ConfigUtil.toInt(properties.get("PoolMinSize"), 0), ConfigUtil.toInt(properties.get("PoolMaxSize"), maxSize));
		config.setTimes(1000 * ConfigUtil.toLong(properties.get("PoolIdleTimeout"), idleTimeout / 1000),
				1000 * ConfigUtil.toLong(properties.get("PoolWaitTime"), waitTime / 1000));
		return config;
	}
}
