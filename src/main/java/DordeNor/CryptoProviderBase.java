package DordeNor;

import java.util.List;

/**
 * A cryptographic provider: the names of the algorithms it offers, by kind, and an instance of each by
 * name.
 */
public abstract class CryptoProviderBase
{
	public abstract String getName();

	public abstract List listAsymmetricAlgorithms() throws CryptoException;

	public abstract List listHashAlgorithms() throws CryptoException;

	/**
	 * The hash algorithms for TLS; the hash algorithms unless the provider has others for it.
	 */
	public List listTlsHashAlgorithms() throws CryptoException
	{
		return listHashAlgorithms();
	}

	public abstract List listKeyedHashAlgorithms() throws CryptoException;

	public abstract List listRandomNumberGenerators() throws CryptoException;

	public abstract List listSymmetricAlgorithms() throws CryptoException;

	public abstract AsymmetricAlgorithm getAsymmetricAlgorithm(String name) throws CryptoException;

	public abstract SecureContext getHashAlgorithm(String name) throws CryptoException;

	/**
	 * The hash algorithm of the name for TLS; the hash algorithm unless the provider has another for it.
	 */
	public SecureContext getTlsHashAlgorithm(String name) throws CryptoException
	{
		return getHashAlgorithm(name);
	}

	public abstract KeyedHashAlgorithm getKeyedHashAlgorithm(String name) throws CryptoException;

	public abstract RandomSource getRandomNumberGenerator(String name) throws CryptoException;

	public abstract BlockCipher getSymmetricAlgorithm(String name) throws CryptoException;

	/**
	 * A new instance of the class, from its constructor without arguments.
	 */
	protected static Object instantiate(Class type) throws Exception
	{
		return type.getDeclaredConstructor().newInstance();
	}
}
