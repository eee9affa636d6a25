package DordeNor;

/**
 * The base of the operations that scripts call: an operation is given its request, then loaded
 * ({@link #load}), which runs it. Each record read from a response is accepted as a row of the
 * operation; the cookies the server sets are kept in the <code>_cookies</code> item of the script.
 */
public abstract class BaseOperation implements Command2 {

	protected RequestContext params;

	public abstract void load() throws ConfigException;

	@Override
	public void execute(Request3 request) throws ServiceException {
		params = request;
		load();
	}

	/**
	 * Makes the text the operation renders go to output.
	 */
	public void setOutput(StringBuilder output) {
		params.output = output;
	}

	public void onRecord(RequestParams record) throws ServiceException {
		record.getOutputItem().setComplete(true);
	}

	public void onCookie(ConfigSource cookie) throws ConfigException {
		params.getItem("_cookies").set(cookie.get("name"), cookie.get("value"));
	}
}
