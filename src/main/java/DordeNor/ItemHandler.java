package DordeNor;

/**
 * Receives the items a script produces.
 */
public interface ItemHandler {

	void handle(RequestContext context, ItemData item) throws ConfigException;
}
