/*
 * Checked exception carrying only a message, with no cause or code.
 */
package DordeNor;

public class XmlSignatureException extends Exception
{
    public XmlSignatureException(String message)
    {
        super(message);
    }
}
