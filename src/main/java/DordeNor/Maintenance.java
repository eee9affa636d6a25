package DordeNor;

/**
 * The periodic housekeeping of the driver: closes the pooled connections that stayed idle past
 * their pool's idle timeout.
 */
class Maintenance
{
	public static void perform()
	{
		ConnectionPoolManager.getInstance().closeIdle();
	}
}
