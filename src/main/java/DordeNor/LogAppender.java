package DordeNor;

import java.util.Vector;

/**
 * A log written to a file: opened at the first line, written a line at a time, closed on demand.
 */
abstract class LogAppender {

	protected final Object lock = new Object();
	protected String path;
	protected Vector columns;
	private boolean open;

	protected LogAppender(String path, Vector columns) {
		this.path = path;
		this.columns = columns;
	}

	protected abstract void openFile() throws Exception;

	protected abstract void writeLine(String msg, boolean trace) throws Exception;

	protected abstract void closeFile() throws Exception;

	public void write(String msg, boolean trace) throws Exception {
		synchronized (lock) {
			if (!open) {
				openFile();
				open = true;
			}
			writeLine(msg, trace);
		}
	}

	public void close() throws Exception {
		synchronized (lock) {
			if (open) {
				closeFile();
				open = false;
			}
		}
	}
}
