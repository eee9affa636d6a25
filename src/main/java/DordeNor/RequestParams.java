package DordeNor;

/**
 * An operation's context under the names the statement-driven operations use.
 */
public class RequestParams extends Request3 {

	public RequestParams() {
	}

	public RequestParams(ItemData input) {
		super(input);
	}

	public String get(String name) {
		return input.getValue(name);
	}

	public String getParam(String name) {
		return input.getValue(name);
	}

	public String getParamAt(String name, int index) {
		return input.getAt(name, index);
	}

	public int countParams(String name) {
		return input.count(name);
	}

	public void setParam(String name, String value) {
		input.set(name, value);
	}

	public ConfigSource getParams() {
		return input;
	}

	public ItemData getRecord() {
		return outputItem;
	}

	public void addOutput(String name, String value) {
		outputItem.append(name, value);
	}

	public void endRow() throws ServiceException {
		pushOutput();
	}

	public void commit() throws ServiceException {
		pushOutput();
	}

	/**
	 * The properties of the connection, from its connection string: the defaults of the operation's settings.
	 */
	public Cookie getDefaultProperties() {
		Cookie props = new Cookie("connection");
		String cs = getConnectionString();
		if (cs != null) {
			for (java.util.Map.Entry<String, String> e : ItemCollector.parse(cs).entrySet()) {
				props.set(e.getKey(), e.getValue());
			}
		}
		return props;
	}

	/**
	 * The values of the request the script serves (item <code>_request</code>): <code>_op</code>, the
	 * operation it asks for.
	 */
	public ItemData getRequestProperties() {
		return getItem("_request");
	}

	/**
	 * Runs the operation with the settings as its input and returns the rows it pushed.
	 */
	public Cookie[] executeForResults(NamedOperation operation, Cookie settings) throws ConfigException {
		final java.util.ArrayList<Cookie> rows = new java.util.ArrayList<Cookie>();
		run(operation, settings, new RowListener() {
			@Override
			public void processRow(Cookie row) {
				rows.add(row);
			}
		});
		return rows.toArray(new Cookie[rows.size()]);
	}

	/**
	 * Runs the operation with the settings as its input; its rows are rows of this context.
	 */
	public void execute(NamedOperation operation, Cookie settings) throws ConfigException {
		execute(operation, settings, null);
	}

	/**
	 * Runs the operation with the settings as its input; its rows, changed by the transformer (if any),
	 * are rows of this context.
	 */
	public void execute(NamedOperation operation, Cookie settings, final ResponseTransformer transformer) throws ConfigException {
		run(operation, settings, new RowListener() {
			@Override
			public void processRow(Cookie row) throws ServiceException {
				ItemData out = transformer == null ? (ItemData) row : transformer.transform((ItemData) row);
				if (out != null) {
					writeItem(out);
				}
			}
		});
	}

	private void run(NamedOperation operation, Cookie settings, RowListener listener) throws ConfigException {
		try {
			invoke(operation, settings, listener, null);
		} catch (ConfigException ex) {
			throw ex;
		} catch (ServiceException ex) {
			throw new ConfigException(ex.getSource(), ex.getMessage(), ex);
		}
	}
}
