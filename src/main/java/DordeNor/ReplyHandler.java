package DordeNor;

/**
 * <p>The interface ReplyHandler is the base
 * for all response handlers.
</p>
 *
 */
public interface ReplyHandler {

    /**
     * Both methods report failure by throwing ServiceException.
     */
    void handleResponse(RequestContext context) throws ServiceException;

    void handleEvent(ScriptVisitor event) throws ServiceException;

    String getName();
}
