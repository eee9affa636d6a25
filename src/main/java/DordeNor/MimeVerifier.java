package DordeNor;

import java.io.InputStream;
import java.util.Vector;

/**
 * Verifies a signed S/MIME message fed to it in pieces: multipart/signed, or a PKCS#7 signed-data
 * message whose parser hands the signed content through {@link #write(byte[], int, int)}.
 */
interface MimeVerifier extends ByteSink
{
	/**
	 * Takes a piece of the message; returns the number of bytes parsed.
	 */
	int update(byte[] data, int offset, int count);

	/**
	 * Ends the message and verifies the signature.
	 */
	void finish();

	/**
	 * Takes a piece of the signed content.
	 */
	void bufferInput(byte[] data, int offset, int length);

	@Override
	default void write(byte[] buffer, int offset, int length)
	{
		bufferInput(buffer, offset, length);
	}

	byte[] getMessageDigest();

	Certificate2 getSignerCert();

	/**
	 * The certificates the signer is looked for in before those of the message.
	 */
	void setCertificates(Vector certificates);

	/**
	 * The certificates of the message other than the signer's.
	 */
	Vector getExtraCertificates();

	String getDigestName();

	String getEncryptionAlgorithm();

	String getSmimeCapabilities();

	String getSigningTime();

	void setLineEndingsFix(boolean lineEndingsFix);

	void setRequirePss(boolean requirePss);

	/**
	 * The signed content of a detached signature, when it is not fed with the message.
	 */
	void setInput(InputStream input);

	void setLogger(SigningKeys logger);
}
