package DordeNor;

/*
 * Cipher stream with 8-byte blocks whose block processing is done by
 * TeaCore.
 */

class BlockCipherStream2 extends CipherStreamBase
{
	private int[] roundKeys = new int[4];
	private int keySize = 32;
	private int offset = 0;

	/*
	 * Inits the cipher with the specified key; the key is expanded into the round
	 * keys.
	 */
	BlockCipherStream2(byte[] key, byte[] iv, int macSize, int blockSize,
	    int keySize, int base, int r)
	{
		// The two 8 arguments give the stream the 8-byte blocks that TeaCore works on.
		super(iv, 8, 8, macSize, blockSize, r);

		TeaCore.expandKey(key, roundKeys);
		this.keySize = keySize;
		this.offset = base;
		// The key and IV are both fixed at construction, so blocks can be processed straight away.
		keyReady = true;
		ivReady = true;
	}

	/*
	 * Encrypts or decrypts the buffered data block.
	 */
	@Override
	protected void processBlock() throws java.lang.Exception
	{
		TeaCore.process(workBlock, roundKeys, keySize, offset);
	}
}
