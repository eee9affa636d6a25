package DordeNor;

/**
 * Waits of a thread that a caller does not want to see interrupted.
 */
public class ThreadHelper {

	/**
	 * Waits on the lock (which the caller holds) until notified or until the time has passed; an interruption ends
	 * the wait and is kept on the thread.
	 */
	public static void waitOn(Object lock, long millis) {
		try {
			lock.wait(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
