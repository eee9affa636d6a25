package DordeNor;

/**
 * Message texts of the engine: placeholders {0}, {1} ... are replaced by the arguments.
 */
public class Messages {

	/**
	 * The text of a message; the engine ships its messages in English only.
	 */
	public static String get(String message) {
		return message;
	}

	public static String format(String message, Object... args) {
		if (message == null || args == null || args.length == 0) {
			return message;
		}
		StringBuilder sb = new StringBuilder(message.length() + 32);
		int i = 0;
		while (i < message.length()) {
			char c = message.charAt(i);
			int close = c == '{' ? message.indexOf('}', i) : -1;
			if (close > i + 1 && isIndex(message, i + 1, close)) {
				int n = Integer.parseInt(message.substring(i + 1, close));
				if (n < args.length) {
					sb.append(args[n]);
					i = close + 1;
					continue;
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	public static String getMessage(String message, Object... args) {
		return format(get(message), args);
	}

	public static ConfigException error(String source, String message, Object[] args) {
		return new ConfigException(source, getMessage(message, args));
	}

	public static ConfigException createException(String source, String message, Object[] args) {
		return error(source, message, args);
	}

	private static boolean isIndex(String s, int from, int to) {
		for (int i = from; i < to; i++) {
			if (!Character.isDigit(s.charAt(i))) {
				return false;
			}
		}
		return to - from < 4;
	}

	/**
	 * The text of a message in the language of the engine, as get gives it.
	 */
	public static String localize(String message) {
		return Messages.get(message);
	}

	/**
	 * The error of a source with a message, its placeholders filled with the arguments.
	 */
	public static ConfigException create(String source, String message, Object[] args) {
		return Messages.error(source, message, args);
	}

	public static ConfigException create(String source, String message) {
		return Messages.error(source, message, new Object[0]);
	}

	/**
	 * The text of a message, as get gives it.
	 */
	public static String message(String message) {
		return Messages.get(message);
	}

	/**
	 * The error of a source with a message, its placeholders filled with the arguments.
	 */
	public static ServiceException getServiceException(String source, String message, Object[] args) {
		return new ServiceException(source, getMessage(message, args));
	}
}
