package DordeNor;

import java.util.Hashtable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

/**
 * The run of a script: its items by name, the default item that names without an item refer to,
 * the rows pushed so far, and the element being run (for errors). An operation called from the
 * script gets a context of its own ({@link #createCall}) that shares the items and reads its
 * input item and fills its output item.
 */
public class RequestContext {

	/**
	 * Receives the rows an operation pushes.
	 */
	public interface RowHandler {
		void onRow(ItemData row) throws ServiceException;
	}

	/**
	 * What the caller asked of a script served over HTTP: the format of the answer (<code>html</code>,
	 * <code>wsdl</code>, <code>infoxml</code> ...), the options of the format, the data source its inputs read
	 * their defaults from, and the content written for it.
	 */
	public static class ScriptRequest {
		public String outputFormat = null;
		public String dataSource = null;
		public byte[] content = null;
		public final Set<String> options = new HashSet<String>();
	}

	public static final String INPUT = "_input";

	public ScriptRequest request = new ScriptRequest();

	public ScriptState state = new ScriptState();

	protected LinkedHashMap<String, ItemData> items = new LinkedHashMap<String, ItemData>();
	protected Stack<ItemData> defaults = new Stack<ItemData>();
	protected List<ConfigSource> rows = new ArrayList<ConfigSource>();
	protected ItemData input;
	protected ItemData outputItem = new ItemData("_out");
	protected RowHandler rowHandler = null;
	protected String method = "GET";
	protected int flags = 0;
	protected boolean stopped = false;

	/**
	 * Whether the last condition element run held; read by <code>rsb:else</code>.
	 */
	public boolean lastCondition = true;

	/**
	 * The text the script renders.
	 */
	public StringBuilder output = new StringBuilder();

	private int position = 0;
	private final Stack<Object> running = new Stack<Object>();

	public RequestContext() {
		this(new ItemData(INPUT));
	}

	public RequestContext(ItemData input) {
		this.input = input;
		input.setName(INPUT);
		items.put(INPUT, input);
		defaults.push(input);
	}

	/* ============================================================================================= */
	/* Items.                                                                                        */
	/* ============================================================================================= */

	/**
	 * Returns the item of that name, made empty if there is none.
	 */
	public ItemData getItem(String name) {
		ItemData item = findItem(name);
		if (item == null) {
			item = new ItemData(name);
			items.put(name.toLowerCase(), item);
		}
		return item;
	}

	public ItemData findItem(String name) {
		return name == null ? null : items.get(name.toLowerCase());
	}

	/**
	 * Returns the parameters of the request: the input item.
	 */
	public ItemData getParameters() {
		return input;
	}

	public ItemData getItemData(String name) {
		return getItem(name);
	}

	public void setItem(String name, ItemData item) {
		item.setName(name);
		items.put(name.toLowerCase(), item);
	}

	/**
	 * Returns the item that names without an item refer to.
	 */
	public ItemData getItemData() {
		return defaults.peek();
	}

	public void pushDefault(ItemData item) {
		defaults.push(item);
	}

	public void popDefault() {
		defaults.pop();
	}

	/**
	 * Returns the input item.
	 */
	public ItemData getContextItem() {
		return input;
	}

	/**
	 * Returns the item an operation fills before it pushes it.
	 */
	public ItemData getOutputItem() {
		return outputItem;
	}

