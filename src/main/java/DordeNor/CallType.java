package DordeNor;

/**
 * What a connection is asked to do: connect, disconnect, read metadata or read and write data.
 */
public enum CallType {
	CALL_CONNECT,
	CALL_DISCONNECT,
	CALL_TABLE_META,
	CALL_TABLE_DATA
}
