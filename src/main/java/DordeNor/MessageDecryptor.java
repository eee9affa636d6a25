package DordeNor;

/**
 * Decrypts an enveloped (CMS) message fed to it in pieces. The parser of the message hands it the
 * encrypted content through {@link #write(byte[], int, int)}.
 */
interface MessageDecryptor extends ByteSink
{
	/**
	 * Takes a piece of the message; returns the number of bytes parsed.
	 */
	int processInput(byte[] buffer, int offset, int length);

	/**
	 * Takes a piece of the encrypted content.
	 */
	void bufferData(byte[] buffer, int offset, int length);

	/**
	 * Ends the message: the rest of the content is decrypted.
	 */
	void doFinal();

	@Override
	default void write(byte[] buffer, int offset, int length)
	{
		bufferData(buffer, offset, length);
	}
}
