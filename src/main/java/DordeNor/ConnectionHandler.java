package DordeNor;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Reads the body of a REST response, as the operation's {@link TextDecoder} hands its text over, into
 * the rows of the operation: JSON ({@link JsonRecordReader}) or XML ({@link SoapHandler}) records at the
 * paths of the operation's input (<code>rowpath</code>; <code>datapath</code> and <code>pagepath</code>
 * for the values every record gets), or the raw text into the output of the script. With a streaming format each record goes to the listener, which accepts it as a row; else
 * every record is pushed once the response is read ({@link #complete}).
 */
public class ConnectionHandler {

	public static final int STATE_IDLE = 0;
	public static final int STATE_READING = 1;
	public static final int STATE_READ = 2;

	/**
	 * 0 before the body comes, 1 while it is read, 2 once its rows are read.
	 */
	public int state = STATE_IDLE;

	/**
	 * The handler whose reading failed ({@link #getError}), or null.
	 */
	public ConnectionHandler errorSource = null;

	private final ResponseFormat format;
	private final RequestContext params;
	private final SoapHandler reader;
	private ConfigException error = null;
	private int rows = 0;

	private ConnectionHandler(ResponseFormat format, RequestContext params, SoapHandler reader) {
		this.format = format;
		this.params = params;
		this.reader = reader;
	}

	/**
	 * The handler of a response in the format for the operation's request.
	 */
	public static ConnectionHandler create(ResponseFormat format, RequestContext params) throws ConfigException {
		if (format == ResponseFormat.RAW) {
			return new ConnectionHandler(format, params, null);
		}
		if (!(params instanceof Request3)) {
			throw new ConfigException("ExecuteRequest", "A " + format + " response is read into the rows of an operation only.");
		}
		Request3 request = (Request3) params;
		ConfigSource config = request.getConfig();
		SoapHandler reader;
		if (format.isJson()) {
			reader = new JsonRecordReader(request, format, config);
		} else {
			reader = new SoapHandler(request);
			Hashtable named = new Hashtable();
			for (int i = 0; i < config.count("datapath"); i++) {
				String path = config.getAt("datapath", i);
				named.put(path, path.substring(path.lastIndexOf('/') + 1));
			}
			if (config.get("pagepath") != null) {
				named.put(config.get("pagepath"), "rows@next");
			}
			reader.setPaths(named, config.get("rowpath"), true);
			if (format == ResponseFormat.XML_STREAM_AGGREGATES) {
				Hashtable aggregates = new Hashtable();
				for (int i = 0; i < config.count("aggregatepath"); i++) {
					String path = config.getAt("aggregatepath", i);
					aggregates.put(path, path.substring(path.lastIndexOf('/') + 1));
				}
				reader.setAggregates(aggregates);
			}
		}
		return new ConnectionHandler(format, params, reader);
	}

	/**
	 * The listener of a streaming format, which accepts each record as a row.
	 */
	public void setListener(DataListener listener) {
		if (reader != null) {
			reader.setListener(listener);
		}
	}

	/**
	 * The HTTP settings the format adds: for JSON, when the input names no error paths, the message and
	 * code of an error are read at <code>/json/error/message</code> and <code>/json/error/code</code>.
	 */
	public Cookie getOptions() throws ConfigException {
		Cookie options = new Cookie("options");
		ConfigSource config = params.getConfig();
		if (format.isJson() && config.count("errormessagepath") == 0) {
			options.append("errormessagepath", "/json/error/message");
			options.append("errorcodepath", "/json/error/code");
		}
		return options;
	}

	/**
	 * The Content-Type of the response: a multipart XML response is read from its XML part.
	 */
	public void setContentType(String contentType) {
		if (reader != null) {
			reader.setContentType(contentType);
		}
	}

	/**
	 * Reads a piece of the text of the response.
	 */
	public void write(char[] data, int start, int length) throws ConfigException {
		state = STATE_READING;
		if (reader == null) {
			params.output.append(data, start, length);
		} else {
			reader.parse(new String(data, start, length));
		}
	}

	/**
	 * Reads the rows of the response: a streaming format has handed each to the listener, the others
	 * push them all.
	 */
	public void complete() throws ConfigException {
		if (reader != null) {
			try {
				reader.finish();
				ArrayList<ConfigSource> records = reader.getRecords();
				if (!format.isStreaming()) {
					for (ConfigSource rec : records) {
						ItemData out = params.getOutputItem();
						out.clear();
						out.copyFrom(rec, false);
						params.pushOutput();
					}
				}
				rows = records.size();
			} catch (ConfigException ex) {
				error = ex;
				errorSource = this;
				throw ex;
			} catch (ServiceException ex) {
				error = new ConfigException(ex.getSource(), ex.getMessage(), ex);
				errorSource = this;
				throw error;
			}
		}
		state = STATE_READ;
	}

	/**
	 * The error reading the response, or null.
	 */
	public ConfigException getError() {
		return error;
	}

	public String getStatusText() {
		if (error != null) {
			return error.getMessage();
		}
		return state == STATE_IDLE ? "No response was read." : state == STATE_READING ? "The response is being read."
				: format == ResponseFormat.RAW ? "The response was read." : "The response was read: " + rows + " rows.";
	}
}