	public StringBuilder getOutput() {
		return output;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public boolean hasFlag(int flag) {
		return (flags & flag) != 0;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	/* ============================================================================================= */
	/* Values.                                                                                       */
	/* ============================================================================================= */

	/**
	 * Returns the values <code>item.attr</code> (or <code>attr</code> of the default item) refers to.
	 */
	public String[] getValues(String reference) throws ServiceException {
		ConfigSource item = itemOf(reference);
		String attr = attrOf(reference);
		if (item == null) {
			return new String[0];
		}
		if (attr.indexOf('#') > 0) {
			String v = item.getAttr(attr, true);
			return v == null ? new String[0] : new String[] { v };
		}
		Vector v = item.getAttrValues(attr, false);
		return v == null ? new String[0] : (String[]) v.toArray(new String[v.size()]);
	}

	public String getValue(String reference) throws ServiceException {
		String[] v = getValues(reference);
		return v.length == 0 ? null : v[0];
	}

	public void setValue(String reference, String value) throws ServiceException {
		writableItem(reference).setAttr(attrOf(reference), value);
	}

	public void removeValue(String reference) throws ServiceException {
		writableItem(reference).clearAttr(attrOf(reference));
	}

	/**
	 * Returns the text with its expressions replaced by their values.
	 */
	public String evaluate(String text) throws ServiceException {
		return AttributeValue.evaluate(text, this);
	}

	private ItemData itemOf(String reference) {
		int dot = reference.indexOf('.');
		return dot < 0 ? getItemData() : findItem(reference.substring(0, dot).trim());
	}

	private ItemData writableItem(String reference) {
		int dot = reference.indexOf('.');
		return dot < 0 ? getItemData() : getItem(reference.substring(0, dot).trim());
	}

	private static String attrOf(String reference) {
		int dot = reference.indexOf('.');
		return (dot < 0 ? reference : reference.substring(dot + 1)).trim();
	}

	/* ============================================================================================= */
	/* Running nodes.                                                                                */
	/* ============================================================================================= */

	/**
	 * Runs the children of the node in turn.
	 */
	public void runChildren(OperationNode node) throws ServiceException {
		for (int i = 0; i < node.children.size() && !stopped; i++) {
			run((OperationNode) node.children.get(i));
		}
	}

	/**
	 * Runs a node: its keyword element, or the children of any other element. An error that
	 * carries no place is reported at the node, except those the connection acts on (a request
	 * to retry, a refused token).
	 */
	public void run(OperationNode node) throws ServiceException {
		try {
			if (node.element != null) {
				node.element.handleResponse(this);
			} else {
				runChildren(node);
			}
		} catch (ErrorWithLocation ex) {
			throw ex;
		} catch (BreakSignal ex) {
			throw ex;
		} catch (HttpStatusException | AuthorizationException ex) {
			throw ex;
		} catch (ServiceException ex) {
			ErrorWithLocation located = new ErrorWithLocation(ex.getSource(), ex.getMessage(), node);
			located.initCause(ex);
			throw located;
		}
	}

	/* ============================================================================================= */
	/* Rows.                                                                                         */
	/* ============================================================================================= */

	/**
	 * Pushes a copy of the item as a row of the result.
	 */
	public void writeItem(ItemData item) throws ServiceException {
		ItemData row = new ItemData(item.getName());
		row.copyFrom(item, false);
		if (rowHandler != null) {
			rowHandler.onRow(row);
		} else {
			rows.add(row);
		}
	}

	public List<ConfigSource> getRows() {
		return rows;
	}

	public void setRowHandler(RowHandler handler) {
		this.rowHandler = handler;
	}

	/**
	 * Pushes the output item as a row and starts an empty one.
	 */
	public void pushOutput() throws ServiceException {
		writeItem(outputItem);
		outputItem = new ItemData(outputItem.getName());
	}

	/**
	 * Makes the context an operation runs in: it shares the items and the script state, reads
	 * <code>in</code> as its input and hands each row it pushes to <code>handler</code>.
	 */
	public RequestParams createCall(ItemData in, RowHandler handler) {
		RequestParams call = new RequestParams();
		call.input = in;
		call.defaults.clear();
		call.defaults.push(in);
		call.items = items;
		call.state = state;
		call.request = request;
		call.method = method;
		call.flags = flags;
		call.rowHandler = handler;
		return call;
	}

	/**
	 * Stops the operation: it pushes no more rows.
	 */
	public void stop() {
		stopped = true;
	}

	public boolean isStopped() {
		return stopped;
	}

	/* ============================================================================================= */
	/* The element being run.                                                                        */
	/* ============================================================================================= */

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	public void push(Object element) {
		running.push(element);
	}

	public void pop(Object element) {
		if (!running.isEmpty() && running.peek() == element) {
			running.pop();
		}
	}

	public void enter(Object element) {
		push(element);
	}

	public void leave(Object element) {
		pop(element);
	}

	/**
	 * Records that the element failed; the error goes on to the caller.
	 */
	public void fail(Object element, ServiceException ex) {
		pop(element);
	}

	/**
	 * The feeds the script declared, by feed key (see {@link RsbUtils#getFeedKey}).
	 */
	public final Hashtable<String, FeedAttributes> feeds = new Hashtable<String, FeedAttributes>();

	/**
	 * The settings of an operation run in this context: its input item.
	 */
	public ConfigSource getConfig() {
		return input;
	}

	/**
	 * The value of an input of the operation.
	 */
	public String getParameter(String name) throws ConfigException {
		return input.getValue(name);
	}

	/**
	 * An object the caller of the script handed to its operations: <code>connection</code>,
	 * <code>query</code> (the statement), <code>connectionstring</code>.
	 */
	public Object getObject(String name) {
		return state.objects.get(name.toLowerCase());
	}

	public void setObject(String name, Object value) {
		if (value == null) {
			state.objects.remove(name.toLowerCase());
		} else {
			state.objects.put(name.toLowerCase(), value);
		}
	}
}
