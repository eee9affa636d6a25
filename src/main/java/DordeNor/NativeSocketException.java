package DordeNor;

/**
 * A socket-level fault with the Winsock-style error code it stands for (10054 connection reset,
 * 10060 timed out, 10061 refused, 11001 host not found ...).
 */
public class NativeSocketException extends EngineRuntimeException {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public NativeSocketException(int errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
