package DordeNor;

import java.security.NoSuchAlgorithmException;

/**
 * The digest of data given at once: the input, the algorithm (numbered as {@link DigestCalculator}'s),
 * then {@link #compute(int)} gives the output in a format.
 */
class DigestOperation extends DigestCalculator
{
	private byte[] input = CodecUtil.EMPTY_BYTES;
	private byte[] output = CodecUtil.EMPTY_BYTES;

	public void setInput(byte[] input)
	{
		this.input = input;
	}

	@Override
	public void setAlgorithm(int algorithm)
	{
		try
		{
			super.setAlgorithm(algorithm);
		}
		catch (NoSuchAlgorithmException ex)
		{
			throw new CodedException(ex, 194, ex.getMessage());
		}
	}

	/**
	 * Computes the digest of the input: the bytes (format 0), base64 (1) or hex (2).
	 */
	public void compute(int format)
	{
		setEncoded(format == 1);
		update(input, 0, input.length);
		finish();
		output = format == 2 ? CodecUtil.getBytes(CodecUtil.encode(getHashBytes(), 0, getHashBytes().length)) : getHashBytes();
	}

	public byte[] getOutput()
	{
		return output;
	}
}
