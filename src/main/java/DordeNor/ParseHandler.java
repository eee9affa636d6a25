package DordeNor;

/**
 * Receives the parts of a document as {@link XmlParser} reads them. During
 * <code>onElement</code> the parser's <code>currentNode</code> is the element read.
 */
public interface ParseHandler {

	void onStartTag(String tagName);

	void onEndTag(String tagName);

	void onElement(String nameSpace, String tagName, String value, boolean empty);

	void onText(String value);

	void onError(int code, String value);

	void onList(String tagName, String[] value);

	void onComment(String value);

	void onCdata(String value);

	void onProcessingInstruction(String value);

	void onEntity(String name, String value);

	void onEmptyElement(String namespace, String name, String urn, boolean empty);

	void onAttributeValue(String namespace, String value);
}
