package DordeNor;

import java.util.ArrayList;

/**
 * Reads the records of a JSON response and hands them on as {@link SoapHandler} does those of an XML
 * one. The records are at the row path (<code>rowpath</code>, from <code>/json</code>, the root) and at
 * each list path (<code>listpath</code>): each item of an array there, or the object there. Their values
 * are named as the {@link ResponseFormat} says. Every record also gets the values at the data paths
 * (<code>datapath</code>, named by their last step) and the value at the page path (<code>pagepath</code>)
 * as <code>rows@next</code>, where the next page starts.
 */
public class JsonRecordReader extends SoapHandler {

	private final ResponseFormat format;
	private final ArrayList<String> rowPaths = new ArrayList<String>();
	private final ArrayList<String> dataPaths = new ArrayList<String>();
	private final String pagePath;

	public JsonRecordReader(Request3 context, ResponseFormat format, ConfigSource paths) {
		super(context);
		this.format = format;
		rowPaths.add(local(paths.get("rowpath")));
		for (int i = 0; i < paths.count("listpath"); i++) {
			rowPaths.add(local(paths.getAt("listpath", i)));
		}
		for (int i = 0; i < paths.count("datapath"); i++) {
			dataPaths.add(local(paths.getAt("datapath", i)));
		}
		pagePath = paths.get("pagepath") == null ? null : local(paths.get("pagepath"));
	}

	/**
	 * The path in a {@link JsonNode}: without the <code>/json</code> of the root.
	 */
	private static String local(String path) {
		String p = ConfigUtil.isNullOrEmpty(path) ? "/json" : path;
		p = p.startsWith("/json") ? p.substring(5) : p;
		return p.length() == 0 ? "/" : p;
	}

	@Override
	protected ArrayList<ConfigSource> read(String text) throws ConfigException {
		ArrayList<ConfigSource> out = new ArrayList<ConfigSource>();
		if (text.trim().length() == 0) {
			return out;
		}
		JsonNode doc = new JsonNode();
		doc.load(text);
		for (String at : rowPaths) {
			if (!doc.exists(at)) {
				continue;
			}
			doc.setXPath(at);
			if (doc.getType() == JsonDocument.TYPE_ARRAY) {
				int count = doc.childCount();
				for (int i = 1; i <= count; i++) {
					out.add(record(doc, child(at, i)));
				}
			} else {
				out.add(record(doc, at));
			}
		}
		for (String at : dataPaths) {
			named(doc, at, at.substring(at.lastIndexOf('/') + 1), out);
		}
		if (pagePath != null) {
			named(doc, pagePath, "rows@next", out);
		}
		return out;
	}

	private static void named(JsonNode doc, String at, String name, ArrayList<ConfigSource> records) throws EngineRuntimeException {
		if (doc.exists(at)) {
			doc.setXPath(at);
			for (ConfigSource rec : records) {
				rec.set(name, doc.getValue());
			}
		}
	}

	private ConfigSource record(JsonNode doc, String at) throws EngineRuntimeException {
		ConfigSource rec = new ConfigSource("row");
		if (format == ResponseFormat.JSON_STREAM_ROW) {
			doc.setXPath(at);
			rec.set("json", doc.toJson());
		} else {
			fill(doc, at, "", rec);
		}
		return rec;
	}

	/**
	 * Puts the value of the node at the path into the record under the name, or the values under it.
	 */
	private void fill(JsonNode doc, String at, String name, ConfigSource rec) throws EngineRuntimeException {
		doc.setXPath(at);
		int type = doc.getType();
		if (type >= JsonDocument.TYPE_STRING) {
			rec.append(name.length() == 0 ? "value" : name, doc.getValue());
			return;
		}
		if (name.length() > 0 && format == ResponseFormat.JSON_STREAM_AGGREGATES) {
			rec.set(name, doc.toJson());
			return;
		}
		int count = doc.childCount();
		for (int i = 1; i <= count; i++) {
			String c = child(at, i);
			doc.setXPath(c);
			String part = type == JsonDocument.TYPE_OBJECT ? doc.getName() : format == ResponseFormat.JSON_STREAM_INDEXED ? String.valueOf(i) : "";
			fill(doc, c, part.length() == 0 ? name : name.length() == 0 ? part : name + "_" + part, rec);
		}
	}

	private static String child(String at, int i) {
		return (at.equals("/") ? "" : at) + "/[" + i + "]";
	}
}
