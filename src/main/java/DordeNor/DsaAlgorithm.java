package DordeNor;

/**
 * DSA, 2048-bit keys by default.
 */
public class DsaAlgorithm extends AsymmetricAlgorithm
{
	public DsaAlgorithm()
	{
		super("DSA", 2048);
	}
}
