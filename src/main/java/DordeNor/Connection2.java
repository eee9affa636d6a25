package DordeNor;

import java.util.Map;

/**
 * A connection of the engine a pool hands out: the JDBC connections opened over it close by giving it
 * back to its pool ({@link ConnectionPoolManager#release}); one with no pool key is closed then.
 */
public class Connection2
{
	private final String poolKey;
	private final int id;
	private Request2 connection;
	private long lastUsed;

	public Connection2(String poolKey, int id)
	{
		this.poolKey = poolKey;
		this.id = id;
	}

	public String getPoolKey()
	{
		return poolKey;
	}

	public int getId()
	{
		return id;
	}

	/**
	 * Stamps the connection as used now (taken from or given back to its pool).
	 */
	public void activate()
	{
		lastUsed = System.currentTimeMillis();
	}

	/**
	 * Whether the connection has not been used for longer than the idle timeout (milliseconds).
	 */
	public boolean isIdleLongerThan(long idleTimeout)
	{
		return System.currentTimeMillis() - lastUsed > idleTimeout;
	}

	/**
	 * A JDBC connection over this connection, which is opened with the properties on first use.
	 */
	public SessionContext open(Map<?, ?> properties, ServiceException licenseError)
	{
		if (connection == null || !connection.isOpen())
		{
			connection = new Request2(properties);
		}
		return new SessionContext(connection, licenseError)
		{
			@Override
			public void close()
			{
				if (connection != null)
				{
					connection = null;
					ConnectionPoolManager.getInstance().release(Connection2.this);
				}
			}
		};
	}

	/**
	 * Closes the connection of the engine.
	 */
	public void close()
	{
		try
		{
			if (connection != null)
			{
				connection.close();
			}
		}
		catch (Exception e)
		{
			throw new ApplicationException(e, ApplicationException.messageOf(e));
		}
		connection = null;
	}
}
