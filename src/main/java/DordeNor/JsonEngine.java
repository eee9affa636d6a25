package DordeNor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Vector;

/**
 * The JSON reader and writer behind {@link JsonDocument}.
 * <p>
 * Reading: the text comes in pieces ({@link #write}), from a stream ({@link #load}) or from the input
 * data or input file ({@link #commit}). Once a document is whole the engine reports its elements to
 * the host in document order: {@link JsonHost#trace} as an element starts (the root is named
 * <code>json</code>, the items of an array have no name), {@link JsonHost#info} with the text of a
 * value, {@link JsonHost#warning} as it ends, and {@link JsonHost#error} when the text is not JSON.
 * The document is kept as a tree ({@link JsonNode}) whose current node is chosen by its path
 * (<code>/name</code>, <code>/[n]</code>) or its JSON pointer.
 * </p>
 * <p>
 * Writing: names, values, objects and arrays are written in order to the output, which is kept as the
 * output data until {@link #sync} sends it to the output stream or file.
 * </p>
 */
class JsonEngine
{
	/** True while the owner sets the first values of the properties: no node is touched then. */
	public boolean initializing;

	private static final String[] TYPE_NAMES = { "OBJECT", "ARRAY", "STRING", "NUMBER", "BOOL", "NULL" };

	private final JsonHost host;

	private boolean busy;
	private boolean enabled;
	private boolean required;
	private boolean optional;
	private String title = "";
	private String description = "";
	private String format = "";
	private final Vector values = new Vector();
	private final Vector items = new Vector();

	private final StringBuilder input = new StringBuilder();
	private int depth;
	private boolean inString;
	private boolean escaped;
	private JsonNode document;
	private String path = "/";
	private String source = "";

	private final StringBuilder output = new StringBuilder();
	private final StringBuilder closers = new StringBuilder();
	private final ArrayList<Boolean> itemWritten = new ArrayList<Boolean>();
	private boolean afterName;
	private OutputStream stream;
	private boolean fileStarted;

	/**
	 * An engine reporting to host; owner is the object it works for (the host itself unless another is given).
	 */
	public JsonEngine(JsonHost host, Object owner)
	{
		this.host = host;
	}

	/* ---------------------------------------------------------------------------------------------- */
	/* Properties.                                                                                     */
	/* ---------------------------------------------------------------------------------------------- */

	/**
	 * Marks a document as being read; {@link #getMode} tells it.
	 */
	public void setBusy(boolean busy)
	{
		this.busy = busy;
	}

