package DordeNor;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.DSAKey;
import java.security.interfaces.ECKey;
import java.security.interfaces.RSAKey;

/**
 * A key read from a store: its algorithm (RSA 1, DSA 2, EC 3, EdDSA 4), its private key when the store
 * holds one, its public key and its name (the comment of the key, if any).
 */
abstract class KeyPairHolder
{
	protected int algorithm;
	protected PrivateKey jcePrivateKey;
	protected PublicKey jcePublicKey;
	protected String name = "";

	protected KeyPairHolder()
	{
	}

	protected KeyPairHolder(int algorithm, String name)
	{
		this.algorithm = algorithm;
		this.name = name == null ? "" : name;
	}

	public int getKeyType()
	{
		return algorithm;
	}

	public PrivateKey getPrivateKey()
	{
		return jcePrivateKey;
	}

	public PublicKey getPublicKey()
	{
		return jcePublicKey;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * The size of the key in bits.
	 */
	public int getKeySize()
	{
		if (jcePublicKey instanceof RSAKey)
		{
			return ((RSAKey)jcePublicKey).getModulus().bitLength();
		}
		else if (jcePublicKey instanceof DSAKey)
		{
			return ((DSAKey)jcePublicKey).getParams().getP().bitLength();
		}
		else if (jcePublicKey instanceof ECKey)
		{
			return ((ECKey)jcePublicKey).getParams().getCurve().getField().getFieldSize();
		}
		return 0;
	}

	/**
	 * The key factory of the runtime for the algorithm; the key takes the name given.
	 */
	protected KeyFactory getKeyFactory(String keyAlgorithm, String keyName)
	{
		if (keyName != null)
		{
			this.name = keyName;
		}
		try
		{
			return KeyFactory.getInstance(keyAlgorithm);
		}
		catch (Exception ex)
		{
			throw new CodedException(280, "Key algorithm " + keyAlgorithm + " is not available.");
		}
	}

	/**
	 * Whether a DER structure is PKCS#8 or X.509 SubjectPublicKeyInfo: its second element is an
	 * AlgorithmIdentifier.
	 */
	protected static boolean hasAlgorithmIdentifier(byte[] der)
	{
		DerReader reader = new DerReader(der);
		reader.parse();
		return reader.size() > 1 && (reader.get(0).getTag() == 0x30 || reader.get(1).getTag() == 0x30);
	}
}
