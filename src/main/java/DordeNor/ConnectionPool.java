package DordeNor;

import java.util.ArrayList;
import java.util.List;

/**
 * The connections of one pool key: it hands out an idle connection, or a new one while it holds fewer
 * than its most; past that, a request waits until a connection is given back or discarded. Idle
 * connections are closed once unused for longer than the idle timeout.
 */
class ConnectionPool
{
	private final String key;
	private final long idleTimeout;
	private final int maxSize;
	private final List<Connection2> idle = new ArrayList<Connection2>();
	private int total;

	public ConnectionPool(String key, long idleTimeout, int maxSize)
	{
		this.key = key;
		this.idleTimeout = idleTimeout;
		this.maxSize = maxSize;
	}

	public synchronized Connection2 acquire() throws InterruptedException
	{
		closeIdle();
		while (idle.isEmpty() && total >= maxSize)
		{
			wait();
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
	 * Closes the idle connections unused for longer than the idle timeout.
	 */
	public synchronized void closeIdle()
	{
		for (Connection2 connection : new ArrayList<Connection2>(idle))
		{
			if (connection.isIdleLongerThan(idleTimeout))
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
