package DordeNor;

/**
 * Gives the text of a message in a scope (e.g. the driver's own wording that replaces the engine's).
 */
public interface MessageProvider {

	String getMessage(String scope, String message);
}
