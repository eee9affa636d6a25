package DordeNor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * Finds and reads the schema scripts of a connection, from the first place that has one of the name (without
 * regard to case): its script store, or else its <code>Location</code> (a folder or a jar); then its script
 * source; then the scripts the driver's jar holds (version 2 entries), unless ExcludeEmbeddedSchemas. A script
 * is parsed once, with its <code>info</code>.
 */
public class EntryIndex {

	/** The version of the entries of the scripts in the driver's jar. */
	public static final int EMBEDDED = 2;

	private static final String FROM_STORE = "store";
	private static final String FROM_FOLDER = "folder";
	private static final String FROM_JAR = "jar";
	private static final String FROM_SOURCE = "source";
	private static final String FROM_EMBEDDED = "embedded";

	private final ConnectionSettings config;
	private final ReentrantLock lock = new ReentrantLock();
	private final Hashtable<String, OrderedImageImpl> images = new Hashtable<String, OrderedImageImpl>();

	public EntryIndex(ConnectionSettings config) {
		this.config = config;
	}

	/**
	 * Holds back other readers of the scripts while schema files are written.
	 */
	public void lock() {
		lock.lock();
	}

	public void unlock() {
		lock.unlock();
	}

	/**
	 * The entry of the script of that file name, or null.
	 */
	public EntryInfo find(String fileName) throws Exception {
		ScriptStore store = config.getScriptStore();
		if (store != null) {
			EntryInfo e = match(store.getNames(), fileName, FROM_STORE, null);
			if (e != null) {
				return e;
			}
		} else {
			String location = ConfigUtil.resolvePath(config.getScriptLocationPath());
			if (!ConfigUtil.isNullOrEmpty(location)) {
				EntryInfo e = ConfigUtil.isJarPath(location) ? match(ConfigUtil.listJarEntries(location), fileName, FROM_JAR, location)
						: match(folderNames(location), fileName, FROM_FOLDER, location);
				if (e != null) {
					return e;
				}
			}
		}
		ScriptSource source = config.getScriptSource();
		if (source != null) {
			EntryInfo e = match(source.getNames(), fileName, FROM_SOURCE, null);
			if (e != null) {
				return e;
			}
		}
		if (!config.getBoolean("ExcludeEmbeddedSchemas", false)) {
			return findOfType(fileName, EMBEDDED);
		}
		return null;
	}

	/**
	 * The entry of the script of that file name among the entries of a version (2: the driver's jar), or null.
	 */
	public EntryInfo findOfType(String fileName, int version) throws Exception {
		if (version != EMBEDDED) {
			EntryInfo e = find(fileName);
			return e != null && e.version == version ? e : null;
		}
		return match(getEmbeddedEntries().getNames(), fileName, FROM_EMBEDDED, null);
	}

	/**
	 * The scripts the driver's jar holds.
	 */
	public ScriptSource getEmbeddedEntries() {
		return new ScriptSource() {
			@Override
			public List<String> getNames() {
				return ScriptFiles.getSchemaDefinition().listSchemas();
			}

			@Override
			public String getText(String name) throws Exception {
				return ScriptFiles.getSchemaDefinition().getSchema(name);
			}
		};
	}

	/**
	 * The script of the entry, parsed; the methods of its <code>rsb:script method="..."</code> elements are
	 * those of its description.
	 */
	public OrderedImageImpl getImage(EntryInfo entry) throws Exception {
		String key = entry.issuerName + ":" + entry.subjectName;
		OrderedImageImpl image = images.get(key);
		if (image == null) {
			String text = getText(entry);
			FileScript script = new FileScript(entry.alias, FROM_FOLDER.equals(entry.issuerName) ? new File(entry.subjectName).getParent() : null);
			script.compile(text);
			OperationInfo info = new OperationInfo(null, entry.friendlyName);
			info.loadFromText(text);
			List<String> methods = new ArrayList<String>();
			collectMethods(script.rootNode, info, methods);
			info.setMethods(String.join(",", methods));
			image = new OrderedImageImpl(script.rootNode, info);
			images.put(key, image);
		}
		return image;
	}

