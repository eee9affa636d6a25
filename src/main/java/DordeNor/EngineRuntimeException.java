package DordeNor;

/**
 * A fault of the transport or of the engine's own processing (an HTTP error, a file that cannot be read,
 * a test replay that does not match).
 */
public class EngineRuntimeException extends ConfigException {

	private static final long serialVersionUID = 1L;

	public EngineRuntimeException(String message) {
		super("EngineRuntimeException", message);
	}

	public EngineRuntimeException(String message, Throwable cause) {
		super("EngineRuntimeException", message, cause);
	}

	public EngineRuntimeException(Throwable cause) {
		super("EngineRuntimeException", cause == null ? "" : (cause.getMessage() == null ? cause.toString() : cause.getMessage()), cause);
	}
}
