package DordeNor;

/**
 * The opening elements of a connector description (<code>rsb:connector</code>, <code>rsb:operation</code>).
 */
public class XmlUtil {

	static final String RSB_NAMESPACE = "http://www.acme.example/ns?RsbOps/v2/";

	/**
	 * Opens the description of the connector at the path, taken from the folder of the workspace.
	 */
	public static String element(RequestContext workspace, String path) {
		return "<rsb:connector xmlns:rsb=\"" + RSB_NAMESPACE + "\" path=\"" + ConfigUtil.escapeXml(RsbUtils.resolvePath(workspace, path)) + "\">\n";
	}

	/**
	 * Opens the description of an operation class of a connector.
	 */
	public static String element(String className, String title, String namespace) {
		return "<rsb:operation name=\"" + ConfigUtil.escapeXml(className) + "\" title=\"" + ConfigUtil.escapeXml(title)
				+ "\" namespace=\"" + ConfigUtil.escapeXml(namespace) + "\">\n";
	}
}
