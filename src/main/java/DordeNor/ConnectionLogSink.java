package DordeNor;

import java.util.Arrays;

/**
 * Writes what a component reports to the log of a connection: errors at level 1, status and notices at
 * level 2, the rest at level 3. Nothing is written when the connection does not log.
 */
public class ConnectionLogSink implements LogSink {

	private final LogSink2 log;

	public ConnectionLogSink(LogSink2 log) {
		this.log = log;
	}

	private void write(int level, String source, String message) {
		if (log != null) {
			log.log(level, source, message);
		}
	}

	@Override
	public void reportError(int errorNumber, String message) {
		write(1, String.valueOf(errorNumber), message);
	}

	@Override
	public void reportStatus(String category, int errorNumber, String message) {
		write(2, category, errorNumber + ": " + message);
	}

	@Override
	public void reportNotice(int noticeNumber, String message) {
		write(2, String.valueOf(noticeNumber), message);
	}

	@Override
	public void reportPair(String key, String value) {
		write(3, key, value);
	}

	@Override
	public void reportFlags(String header, boolean[] flags) {
		write(3, header, Arrays.toString(flags));
	}

	@Override
	public void reportDetails(String header, String name, String namespace, String description, String server, boolean owner) {
		write(3, header, name + " (" + namespace + ") " + description + " on " + server + (owner ? ", owner" : ""));
	}

	@Override
	public void reportCount(int count) {
		write(3, "count", String.valueOf(count));
	}

	@Override
	public void reportTimed(int elapsed, long count, int errorNumber) {
		write(3, String.valueOf(errorNumber), count + " in " + elapsed + " ms");
	}

	@Override
	public void reportIndex(int position) {
		write(3, "index", String.valueOf(position));
	}

	@Override
	public void reportMessage(int messageNumber, String message) {
		write(2, String.valueOf(messageNumber), message);
	}

	@Override
	public void reportSource(int errorNumber, String message, String source) {
		write(1, source, errorNumber + ": " + message);
	}
}
