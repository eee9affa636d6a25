package DordeNor;

/**
 * Receives the recipients of an enveloped message.
 */
interface RecipientStore
{
	/**
	 * @param issuer the issuer of the recipient's certificate, one attribute a line, the last first
	 * @param serialNumber the serial number of the recipient's certificate in hex
	 * @param algorithm the object identifier of the content encryption algorithm
	 */
	void addRecipient(String issuer, String serialNumber, String algorithm);
}
