/*
 * Configures a block cipher with one 128-bit key size entry and 64-bit blocks and feedback,
 * generating random keys and IVs and building Spec3 encryptors and decryptors from the current
 * mode and padding.
 */
package DordeNor;

public class BlockCipherSpec3 extends BlockCipher
{
	public BlockCipherSpec3()
	{
		super.keySizes = new KeySizeSpec[] { new KeySizeSpec(128, 128 , 0) };
		super.blockSizes = new KeySizeSpec[] { new KeySizeSpec(64, 2147483615 , 32) };
		
		super.blockSize = 64;
		super.feedbackSize = 64;
		super.defaultKeySize = 128;
		super.cipherMode = 1;
		super.padding = 1;
	}

	@Override
	public void generateKey() throws CryptoException
	{
		// 128 / 8 gives a 16-byte random key.
		super.setKey(KeyFactory2.randomBytes(this.defaultKeySize / 8));
	}

	@Override
	public void generateIv() throws CryptoException
	{
		// IV length follows the feedback size: 64 / 8 = 8 bytes.
		super.setIv(KeyFactory2.randomBytes(this.feedbackSize / 8));
	}
	
	@Override
	public CipherTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException
	{
		return new Spec3Encryptor(key, iv, this.cipherMode, this.padding);
	}

	@Override
	public CipherTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException
	{
		return new Spec3Decryptor(key, iv, this.cipherMode, this.padding);
	}
}
