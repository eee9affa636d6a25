package DordeNor;

/**
 * The resource a request names does not exist.
 */
public class ResourceNotFoundException extends ConfigException {

	public ResourceNotFoundException(String message) {
		super("404", message);
	}
}
