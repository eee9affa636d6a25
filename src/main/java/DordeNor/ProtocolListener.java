/*
 * Callback interface with one method per event kind: codes with or without text, named events,
 * bytes, status, flags, indexes, resets, blobs with metadata, text, payloads, counts and limits.
 */
package DordeNor;

public interface ProtocolListener {
	void onCode(int code);
	void onCodeMessage(int code, String text);
	void onNamedEvent(String line, int args, String payload);
	void onBytes(byte[] data);
	void onStatus(int status, String message);
	void onFlag(int flags);
	void onIndex(int index);
	void onIndexNamed(int index, String name);
	void onReset();
	void onBlob(byte[] buffer, String mime, String filename, String charset, boolean[] extraFlags);
	void onText(String text);
	void onPayload(byte[] payload);
	void onCount(int count);
	void onLimit(int limit);
}
