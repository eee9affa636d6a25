package DordeNor;

/**
 * Receives the events of a {@link WhoisClient2}.
 */
interface WhoisEventSink
{
	/**
	 * A change of the connection: 1 connected, 0 disconnected.
	 */
	void notifyStatus(int statusCode, String description);

	/**
	 * The answer to a query: its text, 0 for the server's answer or 1 for the registrar's, and the server
	 * that answered.
	 */
	void notifyResponse(String result, int type, String subType);

	void notifyError(int errorCode, String description);

	/**
	 * A line of the conversation while logging is on: 1 for a line sent, 2 for a line received.
	 */
	void notifyData(int errorCode, String details);
}
