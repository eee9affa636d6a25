package DordeNor;

/**
 * The messages and errors of {@link Messages}, under the name the statements use.
 */
public class ErrorFactory extends Messages {

	/**
	 * The error of a source with a message, its placeholders filled with the arguments, caused by another.
	 */
	public static ConfigException create(String source, String message, Throwable cause, Object[] args) {
		return new ConfigException(source, getMessage(message, args), cause);
	}
}
