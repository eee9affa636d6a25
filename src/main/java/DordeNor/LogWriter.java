package DordeNor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes lines with their time and verbosity level (1 errors and requests, 2 request details,
 * 3 bodies and headers, 4 transport details) to a log file; one writer per file.
 */
public class LogWriter {

	private static final Hashtable<String, LogWriter> writers = new Hashtable<String, LogWriter>();

	private final LogAppender log;

	private LogWriter(String path) {
		this.log = new RollingFileLog(path, 0, 0, new Vector());
	}

	/**
	 * The writer of the file.
	 */
	public static LogWriter forFile(String path) {
		synchronized (writers) {
			LogWriter w = writers.get(path);
			if (w == null) {
				w = new LogWriter(path);
				writers.put(path, w);
			}
			return w;
		}
	}

	/**
	 * Writes a line; a log that cannot be written does not stop the work it reports.
	 */
	public void write(int level, String message) {
		String time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date());
		try {
			log.write(time + "\t" + level + "\t" + message, level <= 1);
		} catch (Exception ex) {
			System.err.println(time + "\t" + level + "\t" + message);
		}
	}

	/**
	 * Writes a line made from a pattern with {0}, {1} ... placeholders.
	 */
	public void writeFormat(int level, String pattern, String[] args) {
		write(level, Messages.format(pattern, (Object[]) args));
	}
}
