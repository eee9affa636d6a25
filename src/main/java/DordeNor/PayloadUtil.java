package DordeNor;

/**
 * Releases the payloads that operations carry.
 */
final class PayloadUtil
{
	private PayloadUtil()
	{
	}

	/**
	 * Closes <code>payload</code> when it holds a resource; a failure to close it is not the operation's.
	 */
	static void release(Object payload)
	{
		if (payload instanceof AutoCloseable)
		{
			try
			{
				((AutoCloseable) payload).close();
			}
			catch (Exception e)
			{
			}
		}
	}
}
