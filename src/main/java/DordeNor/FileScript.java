package DordeNor;

import java.io.File;

/**
 * A script read from a file (or the jar) and parsed into its nodes, each keyword with its element.
 */
public class FileScript implements Script {

	public OperationNode rootNode = null;

	private final String path;
	private final String workingDirectory;

	public FileScript(String resourceName, String workingDirectory) {
		this.workingDirectory = workingDirectory;
		this.path = ScriptFiles.resolvePath(null, workingDirectory, resourceName);
	}

	/**
	 * Reads and parses the script.
	 */
	public void compile() throws ServiceException {
		compile(ScriptFiles.readText(null, path));
	}

	/**
	 * Parses the text as this script's.
	 */
	public void compile(String text) throws ServiceException {
		XmlParser parser = new XmlParser(null, this);
		parser.setLenient(true);
		parser.setDocument(new OperationNode.Document(path, workingDirectory == null ? new File(path).getAbsoluteFile().getParent() : workingDirectory));
		parser.parseText(text);
		rootNode = parser.root;
		build(rootNode);
	}

	private static void build(OperationNode node) throws ServiceException {
		if (node.getParent() != null && (TagNames.isKeyword(node.getTagName()) || KeywordRegistry.getKeywords().containsKey(node.getTagName()))) {
			KeywordElementFactory.create(node);
		}
		for (int i = 0; i < node.children.size(); i++) {
			build((OperationNode) node.children.get(i));
		}
	}

	@Override
	public void execute(RequestContext context) throws ServiceException {
		context.run(rootNode);
	}

	@Override
	public String getPath() {
		return path;
	}
}
