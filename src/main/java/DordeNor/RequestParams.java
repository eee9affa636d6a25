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
}
