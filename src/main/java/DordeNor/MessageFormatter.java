package DordeNor;

/**
 * Formats messages with {0}, {1} ... placeholders, in the wording a {@link Localizer} gives them
 * (category {@link #LOCALIZE_CATEGORY}), and makes errors of them.
 */
public class MessageFormatter extends MessageHelper {

	public static final String LOCALIZE_CATEGORY = "localize";

	public static String format(Localizer localizer, String message, Object... args) {
		String text = localizer == null ? message : localizer.localize(LOCALIZE_CATEGORY, message);
		return Messages.format(text, args);
	}

	public static String format(String message, Object... args) {
		return Messages.format(message, args);
	}

	public static ConfigException createException(String source, String message, Object... args) {
		return new ConfigException(source, Messages.format(message, args));
	}

	private String pattern = "";

	/**
	 * Sets the text that {@link #format()} fills in.
	 */
	public void setPattern(String pattern) {
		this.pattern = pattern == null ? "" : pattern;
	}

	/**
	 * Replaces every occurrence of the placeholder (e.g. "{0}") in the pattern with the value.
	 */
	public void setArgument(String placeholder, String value) {
		pattern = pattern.replace(placeholder, value == null ? "" : value);
	}

	public String format() {
		return pattern;
	}

	/**
	 * Whether the formatted text is exactly the given text.
	 */
	public boolean contains(String text) {
		return pattern.equals(text == null ? "" : text);
	}
}
