package DordeNor;

/**
 * Receives the events of a {@link WhoisClient}; see {@link WhoisEventSink} for their values.
 */
public interface WhoisListener
{
	void onStatus(int statusCode, String description);

	void onResponse(String result, int type, String subType);

	void onError(int errorCode, String description);

	void onData(int errorCode, String details);
}
