package DordeNor;

/**
 * The crypto helpers of the certificate and message classes, on the algorithms of {@link CipherFactory}.
 */
public class ByteUtil extends CipherFactory
{
	/**
	 * The data without its first byte.
	 */
	public static byte[] dropFirst(byte[] data)
	{
		return CodecUtil.copyRange(data, 1, data.length - 1);
	}
}
