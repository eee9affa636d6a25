/*
 * A single-method callback that receives a RequestContext and may throw ConfigException.
 */
package DordeNor;

public interface MessageHandler
{
    void onMessage(RequestContext message) throws ConfigException;
}
