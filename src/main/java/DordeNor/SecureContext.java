package DordeNor;

/**
 * A hash algorithm. Subclasses hash data in {@link #update(byte[], int, int)} and return the hash from
 * {@link #digest()}; callers feed blocks through {@link #update(byte[], int, int, byte[], int)} and end with
 * {@link #doFinal(byte[], int, int)}, or hash a whole buffer with {@link #digest(byte[])}.
 */
public abstract class SecureContext
{
	/**
	 * The size of the hash in bits.
	 */
	protected int digestBits = 0;

	/**
	 * The hash of the last completed computation.
	 */
	protected byte[] digestValue = null;

	/**
	 * Starts a new computation.
	 */
	public abstract void reset() throws CryptoException;

	/**
	 * Adds data to the hash.
	 */
	protected abstract void update(byte[] buf, int offset, int len);

	/**
	 * Ends the computation and returns the hash.
	 */
	protected abstract byte[] digest();

	public int getBitLength()
	{
		return digestBits;
	}

	/**
	 * Adds the data to the hash and copies it to the output when that is another place.
	 */
	public int update(byte[] input, int offset, int length, byte[] output, int outputOffset)
	{
		update(input, offset, length);
		if (output != null && (output != input || outputOffset != offset))
		{
			System.arraycopy(input, offset, output, outputOffset, length);
		}
		return length;
	}

	/**
	 * Adds the last data, ends the computation and returns a copy of the data; the hash is then
	 * {@link #getHash()}.
	 */
	public byte[] doFinal(byte[] input, int offset, int length) throws CryptoException
	{
		update(input, offset, length);
		digestValue = digest();
		reset();
		byte[] copy = new byte[length];
		System.arraycopy(input, offset, copy, 0, length);
		return copy;
	}

	public byte[] getHash()
	{
		return digestValue;
	}

	/**
	 * The hash of the data, from a new computation.
	 */
	public byte[] digest(byte[] data) throws CryptoException
	{
		reset();
		doFinal(data, 0, data.length);
		return digestValue;
	}
}
