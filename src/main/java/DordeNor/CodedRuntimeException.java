/*
 * Turns a CodedException into an unchecked exception, keeping its message, cause and numeric code.
 */
package DordeNor;

public class CodedRuntimeException extends RuntimeException {
	
	private int code;
	
	public CodedRuntimeException(CodedException cause) {
		super(cause.getMessage(), cause);
		code = cause.getCode();
	}

	public int getCode() {
		return code;
	}
}
