package DordeNor;

/**
 * The component base as the certificate manager and key classes name it, with the empty byte array;
 * see {@link BaseStore}.
 */
public class ByteArrays extends BaseStore
{
	public static final byte[] EMPTY = EMPTY_BYTES;

	public ByteArrays(Object owner)
	{
		super(owner);
	}

	public static byte[] subArray(byte[] data, int offset, int length)
	{
		return CodecUtil.copyRange(data, offset, length);
	}
}
