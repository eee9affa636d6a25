package DordeNor;

/**
 * Runs a schema script of a connection by a query (see {@link ScriptQuery}), outside a statement on its table.
 */
public class ScriptEngine extends ScriptMetadataProvider {

	public ScriptEngine(Connection3 connection, DataProvider below) {
		super(connection, below);
	}

	/**
	 * The entry of the script of that file name among the entries of a version (2: the driver's jar), or null.
	 */
	public EntryInfo findEntry(String fileName, int version) throws Exception {
		return getEntryIndex().findOfType(fileName, version);
	}

	/**
	 * A context to run a script in for a query: its inputs are those of the query; its rows go to the handler.
	 */
	public Request3 prepare(String query, ScriptHandler handler) {
		ItemData input = new ItemData(RequestContext.INPUT);
		ScriptQuery.addInputs(query, input);
		Request3 context = scripts.createContext(input, null, null);
		context.setRowHandler(handler);
		return context;
	}

	/**
	 * Runs the script of the entry in the context.
	 */
	public void run(Request3 context, EntryInfo entry) throws Exception {
		getEntryIndex().getScript(entry).execute(context);
	}
}
