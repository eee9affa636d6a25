package DordeNor;

/**
 * Generates bytes from a seed (a mask generation function).
 */
public abstract class ByteGeneratorBase
{
	public abstract byte[] generateBytes(byte[] seed, int sizeInBytes) throws CryptoException;
}
