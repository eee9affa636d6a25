package DordeNor;

/**
 * The transform of a stream cipher, the same for encryption and decryption.
 */
class StreamCipherTransform extends BlockCipherMode
{
	private final StreamCipher cipher;

	StreamCipherTransform(StreamCipher cipher)
	{
		super(null, 1, 1, 1, 1, 8);
		this.cipher = cipher;
		streamMode = true;
		keyReady = false;
		ivReady = true;
	}

	@Override
	protected void processBlock() throws Exception
	{
		cipher.crypt(workBlock);
	}
}
