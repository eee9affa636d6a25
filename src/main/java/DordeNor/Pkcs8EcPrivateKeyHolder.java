package DordeNor;

/**
 * An EC private key in PKCS#8 (PRIVATE KEY): the curve in the algorithm parameters and a SEC 1 key inside.
 */
class Pkcs8EcPrivateKeyHolder extends EcPointEncoder
{
	public Pkcs8EcPrivateKeyHolder(byte[] der, String name)
	{
		super(name);
		try
		{
			PrivateKeyInfo info = new PrivateKeyInfo();
			info.decode(der);
			ObjectIdentifier curveId = new ObjectIdentifier();
			curveId.decode(info.algorithm.params.encode());
			readSec1(info.privateKey.value, curveId.oid);
		}
		catch (RuntimeException ex)
		{
			throw new CodedException(280, "Error decoding key: password was incorrect.");
		}
		buildKeys();
	}
}
