package DordeNor;

/**
 * A connector of a workspace: a jar of operation and formatter classes, named after its file.
 */
public class ConnectorEntry {

	private final String name;
	private final String path;

	public ConnectorEntry(String name, String path) {
		this.name = name;
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}
}
