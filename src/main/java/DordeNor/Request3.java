package DordeNor;

/**
 * What an operation ({@link Command2}) sees of the script that calls it: its inputs and the
 * output item it fills and pushes as rows.
 */
public class Request3 extends RequestContext {

	public Request3() {
	}

	public Request3(ItemData input) {
		super(input);
	}

	public String getInput(String name) {
		return input.getValue(name);
	}

	public String getParameter(String name) {
		return input.getValue(name);
	}

	public String getProperty(String name) {
		return input.getValue(name);
	}

	public void setProperty(String name, String value) {
		input.set(name, value);
	}

	public String getAttribute(String name) {
		return input.getValue(name);
	}

	public String getString(String name) {
		return input.getValue(name);
	}

	public ConfigSource getInputs() {
		return input;
	}

	public ConfigSource getProperties() {
		return input;
	}

	/**
	 * Returns the output item.
	 */
	public ItemData getItem() {
		return outputItem;
	}

	public ItemData getCurrentRow() {
		return outputItem;
	}

	public ItemData getValues() {
		return outputItem;
	}

	public void setOutput(String name, String value) {
		outputItem.set(name, value);
	}

	public void pushItem() throws ServiceException {
		pushOutput();
	}

	public void pushRow() throws ServiceException {
		pushOutput();
	}

	public void storeRow() throws ServiceException {
		pushOutput();
	}

	/**
	 * Pushes the output item if anything was set in it.
	 */
	public void finish() throws ServiceException {
		if (outputItem.getNames().length > 0) {
			pushOutput();
		}
	}

	/**
	 * The settings of the operation: its input item.
	 */
	public ConfigSource getSettings() {
		return input;
	}

	/**
	 * The settings of the operation as the HTTP settings read them.
	 */
	public Cookie getConnectionSettings() {
		return input;
	}

	/**
	 * The connection string of the connection the script runs for.
	 */
	public String getConnectionString() {
		Object cs = getObject("connectionstring");
		return cs == null ? null : cs.toString();
	}

	public String get(String name) {
		return input.getValue(name);
	}

	/**
	 * Sets a value of the output row.
	 */
	public void set(String name, String value) {
		outputItem.set(name, value);
	}

	/**
	 * The output row.
	 */
	public RowSet getRowSet() {
		return outputItem;
	}

	/**
	 * Runs another operation with the settings as its input; each row it pushes goes to the listener
	 * (none: the rows are dropped).
	 */
	public void invoke(Command2 command, ConfigSource settings, final RowListener listener, String outName) throws ServiceException {
		ItemData in = settings instanceof ItemData ? (ItemData) settings : new ItemData(INPUT, settings);
		RequestParams call = createCall(in, new RequestContext.RowHandler() {
			@Override
			public void onRow(ItemData row) throws ServiceException {
				if (listener != null) {
					listener.processRow(row);
				}
			}
		});
		if (outName != null) {
			call.getOutputItem().setName(outName);
		}
		command.execute(call);
	}

	/**
	 * Runs the operation in this context: it reads the input item and pushes its rows here.
	 */
	public void execute(Command2 command) throws ServiceException {
		command.execute(this);
	}

	/**
	 * Runs an operation that reads a response for its errors only; its rows are dropped.
	 */
	public void readResponse(Command2 command, ConfigSource settings) throws ServiceException {
		invoke(command, settings, null, null);
	}

	/**
	 * Runs the operation a query names (see {@link ScriptQuery}) with the query's inputs and the settings as
	 * its input; each row it pushes goes to the listener.
	 */
	public void executeOperation(String query, ConfigSource settings, RowListener listener, String outName) throws ServiceException {
		ItemData in = new ItemData(INPUT);
		in.copyFrom(settings, false);
		ScriptQuery.addInputs(query, in);
		invoke(OperationRegistry.create(ScriptQuery.nameOf(query)), in, listener, outName);
	}
}
