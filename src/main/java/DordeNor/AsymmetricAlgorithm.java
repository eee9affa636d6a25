package DordeNor;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

/**
 * A public key algorithm: its key size and a key pair made by the runtime's generator of the algorithm.
 */
public abstract class AsymmetricAlgorithm
{
	private final String algorithm;
	protected int keySize;
	private KeyPair keyPair = null;

	protected AsymmetricAlgorithm(String algorithm, int keySize)
	{
		this.algorithm = algorithm;
		this.keySize = keySize;
	}

	public int getKeySize()
	{
		return keySize;
	}

	public void setKeySize(int bits)
	{
		keySize = bits;
		keyPair = null;
	}

	/**
	 * The key pair, a new one of the key size when none was made.
	 */
	public KeyPair getKeyPair() throws CryptoException
	{
		if (keyPair == null)
		{
			try
			{
				KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm);
				generator.initialize(keySize);
				keyPair = generator.generateKeyPair();
			}
			catch (Exception ex)
			{
				throw new CryptoException("Could not create a " + keySize + "-bit " + algorithm + " key: " + ex.getMessage(), ex);
			}
		}
		return keyPair;
	}
}
