package DordeNor;

/**
 * A root folder that a path can start with: its prefix (<code>%APPDATA%</code>) and the folder it stands for.
 */
class RootEntry {

	final String prefix;
	final String path;

	RootEntry(String prefix, String path) {
		this.prefix = prefix;
		this.path = path;
	}
}
