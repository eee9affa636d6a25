package DordeNor;

/**
 * A random number generator.
 */
public abstract class RandomSource
{
	/**
	 * Fills the count bytes at the offset with random bytes.
	 */
	public abstract void nextBytes(byte[] data, int offset, int count);

	public void nextBytes(byte[] data)
	{
		nextBytes(data, 0, data.length);
	}
}
