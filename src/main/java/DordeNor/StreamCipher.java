package DordeNor;

/**
 * A stream cipher: the key sets up a keystream that {@link #crypt(byte[])} combines with data, the same
 * way to encrypt and to decrypt.
 */
public abstract class StreamCipher extends BlockCipher
{
	protected StreamCipher()
	{
		keySizes = new KeySizeSpec[] { new KeySizeSpec(40, 2048, 8) };
		defaultKeySize = 128;
		blockSize = 8;
	}

	public abstract void encrypt(byte[] data);

	public abstract void crypt(byte[] data);

	/**
	 * A new cipher of this kind on the key.
	 */
	private StreamCipher withKey(byte[] key) throws CryptoException
	{
		try
		{
			StreamCipher cipher = (StreamCipher)getClass().getDeclaredConstructor().newInstance();
			cipher.setKey(key);
			return cipher;
		}
		catch (ReflectiveOperationException ex)
		{
			throw new CryptoOpException(311, ex.getMessage());
		}
	}

	@Override
	public CipherTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException
	{
		return new StreamCipherTransform(withKey(key));
	}

	@Override
	public CipherTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException
	{
		return new StreamCipherTransform(withKey(key));
	}
}
