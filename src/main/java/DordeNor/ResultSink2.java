package DordeNor;

public interface ResultSink2
{
	void onErrorMessage(int code, String message);
	void
			onNamedPacket(String name, int type, String data);
	void onWarning(int code, String message);
	void onStatus(int status);
	void onInfo(int code, String message);
	void onPair(String key, String value);
	void onTriple(int code, String first, String second);
	void onFlags(String name, boolean flags[]);
	void onRecord(String first, String second, String third, String fourth, String fifth, boolean flag);
	void onBinary(byte data[], String first, String second, String third, boolean flags[]);
	void onText(String text);
	void onCount(int value);
	void onNamed(String name, int index, String value);
	void onPayload(int type, long offset, int length, byte data[]);
	void onCode(int code);
}
