/*
 * Declares five callbacks through which a producer reports text, an element's attribute, raw bytes
 * with namespace and element details, and numbered errors and warnings.
 */
package DordeNor;

/**
 * Receives text, attribute, data, error and warning events.
 *
 */
public interface EventSink {
    public void onText(String text);

    public void onAttribute(String elementName, int id, String attributeName);
    public void onData(byte[] bytes, String nsUri, String nsPrefix, String elementName, boolean[] onAttributeAddress);


    public void onError(int id, String message);
    public void onWarning(int id, String message);
}
