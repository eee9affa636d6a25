package DordeNor;

import java.util.Hashtable;

/**
 * The keywords that scripts define with <code>rsb:macro</code>, by name, each with the macro's node.
 */
public class KeywordRegistry {

	private static final Hashtable<String, OperationNode> keywords = new Hashtable<String, OperationNode>();

	public static Hashtable<String, OperationNode> getKeywords() {
		return keywords;
	}
}
