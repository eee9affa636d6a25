package DordeNor;

/**
 * Receives the events of a {@link TlsEngine}.
 */
public interface TlsEventHandler
{
	/**
	 * Plain data received from the peer.
	 */
	void onDataIn(byte[] data, int offset, int length);

	/**
	 * TLS records to send to the peer.
	 */
	void onDataOut(byte[] data, int offset, int length);

	/**
	 * The handshake is complete.
	 */
	void onReady();

	/**
	 * The session is closed.
	 */
	void onClosed();

	/**
	 * The server's certificate; trustState[0] says whether it is trusted and may be changed.
	 */
	void onServerAuthentication(byte[] certificate, String commonName, String algorithm, String thumbprint, boolean[] trustState);

	/**
	 * The client's certificate; trustState[0] says whether it is trusted and may be changed.
	 */
	void onClientAuthentication(byte[] certificate, String commonName, String algorithm, String thumbprint, boolean[] trustState);

	void onStatus(String info);
}
