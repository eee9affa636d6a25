package DordeNor;

/**
 * Elliptic curve keys, on the NIST prime curve of the key size (256, 384 or 521 bits) by default. Out of
 * strict mode any curve size of the runtime is taken.
 */
public class CurveLookup extends AsymmetricAlgorithm
{
	private boolean strictMode = true;

	public CurveLookup()
	{
		super("EC", 256);
	}

	public void setStrictMode(boolean strict)
	{
		strictMode = strict;
	}

	@Override
	public void setKeySize(int bits)
	{
		if (strictMode && bits != 256 && bits != 384 && bits != 521)
		{
			throw new CryptoOpException(311, "Invalid key size.");
		}
		super.setKeySize(bits);
	}
}
