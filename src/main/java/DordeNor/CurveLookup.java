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

	/**
	 * The coordinates of an uncompressed point (04, x, y) into arrays of half its length each.
	 */
	public static void splitPoint(byte[] point, byte[] x, byte[] y)
	{
		System.arraycopy(point, 1, x, 0, x.length);
		System.arraycopy(point, 1 + x.length, y, 0, y.length);
	}
}
