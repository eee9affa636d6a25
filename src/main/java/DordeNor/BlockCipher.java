package DordeNor;

/**
 * A symmetric algorithm: its key and block sizes, key, IV, mode and padding, and the transforms that
 * encrypt and decrypt with them.
 * <p>
 * {@link #setMode(int)} and {@link #setPadding(int)} take the numbering of the component settings
 * (modes ECB 1, CBC 2, OFB 3, CFB 4, CTS 5; paddings PKCS7 1, None 2, Zeros 3, ANSI X.923 4, ISO 10126 5);
 * the fields hold the numbering of the transforms ({@link CipherTransform}).
 */
public abstract class BlockCipher
{
	protected KeySizeSpec[] keySizes = new KeySizeSpec[0];
	protected KeySizeSpec[] blockSizes = new KeySizeSpec[0];
	protected int defaultKeySize = 128;
	protected int blockSize = 64;
	protected int feedbackSize = 64;
	protected int cipherMode = 1;
	protected int padding = 2;
	protected byte[] key = null;
	protected byte[] iv = null;
	protected byte[] aad = CodecUtil.EMPTY_BYTES;

	public abstract CipherTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException;

	public abstract CipherTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException;

	public CipherTransform createEncryptor() throws CryptoException
	{
		return createEncryptor(getKey(), getIv());
	}

	public CipherTransform createDecryptor() throws CryptoException
	{
		return createDecryptor(getKey(), getIv());
	}

	/**
	 * Sets the key; its size must be one the algorithm accepts.
	 */
	public void setKey(byte[] key) throws CryptoException
	{
		if (key == null || !KeySizeSpec.accepts(keySizes, key.length * 8))
		{
			throw new CryptoOpException(311, "Invalid key size.");
		}
		this.key = key.clone();
		this.defaultKeySize = key.length * 8;
	}

	/**
	 * The key, a random one of the default size when none was set.
	 */
	public byte[] getKey() throws CryptoException
	{
		if (key == null)
		{
			generateKey();
		}
		return key.clone();
	}

	public void generateKey() throws CryptoException
	{
		key = ByteUtil.randomBytes(defaultKeySize / 8);
	}

	public void setKeySize(int bits)
	{
		if (!KeySizeSpec.accepts(keySizes, bits))
		{
			throw new CryptoOpException(311, "Invalid key size.");
		}
		if (key != null && key.length * 8 != bits)
		{
			key = null;
		}
		defaultKeySize = bits;
	}

	public int getKeySize()
	{
		return defaultKeySize;
	}

	public void setIv(byte[] iv) throws CryptoException
	{
		if (iv == null || iv.length * 8 != blockSize)
		{
			throw new CryptoOpException(312, "Invalid IV size.");
		}
		this.iv = iv.clone();
	}

	/**
	 * The IV, a random one when none was set.
	 */
	public byte[] getIv() throws CryptoException
	{
		if (iv == null)
		{
			generateIv();
		}
		return iv.clone();
	}

	public void generateIv() throws CryptoException
	{
		iv = ByteUtil.randomBytes(blockSize / 8);
	}

	/**
	 * Sets the additional authenticated data of the authenticated modes.
	 */
	public void setAad(byte[] aad)
	{
		this.aad = CodecUtil.copy(aad);
	}

	public int getBlockSize()
	{
		return blockSize;
	}

	/**
	 * Sets the mode: ECB 1, CBC 2, OFB 3, CFB 4, CTS 5.
	 */
	public void setMode(int mode)
	{
		cipherMode = mode == 1 ? 2 : mode == 2 ? 1 : mode;
	}

	/**
	 * Sets the padding: PKCS7 1, None 2, Zeros 3, ANSI X.923 4, ISO 10126 5.
	 */
	public void setPadding(int padding)
	{
		this.padding = padding == 1 ? 2 : padding == 2 ? 1 : padding;
	}

	/**
	 * Sets each key byte at the offset to odd parity, as DES keys carry it.
	 */
	protected void checkParity(byte[] keyBytes, int offset)
	{
		for (int i = offset; i < offset + 8 && i < keyBytes.length; i++)
		{
			int b = keyBytes[i] & 0xfe;
			keyBytes[i] = (byte)(Integer.bitCount(b) % 2 == 0 ? b | 1 : b);
		}
	}
}
