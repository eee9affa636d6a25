/*
 * Declares callbacks for coded messages, identified boolean flags, text values and download
 * progress.
 */
package DordeNor;

/**
 * Callback interface for notifications.
 */
public interface Listener {

	public void onMessage (int code, String msg);

	public void onFlag (String id, boolean flag);

	public void onText (String uploadId);

	public void onProgress (long bytesDownload, int current, int total, boolean[] flags);

}