	/**
	 * The script of the entry, parsed, to run.
	 */
	public Script getScript(EntryInfo entry) throws Exception {
		if (entry.version == EMBEDDED || FROM_FOLDER.equals(entry.issuerName)) {
			return ScriptFiles.compile(entry.subjectName);
		}
		FileScript script = new FileScript(entry.alias, null);
		script.compile(getText(entry));
		return script;
	}

	/**
	 * The rows that describe the script: a summary, then one per column (attr), input and output, with their
	 * <code>info:*</code> and <code>other:*</code> attributes.
	 */
	public List getChunkHeaders(EntryInfo entry) throws Exception {
		RequestContext context = new RequestContext();
		getImage(entry).header.getOperationInfo().writeResponse(context);
		return context.getRows();
	}

	private static void collectMethods(OperationNode node, OperationInfo info, List<String> methods) {
		if (node.element instanceof ScriptFrame && node.getAttribute("method") != null) {
			String csv = node.getAttribute("method");
			info.registerOperations(csv, node);
			for (String m : ConfigUtil.split(csv, true, ", ")) {
				if (!methods.contains(m.toUpperCase())) {
					methods.add(m.toUpperCase());
				}
			}
		}
		for (int i = 0; i < node.getChildCount(); i++) {
			collectMethods(node.getChild(i), info, methods);
		}
	}

	/**
	 * The text of the script of the entry.
	 */
	public String getText(EntryInfo entry) throws Exception {
		if (FROM_FOLDER.equals(entry.issuerName)) {
			return new String(Files.readAllBytes(new File(entry.subjectName).toPath()), StandardCharsets.UTF_8);
		}
		if (FROM_JAR.equals(entry.issuerName)) {
			int bang = entry.subjectName.indexOf('!');
			try (JarFile jar = new JarFile(entry.subjectName.substring(0, bang))) {
				ZipEntry z = jar.getEntry(entry.subjectName.substring(bang + 1));
				return new String(jar.getInputStream(z).readAllBytes(), StandardCharsets.UTF_8);
			}
		}
		ScriptSource source = FROM_STORE.equals(entry.issuerName) ? config.getScriptStore()
				: FROM_SOURCE.equals(entry.issuerName) ? config.getScriptSource() : getEmbeddedEntries();
		String text = source.getText(entry.alias);
		if (text == null) {
			throw new ConfigException("404", "The script " + entry.alias + " does not exist.");
		}
		return text;
	}

	private static List<String> folderNames(String folder) {
		List<String> names = new ArrayList<String>();
		String[] files = new File(folder).list();
		if (files != null) {
			for (String f : files) {
				names.add(f);
			}
		}
		return names;
	}

	/**
	 * The entry of the name among the paths (of a folder or a jar, under <code>base</code>) or names given.
	 */
	private static EntryInfo match(List<String> names, String fileName, String from, String base) {
		for (String path : names) {
			String name = path.substring(path.lastIndexOf('/') + 1);
			if (!name.equalsIgnoreCase(fileName)) {
				continue;
			}
			EntryInfo e = new EntryInfo();
			e.alias = name;
			int dot = name.lastIndexOf('.');
			e.friendlyName = dot > 0 ? name.substring(0, dot) : name;
			e.issuerName = from;
			e.version = FROM_EMBEDDED.equals(from) ? EMBEDDED : 1;
			if (FROM_FOLDER.equals(from)) {
				e.subjectName = new File(base, name).getPath();
			} else if (FROM_JAR.equals(from)) {
				e.subjectName = base.substring(0, base.indexOf('!') < 0 ? base.length() : base.indexOf('!')) + "!" + path;
			} else {
				e.subjectName = name;
			}
			return e;
		}
		return null;
	}
}
