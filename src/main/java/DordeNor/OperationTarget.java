package DordeNor;

/**
 * What a {@link DeferredOperation} is carried out on, once it runs.
 */
interface OperationTarget
{
	void close(int id);

	void fetch(String database, String table, boolean sync, long timeout, String text);

	void send(int id, long offset, byte[] bytes);

	void release(int id);
}
