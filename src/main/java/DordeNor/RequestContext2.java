package DordeNor;

/**
 * What a provider makes of a request before running it: the request and how much of it the provider supports.
 */
public interface RequestContext2 {

	ContextType getType();

	ServiceRequest getRequest();

	SupportLevel getSupportLevel();

	/**
	 * The parts of the request (columns, function calls) the provider takes itself, or null when it
	 * does not list them.
	 */
	default java.util.List<Object> getItems() {
		java.util.List<Object> none = null;
		return none;
	}
}
