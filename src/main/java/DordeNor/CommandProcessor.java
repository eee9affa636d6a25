package DordeNor;

/**
 * Runs the scripts of a connection by their file names, outside the paging of a statement (see
 * {@link BaseConnection#getProcessor}).
 */
public class CommandProcessor {

	private final BaseConnection connection;

	CommandProcessor(BaseConnection connection) {
		this.connection = connection;
	}

	/**
	 * The entry of the script of that file name, or null when the connection has none.
	 */
	public EntryInfo findEntry(String fileName) throws Exception {
		return connection.getEntryIndex().find(fileName);
	}

	/**
	 * A context to run the script of a call in: the call's inputs, and the connection and the statement of the
	 * request (none when null) for its operations.
	 */
	public Request3 createParameters(CommandRequest call, ServiceRequest request) {
		return connection.createContext(BaseConnection.inputOf(call.getParameters()), request, null);
	}

	public void execute(Request3 parameters, EntryInfo entry) throws Exception {
		connection.getEntryIndex().getScript(entry).execute(parameters);
	}
}
