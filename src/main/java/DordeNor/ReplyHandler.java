package DordeNor;

/**
 * <p>The interface ReplyHandler is the base
 * for all response handlers.
</p>
 *
 */
public interface ReplyHandler {

    void handleResponse(RequestContext context) throws ConfigException;

    void handleEvent(Event event) throws ConfigException;

    String getName();
}
