package DordeNor;

/**
* Interface used to collect output.
*/
public interface OutputSink {
	void writeRecord(byte[] data, String type, long count, int code);

	void writeStringArray(String[] columns, boolean[] filter);

	void writeNamedFlags(String prefix, int i, int count, String value, boolean[] filter);

	void writeFlags(int i, boolean[] filter);

	void writeInt(int i);

	/**
	 * Writes text of the output; percent is the progress.
	 */
	void write(int percent, String text);

	/**
	 * Called when the output is complete.
	 */
	void finish();
}
