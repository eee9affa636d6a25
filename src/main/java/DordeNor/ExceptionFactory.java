package DordeNor;

/**
 * The errors of {@link Messages}, under the name the OAuth and cache parts use.
 */
public class ExceptionFactory extends Messages {

	/**
	 * The error of a source with a message and the fault that caused it.
	 */
	public static ConfigException createWithCause(String source, String message, Throwable cause, Object[] args) {
		return new ConfigException(source, Messages.getMessage(message, args), cause);
	}
}
