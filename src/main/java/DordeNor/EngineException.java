package DordeNor;

/**
 * A value that cannot be read or converted.
 */
public class EngineException extends ConfigException {

	private static final long serialVersionUID = 1L;

	public EngineException(String source, String msg) {
		super(source, msg);
	}

	public EngineException(String source, String msg, Throwable cause) {
		super(source, msg, cause);
	}
}
