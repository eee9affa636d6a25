package DordeNor;

public class BlockCipherSpec3 extends BlockCipher
{
	public BlockCipherSpec3()
	{
		super.keySizes = new KeySizeSpec[] { new KeySizeSpec(128, 128 , 0) };
		super.blockSizes = new KeySizeSpec[] { new KeySizeSpec(64, 2147483615 , 32) };
		
		super.blockSize = 64;
		super.ivSize = 64;
		super.keySize = 128;
		super.rounds = 1;
		super.variant = 1;
	}

	@Override
	public void generateKey() throws CryptoException
	{
		super.setKey(KeyFactory2.randomBytes(this.keySize / 8));
	}

	@Override
	public void generateIV() throws CryptoException
	{
		super.setIV(KeyFactory2.randomBytes(this.ivSize / 8));
	}
	
	@Override
	public CipherTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException
	{
		return new Spec3Encryptor(key, iv, this.rounds, this.variant);
	}

	@Override
	public CipherTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException
	{
		return new Spec3Decryptor(key, iv, this.rounds, this.variant);
	}
}
