/*
 * Exception that bundles several failures into one, keeping the caller's text plus the described
 * message of every wrapped exception.
 */
package DordeNor;

import java.util.List;

class CompositeException extends ConfigException {
	private static String joinMessages(final List<Exception> exceptions) {
		final StringBuilder message = new StringBuilder();

		for (final Exception e : exceptions) {
			// The newline goes only between entries, so an empty list yields an empty string.
			if (message.length() > 0) {
				message.append(StringUtil.NEWLINE);
			}

			message.append(StringUtil.describe(e));
		}

		return message.toString();
	}

	public CompositeException(final String text, final List<Exception> exceptions) {
		super(text, joinMessages(exceptions));
	}
}