	/**
	 * Whether a document read is kept, for the path to choose its nodes.
	 */
	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	/**
	 * The input data: JSON text {@link #commit} reads.
	 */
	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title == null ? "" : title;
	}

	/**
	 * The input file: read by {@link #commit} when there is no input data.
	 */
	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description == null ? "" : description;
	}

	/**
	 * The output data: what was written and not yet sent.
	 */
	public String getComment()
	{
		return output.toString();
	}

	public void setComment(String comment)
	{
		output.setLength(0);
		output.append(comment == null ? "" : comment);
	}

	/**
	 * The path of the current node: <code>/</code> is the root, <code>/name</code> a member and
	 * <code>/[n]</code> the n-th member or item (from 1).
	 */
	public String getPath()
	{
		return path;
	}

	public void setPath(String path) throws CertStoreException
	{
		if (initializing)
		{
			return;
		}
		select(path == null || path.length() == 0 ? "/" : path);
	}

	/**
	 * Whether the output file may be replaced when it exists.
	 */
	public boolean isRequired()
	{
		return required;
	}

	public void setRequired(boolean required)
	{
		this.required = required;
	}

	/**
	 * Whether text that is not JSON is an error thrown to the caller; else it is only reported to the host.
	 */
	public boolean isOptional()
	{
		return optional;
	}

	public void setOptional(boolean optional)
	{
		this.optional = optional;
	}

	/**
	 * The name of the current node ("" for the root and the items of an array); setting it renames the node.
	 */
	public String getName()
	{
		return document == null ? "" : document.getName();
	}

	public void setName(String name) throws CertStoreException
	{
		if (!initializing)
		{
			checkDocument().setName(name);
		}
	}

	/**
	 * The output file: {@link #sync} writes the output to it when no output stream is set.
	 */
	public String getFormat()
	{
		return format;
	}

	public void setFormat(String format)
	{
		this.format = format == null ? "" : format;
	}

	/**
	 * The text of the current node ("" for an object or array); setting it makes the node that string.
	 */
	public String getLabel()
	{
		return document == null ? "" : document.getValue();
	}

	public void setLabel(String label) throws CertStoreException
	{
		if (!initializing)
		{
			checkDocument().setValue(label == null ? "" : label);
			refresh();
		}
	}

	/**
	 * The JSON pointer (RFC 6901) of the current node; setting it moves there.
	 */
	public String getUri() throws CertStoreException
	{
		StringBuilder pointer = new StringBuilder();
		String at = "";
		for (String step : path.split("/"))
		{
			if (step.length() == 0)
			{
				continue;
			}
			String parent = at;
			at = at + "/" + step;
			String name;
			if (step.startsWith("["))
			{
				int n = Integer.parseInt(step.substring(1, step.length() - 1));
				name = typeAt(parent) == JsonDocument.TYPE_ARRAY ? String.valueOf(n - 1) : nameAt(at);
			}
			else
			{
				name = step;
			}
			pointer.append('/').append(name.replace("~", "~0").replace("/", "~1"));
		}
		if (document != null)
		{
			select0(path);
		}
		return pointer.toString();
	}

	public void setUri(String uri) throws CertStoreException
	{
		if (initializing)
		{
			return;
		}
		String pointer = uri == null ? "" : uri.startsWith("#") ? RsbUtils.decode(uri.substring(1)) : uri;
		String at = "/";
		String[] tokens = pointer.split("/", -1);
		for (int i = 1; i < tokens.length; i++)
		{
			String token = tokens[i].replace("~1", "/").replace("~0", "~");
			boolean array = typeAt(at) == JsonDocument.TYPE_ARRAY;
			at = (at.equals("/") ? "" : at) + "/" + (array ? "[" + (ConfigUtil.toInt(token, -1) + 1) + "]" : token);
		}
		select(at);
	}

	/**
	 * The type of the current node (see {@link JsonDocument#TYPE_OBJECT} and the others).
	 */
	public int getType()
	{
		return document == null ? JsonDocument.TYPE_NULL : document.getType();
	}

	/**
	 * The text of the document read last.
	 */
	public String getSource()
	{
		return source;
	}

	/**
	 * The path of the node the current node is in ("" at the root).
	 */
	public String getUrl()
	{
		int slash = path.lastIndexOf('/');
		return path.equals("/") ? "" : slash <= 0 ? "/" : path.substring(0, slash);
	}

	/**
	 * The members or items of the current node, filled when the current node changes.
	 */
	public Vector getItems()
	{
		return items;
	}

	/**
	 * The settings of the engine, each <code>Name=Value</code> (see {@link #configure}).
	 */
	public Vector getValues()
	{
		return values;
	}

	/* ---------------------------------------------------------------------------------------------- */
	/* Settings.                                                                                       */
	/* ---------------------------------------------------------------------------------------------- */

	/**
	 * Sets a setting given as <code>Name=Value</code>, or returns the value of the setting named.
	 * <code>StringProcessingOptions</code>: 1 takes the quotes off the strings reported, 2 undoes their
	 * escapes; 0 (the default) reports them as written.
	 */
	public String configure(String setting) throws CertStoreException
	{
		JsonValueEntry given = new JsonValueEntry(setting);
		if (setting.indexOf('=') < 0)
		{
			return getAlias(given.getName());
		}
		for (int i = 0; i < values.size(); i++)
		{
			if (((JsonValueEntry) values.get(i)).getName().equalsIgnoreCase(given.getName()))
			{
				values.set(i, given);
				return "";
			}
		}
		values.add(given);
		return "";
	}

	/**
	 * The value of the setting named, or "".
	 */
	public String getAlias(String name) throws CertStoreException
	{
		for (int i = 0; i < values.size(); i++)
		{
			JsonValueEntry e = (JsonValueEntry) values.get(i);
			if (e.getName().equalsIgnoreCase(name))
			{
				return e.getSetting();
			}
		}
		return "";
	}

	/* ---------------------------------------------------------------------------------------------- */
	/* Reading.                                                                                        */
	/* ---------------------------------------------------------------------------------------------- */

	/**
	 * Reads a piece of JSON text; each document that is whole by its end is reported.
	 */
	public void write(char[] text, int start, int length) throws CertStoreException
	{
		for (int i = start; i < start + length; i++)
		{
			char c = text[i];
			if (inString)
			{
				input.append(c);
				if (escaped)
				{
					escaped = false;
				}
				else if (c == '\\')
				{
					escaped = true;
				}
				else if (c == '"')
				{
					inString = false;
					if (depth == 0)
					{
						finish();
					}
				}
				continue;
			}
			if (Character.isWhitespace(c))
			{
				if (input.length() > 0 && depth == 0)
				{
					finish();
				}
				else if (input.length() > 0)
				{
					input.append(c);
				}
				continue;
			}
			input.append(c);
			busy = true;
			if (c == '"')
			{
				inString = true;
			}
			else if (c == '{' || c == '[')
			{
				depth++;
			}
			else if ((c == '}' || c == ']') && --depth <= 0)
			{
				finish();
			}
		}
	}

	/**
	 * Reads the input data, or else the input file.
	 */
	public void commit() throws CertStoreException
	{
		String text = title;
		if (text.length() == 0 && description.length() > 0)
		{
			try
			{
				text = new String(Files.readAllBytes(new File(description).toPath()), StandardCharsets.UTF_8);
			}
			catch (IOException ex)
			{
				throw new CertStoreException(ex);
			}
		}
		write(text.toCharArray(), 0, text.length());
		end();
	}

	/**
	 * Reads the stream to its end, as UTF-8.
	 */
	public void load(InputStream in) throws CertStoreException
	{
		try
		{
			Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
			char[] buffer = new char[4096];
			int n;
			while ((n = reader.read(buffer)) > 0)
			{
				write(buffer, 0, n);
			}
		}
		catch (IOException ex)
		{
			throw new CertStoreException(ex);
		}
		end();
	}

	/**
	 * 0 before a document is read, 1 while one is being read, 2 once one has been read.
	 */
	public int getMode() throws CertStoreException
	{
		return busy ? 1 : document != null ? 2 : 0;
	}

	/**
	 * Whether the text is one JSON document.
	 */
	public boolean isValid(String text) throws CertStoreException
	{
		try
		{
			new JsonNode().load(text);
			return true;
		}
		catch (EngineRuntimeException ex)
		{
			return false;
		}
	}

	/**
	 * Throws the reason the text is not one JSON document, if it is not.
	 */
	public void validate(String text) throws CertStoreException
	{
		try
		{
			new JsonNode().load(text);
		}
		catch (EngineRuntimeException ex)
		{
			throw new CertStoreException(101, ex.getMessage());
		}
	}

	/**
	 * Whether the document has a node at the path.
	 */
	public boolean hasKey(String path) throws CertStoreException
	{
		return document != null && document.exists(path);
	}

	/**
	 * Removes the members or items of the current node.
	 */
	public void clearAll() throws CertStoreException
	{
		checkDocument().removeChildren();
		refresh();
	}

	/**
	 * Makes the root the current node.
	 */
	public void rewind() throws CertStoreException
	{
		select("/");
	}

	/**
	 * Drops the document read.
	 */
	public void release() throws CertStoreException
	{
		document = null;
		path = "/";
		items.clear();
	}

	/**
	 * Forgets what was read and written, and the output stream.
	 */
	public void reset() throws CertStoreException
	{
		input.setLength(0);
		depth = 0;
		inString = false;
		escaped = false;
		busy = false;
		source = "";
		release();
		output.setLength(0);
		closers.setLength(0);
		itemWritten.clear();
		afterName = false;
		stream = null;
		fileStarted = false;
	}

	/* ---------------------------------------------------------------------------------------------- */
	/* Writing.                                                                                        */
	/* ---------------------------------------------------------------------------------------------- */

	/**
	 * The stream {@link #sync} sends the output to.
	 */
	public void save(OutputStream out) throws CertStoreException
	{
		stream = out;
	}

	/**
	 * Writes the name of the member whose value follows.
	 */
	public void setTag(String name) throws CertStoreException
	{
		separate();
		output.append('"').append(JsonUtil.escape(name)).append("\":");
		afterName = true;
	}

	/**
	 * Writes a value of the type: a string is quoted, a number or boolean written as it is, null as
	 * <code>null</code>; an object or array is written as the JSON text given, or opened when none is
	 * (and closed by {@link #unlock}).
	 */
	public void setNumber(String value, int type) throws CertStoreException
	{
		if (type < JsonDocument.TYPE_OBJECT || type > JsonDocument.TYPE_NULL)
		{
			throw new CertStoreException(102, "The value type " + type + " is invalid.");
		}
		separate();
		String text = value == null ? "" : value;
		if (type == JsonDocument.TYPE_STRING)
		{
			output.append('"').append(JsonUtil.escape(text)).append('"');
		}
		else if (type == JsonDocument.TYPE_NULL)
		{
			output.append("null");
		}
		else if (text.length() == 0 && type <= JsonDocument.TYPE_ARRAY)
		{
			open(type == JsonDocument.TYPE_OBJECT ? '{' : '[');
		}
		else
		{
			output.append(text);
		}
	}

	/**
	 * Writes a member: its name and its value of the type (see {@link #setNumber}).
	 */
	public void setAttribute(String name, String value, int type) throws CertStoreException
	{
		setTag(name);
		setNumber(value, type);
	}

	/**
	 * Writes a string value.
	 */
	public void setKind(String value) throws CertStoreException
	{
		setNumber(value, JsonDocument.TYPE_STRING);
	}

	/**
	 * Writes JSON text as it is, as the next value.
	 */
	public void setOwner(String json) throws CertStoreException
	{
		separate();
		output.append(json);
	}

	/**
	 * Opens an object.
	 */
	public void lock() throws CertStoreException
	{
		separate();
		open('{');
	}

	/**
	 * Closes the object or array opened last.
	 */
	public void unlock() throws CertStoreException
	{
		if (closers.length() == 0)
		{
			throw new CertStoreException(103, "No object or array is open.");
		}
		output.append(closers.charAt(closers.length() - 1));
		closers.setLength(closers.length() - 1);
		itemWritten.remove(itemWritten.size() - 1);
		afterName = false;
	}

	/**
	 * How many characters of the output {@link #readText} would give for this count.
	 */
	public int readCount(int charCount) throws CertStoreException
	{
		return Math.max(0, Math.min(charCount, output.length()));
	}

	/**
	 * Takes up to len characters from the start of the output.
	 */
	public String readText(int len) throws CertStoreException
	{
		int n = readCount(len);
		String text = output.substring(0, n);
		output.delete(0, n);
		return text;
	}

	/**
	 * Sends the output to the output stream, or else to the output file, which must not exist before
	 * the first send unless it may be replaced.
	 */
	public void sync() throws CertStoreException
	{
		try
		{
			byte[] data = output.toString().getBytes(StandardCharsets.UTF_8);
			if (stream != null)
			{
				stream.write(data);
				stream.flush();
			}
			else if (format.length() > 0)
			{
				File file = new File(format);
				if (!fileStarted && file.exists() && !required)
				{
					throw new CertStoreException(104, "The output file " + format + " exists.");
				}
				try (OutputStream out = new FileOutputStream(file, fileStarted))
				{
					out.write(data);
				}
				fileStarted = true;
			}
			else
			{
				return;
			}
			output.setLength(0);
		}
		catch (IOException ex)
		{
			throw new CertStoreException(ex);
		}
	}

	/**
	 * Closes the output stream and ends the output file.
	 */
	public void dispose() throws CertStoreException
	{
		try
		{
			if (stream != null)
			{
				stream.close();
			}
		}
		catch (IOException ex)
		{
			throw new CertStoreException(ex);
		}
		finally
		{
			stream = null;
			fileStarted = false;
		}
	}

	/**
	 * Reads what is left of the input, closes what is open in the output, sends it and closes the stream.
	 */
	public void close() throws CertStoreException
	{
		end();
		while (closers.length() > 0)
		{
			unlock();
		}
		sync();
		dispose();
	}

	/* ---------------------------------------------------------------------------------------------- */
	/* Private methods.                                                                                */
	/* ---------------------------------------------------------------------------------------------- */

	/**
	 * Ends the input: a value left at its end (a number, a literal) is a document of its own.
	 */
	private void end() throws CertStoreException
	{
		if (input.length() > 0)
		{
			finish();
		}
	}

	/**
	 * Reads the document gathered in the input and reports it.
	 */
	private void finish() throws CertStoreException
	{
		String text = input.toString();
		input.setLength(0);
		depth = 0;
		inString = false;
		escaped = false;
		busy = false;
		JsonNode read = new JsonNode();
		try
		{
			read.load(text);
		}
		catch (EngineRuntimeException ex)
		{
			host.error(ex.getMessage());
			if (optional)
			{
				throw new CertStoreException(101, ex.getMessage());
			}
			return;
		}
		source = text;
		document = read;
		try
		{
			report("/");
		}
		catch (EngineRuntimeException ex)
		{
			throw new CertStoreException(ex);
		}
		if (enabled)
		{
			select("/");
		}
		else
		{
			release();
		}
	}

	private void report(String at) throws EngineRuntimeException
	{
		document.setXPath(at);
		String name = at.equals("/") ? "json" : document.getName();
		host.trace(name);
		int type = document.getType();
		if (type == JsonDocument.TYPE_STRING)
		{
			int options = ConfigUtil.toInt(getAlias("StringProcessingOptions"), 0);
			String text = (options & 2) != 0 ? document.getValue() : JsonUtil.escape(document.getValue());
			host.info((options & 1) != 0 ? text : "\"" + text + "\"");
		}
		else if (type > JsonDocument.TYPE_STRING)
		{
			host.info(document.getValue());
		}
		int count = document.childCount();
		for (int i = 1; i <= count; i++)
		{
			report((at.equals("/") ? "" : at) + "/[" + i + "]");
		}
		host.warning(name);
	}

	private JsonNode checkDocument() throws CertStoreException
	{
		if (document == null)
		{
			throw new CertStoreException(105, "No document has been read.");
		}
		return document;
	}

	/**
	 * Makes the node at the path the current one.
	 */
	private void select(String at) throws CertStoreException
	{
		try
		{
			checkDocument().setXPath(at);
		}
		catch (EngineRuntimeException ex)
		{
			throw new CertStoreException(106, ex.getMessage());
		}
		path = at;
		refresh();
	}

	/**
	 * Fills the items with the members or items of the current node.
	 */
	private void refresh() throws CertStoreException
	{
		items.clear();
		int count = document.childCount();
		for (int i = 1; i <= count; i++)
		{
			String child = (path.equals("/") ? "" : path) + "/[" + i + "]";
			items.add(new JsonPathNode(nameAt(child), valueAt(child)));
		}
		select0(path);
	}

	private int typeAt(String at) throws CertStoreException
	{
		select0(at);
		return document.getType();
	}

	private String nameAt(String at) throws CertStoreException
	{
		select0(at);
		return document.getName();
	}

	private String valueAt(String at) throws CertStoreException
	{
		select0(at);
		return document.getValue();
	}

	private void select0(String at) throws CertStoreException
	{
		try
		{
			checkDocument().setXPath(at);
		}
		catch (EngineRuntimeException ex)
		{
			throw new CertStoreException(106, ex.getMessage());
		}
	}

	/**
	 * Writes the comma before a name or value that follows another in the same object or array.
	 */
	private void separate()
	{
		if (afterName)
		{
			afterName = false;
			return;
		}
		int top = itemWritten.size() - 1;
		if (top >= 0)
		{
			if (itemWritten.get(top))
			{
				output.append(',');
			}
			itemWritten.set(top, true);
		}
	}

	private void open(char bracket)
	{
		output.append(bracket);
		closers.append(bracket == '{' ? '}' : ']');
		itemWritten.add(Boolean.FALSE);
	}
}
