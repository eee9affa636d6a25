package DordeNor;

/**
 * Receives the values and events of a result while its rows are fetched.
 */
public interface RecordListener {

	void addListener(RecordListener listener) throws Exception;

	void notifyValue(Object value) throws Exception;

	void notifyEvent(ValueListener event) throws Exception;
}
