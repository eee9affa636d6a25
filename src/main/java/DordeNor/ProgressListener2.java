/*
 * Callback notified with a new progress value as a long.
 */
package DordeNor;

interface ProgressListener2 {
	public void progressChanged(long value);
}
