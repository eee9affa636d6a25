package DordeNor;

/**
 * Where a connection writes its log: a line has a level (0 errors only, up to 5 for every detail)
 * and a source.
 */
public interface LogSink2 {

	void log(int level, String source, String message);

	/**
	 * Logs a message whose {0}, {1} ... placeholders are replaced by args.
	 */
	void logWithArgs(int level, String source, String message, Object[] args);

	void logError(int level, String source, Exception e);

	/**
	 * Logs an error; same as {@link #logError}.
	 */
	default void log(int level, String source, Exception e) {
		logError(level, source, e);
	}
}
