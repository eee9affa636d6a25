package DordeNor;

/**
 * Receives what a {@link MessageDecryptor} finds in an enveloped message.
 */
interface DecryptionListener
{
	/**
	 * A recipient of the message: its issuer, its serial number in hex and the content encryption
	 * algorithm.
	 */
	void onRecipientInfo(String issuer, String serialNumber, String algorithmOid);

	void onError(int code, String message);
}
