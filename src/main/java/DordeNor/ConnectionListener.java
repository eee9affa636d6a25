package DordeNor;

/**
 * Receives the events of a {@link ConnectionWrapper}: its messages and its data events.
 */
public interface ConnectionListener
{
	/**
	 * A message of the connection: code 0 for a change of state, otherwise the code of a fault.
	 */
	void onMessage(int code, String msg);

	/**
	 * Data the connection received: the mode it was read in, the peer it came from, the text, its length,
	 * the bytes received in all, the position of the text among them, the name of the event and whether
	 * the connection is still active.
	 */
	void onEvent(int type, String tag, String text, int value, int psize, int ppos, String event, boolean active);
}
