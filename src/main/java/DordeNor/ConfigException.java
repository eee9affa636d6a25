package DordeNor;

/**
 * The checked exception of the engine: a fault with the name of its source.
 */
public class ConfigException extends ServiceException {

	private static final long serialVersionUID = 1L;

	public ConfigException(String source, String msg) {
		super(source, msg);
	}

	public ConfigException(String source, String msg, Throwable cause) {
		super(source, msg, cause);
	}
}
