package DordeNor;

/**
 * The context a job of a parallel read of pages ({@link ChunkBuffer}) runs a call of the data source in: the
 * objects the call's operations read (the connection, the statement, the state kept between pages:
 * <code>statestore</code>, the reader of the pages: <code>pageprovider</code>) and its inputs.
 */
public class JobSession extends Request3 {

	public JobSession() {
	}

	/**
	 * An input item for a further call in the session.
	 */
	public ConfigSource createConfig() {
		return new ItemData(INPUT);
	}

	/**
	 * The inputs of the session, which further calls in it take too.
	 */
	public ConfigSource getSessionId() {
		return input;
	}

	public Object getNamedService(String name) {
		return getObject(name);
	}

	public void setAttribute(String name, Object value) {
		setObject(name, value);
	}
}
