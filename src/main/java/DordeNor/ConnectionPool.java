package DordeNor;

import java.util.ArrayList;
import java.util.List;

/**
 * The connections of one pool key: it hands out an idle connection, or a new one while it holds fewer
 * than its most; past that, a request waits until a connection is given back or discarded, at most the
 * wait time. Idle connections are closed once unused for longer than the idle timeout, down to the
 * fewest the pool holds.
 */
class ConnectionPool
{
	private final String key;
	private final PoolConfig config;
	private final List<Connection2> idle = new ArrayList<Connection2>();
	private int total;

	public ConnectionPool(String key, PoolConfig config)
	{
		this.key = key;
		this.config = config;
	}

	public synchronized Connection2 acquire() throws Exception
	{
		closeIdle();
		long end = System.currentTimeMillis() + config.getWaitTime();
		while (idle.isEmpty() && total >= config.getMaxSize())
		{
			long left = end - System.currentTimeMillis();
			if (config.getWaitTime() > 0 && left <= 0)
			{
				throw new ConfigException("ConnectionPool", Messages.format("No connection of the pool was free within {0} seconds.",
						config.getWaitTime() / 1000));
			}
			wait(config.getWaitTime() > 0 ? left : 0);
		}
		if (!idle.isEmpty())
		{
			return idle.remove(idle.size() - 1);
		}
		total++;
		return new Connection2(key, ConnectionPoolManager.nextId());
	}

	public synchronized void release(Connection2 connection)
	{
		connection.activate();
		idle.add(connection);
		notifyAll();
	}

	public synchronized void discard(Connection2 connection)
	{
		idle.remove(connection);
		total--;
		connection.close();
		notifyAll();
	}

	/**
	 * Closes the idle connections unused for longer than the idle timeout, while the pool holds more than its fewest.
	 */
	public synchronized void closeIdle()
	{
		for (Connection2 connection : new ArrayList<Connection2>(idle))
		{
			if (total > config.getMinSize() && connection.isIdleLongerThan(config.getIdleTimeout()))
			{
				discard(connection);
			}
		}
	}

	public synchronized int getIdleCount()
	{
		return idle.size();
	}

	public synchronized int getTotalCount()
	{
		return total;
	}

	/**
	 * Closes the idle connections.
	 */
	public synchronized void close()
	{
		for (Connection2 connection : new ArrayList<Connection2>(idle))
		{
			discard(connection);
		}
	}
}
