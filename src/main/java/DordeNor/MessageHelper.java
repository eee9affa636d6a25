package DordeNor;

/**
 * Formats the messages of a {@link MessageProvider}: the provider's wording of the message (scope
 * {@link #OVERRIDE_SCOPE}) with its {0}, {1} ... placeholders filled in.
 */
public class MessageHelper {

	public static final String OVERRIDE_SCOPE = "override";

	public static String format(MessageProvider provider, String message, Object... args) {
		String text = provider == null ? message : provider.getMessage(OVERRIDE_SCOPE, message);
		return Messages.format(Messages.get(text), args);
	}

	public static ConfigException createException(MessageProvider provider, String source, String message, Object... args) {
		return new ConfigException(source, format(provider, message, args));
	}
}
