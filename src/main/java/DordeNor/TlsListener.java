package DordeNor;

/**
 * Receives the events of a {@link TlsKeyStore}.
 */
public interface TlsListener
{
	void onDataIn(byte[] data, int offset, int length);

	void onConnect(int port, String host);

	void onServerAuthentication(byte[] certificate, String commonName, String algorithm, String thumbprint, boolean[] trustState);

	void onReady();

	void onDataOut(byte[] data, int offset, int length);

	void onClosed();

	void onClientAuthentication(byte[] certificate, String commonName, String algorithm, String thumbprint, boolean[] trustState);

	void onStatus(String info);
}
