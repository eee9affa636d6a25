package DordeNor;

/**
 * Receives the signers a {@link MimeVerifier} finds in a signed message.
 */
interface VerifyCallback
{
	/**
	 * A signer of the message: the issuer of its certificate and the serial number in hex.
	 */
	void onSignerInfo(String issuer, String serialNumber);
}
