package DordeNor;

/**
 * An EC private key in SEC 1 (EC PRIVATE KEY).
 */
class EcPrivateKeyHolder extends EcPointEncoder
{
	public EcPrivateKeyHolder(byte[] der, String name)
	{
		super(name);
		try
		{
			readSec1(der, "");
		}
		catch (RuntimeException ex)
		{
			throw new CodedException(280, "Error decoding key: password was incorrect.");
		}
		buildKeys();
	}
}
