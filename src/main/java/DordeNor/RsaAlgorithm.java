package DordeNor;

/**
 * RSA, 2048-bit keys by default.
 */
public class RsaAlgorithm extends AsymmetricAlgorithm
{
	public RsaAlgorithm()
	{
		super("RSA", 2048);
	}
}
