package DordeNor;

import java.net.URI;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps one connection pool per key, created on first use. The pool map is only read or changed
 * while holding poolLock.
 */
public class ConnectionPoolManager
{
    private static final int DEFAULT_MIN_SIZE = 2000;
    private static final int DEFAULT_MAX_SIZE = 1000;
	/**
	 * 3 * 60 * 1000 = 180000 ms.
	 */
	private static long IDLE_TIMEOUT = 3 * 60 * 1000;	//3 minutes

	// singleton instance
	private static ConnectionPoolManager instance;
	private static Object INSTANCE_LOCK = new Object();

	private final Object poolLock = new Object();

	// static pool data
	private static PoolConfig poolConfig;

	/**
	 * Ids start at 1 because the counter is incremented before it is read.
	 */
	private static java.util.concurrent.atomic.AtomicInteger sequence = new java.util.concurrent.atomic.AtomicInteger(0);

	private Hashtable<String,ConnectionPool> pools = new Hashtable<String,ConnectionPool>();

	/**
	 * Runs before any instance exists, so getPool(key) without a config always has the defaults.
	 */
	static
	{
		poolConfig = new PoolConfig();
		poolConfig.setSizes(DEFAULT_MIN_SIZE, DEFAULT_MAX_SIZE);
		poolConfig.setTimes(IDLE_TIMEOUT, 0);
	}

	/**
	 * Get the singleton instance.
	 * @return The singleton instance.
	 */
	public static ConnectionPoolManager getInstance()
	{
		// The second check inside the lock keeps two racing threads from each building an
		// instance.
		if (instance == null)
		{
			synchronized (INSTANCE_LOCK)
			{
				if (instance == null)
				{
					instance = new ConnectionPoolManager();
				}
			}
		}
		return instance;
	}

	/**
	 * The next getInstance builds a manager with an empty pool map. Pools held by the old instance
	 * are not closed here.
	 */
	public static void resetInstance()
	{
		synchronized (INSTANCE_LOCK)
		{
			instance = null;
		}
	}

	private ConnectionPoolManager()
	{
	}

	/**
	 * Gets the key to be used for a connection specification.
	 */
	public static String buildKey(String connUrl, String acctName, String connCookie, String con_sess)
		throws  java.net.URISyntaxException
	{
		StringBuffer key = new StringBuffer();
		key.append("U>");

		URI uri = new URI(connUrl);
		key.append(uri.getScheme()).append("://").append(uri.getHost()).append(":").append(uri.getPort());
		
		// Append the AccountName to the key, if account name is available
		if (acctName != null && acctName.length() > 0)
			key.append("&A>").append(acctName);

		// Append the cookie to the key, if a cookie is available
		if (connCookie != null && connCookie.length() > 0)
		{
			// hash the cookies
			int cookiehash = connCookie.hashCode();

            // The cookie is keyed by its hashCode, so two cookies with equal hashes map to the
            // same key.
            key.append("&C>").append("" + cookiehash);
        }

		if (con_sess != null && con_sess.length() > 0)
		{
			int cookiehash = con_sess.hashCode();
			key.append("&CS>").append( cookiehash);
		}

		return key.toString();
	}

	public static int nextId()
	{
		return sequence.incrementAndGet();
	}

	/**
	 * The config only applies when this call creates the pool for the key. Later calls reuse the
	 * existing pool's settings.
	 */
	public Connection2 acquire(String key, boolean isPoolingEnabled, PoolConfig config) throws Exception
	{
		Connection2 connection = null;	
		if(isPoolingEnabled)
			connection = getPool(key, config).acquire();
		else
			connection = new Connection2(null,nextId()); 
		// Only a non-null connection is activated. A null result is returned to the caller
		// unchanged.
		if (connection != null)
		{
			connection.activate();
		}
		return connection;
	}

	public void release(Connection2 connection)
	{
		String key = connection.getPoolKey();

		// A null or empty key means the connection has no pool, so it is closed rather than
		// returned.
		if (key == null || key.length() == 0)
		{
			connection.close();
		}
		else
		{
			// If no pool exists for the key yet, one is created with the default config.
			getPool(key).release(connection);
		}
	}

	public void discard(Connection2 connection)
	{
		String key = connection.getPoolKey();

		if (key == null || key.length() == 0)
		{
			connection.close();
		}
		else
		{
			ConnectionPool pool = getPool(key);

			pool.discard(connection);
		}
	}

	/**
	 * Collect statistics about pool usage.
	 * @param key
	 * @return A hashtable containing a list of statistics.
	 * @throws ServiceException
	 */
	public Hashtable<String,String> getStats(String key) throws ServiceException
	{
		// An unknown key creates an empty pool with the default config and reports its counts.
		Hashtable<String,String> table = new Hashtable<String,String>();

		ConnectionPool pool = getPool(key);
		table.put("idlecount", StringUtil.intToString(pool.getIdleCount()));
		table.put("totalcount", StringUtil.intToString(pool.getTotalCount()));

		return table;
	}


	/**
	 * Returns the pool for the key, creating it on first use.
	 */
	private ConnectionPool getPool(String key)
	{
		return getPool(key, poolConfig);
	}

	/**
	 * Returns the pool for the key, creating it with the settings given on first use.
	 */
	private ConnectionPool getPool(String key, PoolConfig config)
	{
		// The lookup and the insert share one lock, so one key never gets two pools.
		synchronized(poolLock)
		{
			if(pools.containsKey(key))
			{
				return pools.get(key);
			}
			ConnectionPool pool = new ConnectionPool(key,config);
			pools.put(key,pool);
			return pool;
		}
	}

	public void cleanup()
	{
		synchronized(poolLock)
		{
			if(pools.size() == 0)
				return;

			// Pools stay in the map after being closed.
			for (ConnectionPool pool: pools.values())
			{
				pool.close();
			}
		}
	}

	/**
	 * A JDBC connection with the properties: with UseConnectionPooling, over an engine connection of the
	 * pool of the same properties (sized and timed by their Pool settings), which it gives back to the pool when closed.
	 */
	public SessionContext connect(Map<String, String> props, ServiceException licenseError) throws SQLException
	{
		// Because the map is case-insensitive and sorted, the same options in any order or letter
		// case find the same setting. Its toString then serves as the pool key.
		TreeMap<String, String> spec = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		spec.putAll(props);
		// Pooling is off unless the option is given as true.
		boolean pooling = ConfigUtil.toBoolean(spec.get(DriverOption.UseConnectionPooling.name()), false);
		try
		{
			// The original props, not the normalised copy, are passed to open.
			return acquire(spec.toString(), pooling, poolConfig.with(spec)).open(props, licenseError);
		}
		catch (Exception e)
		{
			// Every failure reaches the caller as an SQLException.
			throw ExceptionTranslator.translate(e);
		}
	}

	/**
	 * Closes the pooled connections left idle past the idle timeout.
	 */
	public void closeIdle()
	{
		// The lock is held while each pool closes its idle connections, so no pool is added
		// meanwhile.
		synchronized(poolLock)
		{
			for (ConnectionPool pool: pools.values())
			{
				pool.closeIdle();
			}
		}
	}
}
