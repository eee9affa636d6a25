package DordeNor;

/**
 * The names a script keyword answers to: its plain name and the same name under each
 * keyword prefix (<code>rsb:</code>, <code>api:</code>, <code>arc:</code>).
 */
public class TagNames {

	static final String[] PREFIXES = { "rsb", "api", "arc" };

	private final String[] names;

	public TagNames(String... names) {
		this.names = names;
	}

	/**
	 * Whether the name (plain or prefixed) is one of these.
	 */
	public boolean matches(String name) {
		return find(name) != null;
	}

	/**
	 * Returns the name the node's tag is written with, or the plain name if it is none of these.
	 */
	public String nameOf(OperationNode node) {
		return resolve(node == null ? null : node.getTagName());
	}

	public String resolve(OperationNode node) {
		return nameOf(node);
	}

	/**
	 * Returns the one of these names that <code>name</code> is, or the plain name.
	 */
	public String resolve(String name) {
		String found = find(name);
		return found != null ? found : names[0];
	}

	public String getName() {
		return names[0];
	}

	private String find(String name) {
		if (name == null) {
			return null;
		}
		for (String n : names) {
			if (n.equalsIgnoreCase(name)) {
				return n;
			}
		}
		return null;
	}

	/**
	 * Whether the tag is written with a keyword prefix.
	 */
	public static boolean isKeyword(String tagName) {
		return prefixOf(tagName) != null;
	}

	/**
	 * Returns the keyword prefix of the tag, or null.
	 */
	public static String prefixOf(String tagName) {
		if (tagName == null) {
			return null;
		}
		int colon = tagName.indexOf(':');
		if (colon < 0) {
			return null;
		}
		String prefix = tagName.substring(0, colon);
		for (String p : PREFIXES) {
			if (p.equalsIgnoreCase(prefix)) {
				return prefix;
			}
		}
		return null;
	}

	/**
	 * Returns the tag of keyword <code>local</code> under the prefix that <code>name</code> uses
	 * (<code>rsb</code> if it has none).
	 */
	public static String tagName(String name, String local) {
		String prefix = prefixOf(name);
		return (prefix == null ? PREFIXES[0] : prefix) + ":" + local;
	}
}
