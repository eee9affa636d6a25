package DordeNor;

/**
 * A message of a type with its payload bytes, written as the type byte followed by the payload.
 */
class BasePayload
{
	private int type = 0;
	private byte[] payload = CodecUtil.EMPTY_BYTES;

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public byte[] getPayload()
	{
		return payload;
	}

	public void setPayload(byte[] payload)
	{
		this.payload = payload == null ? CodecUtil.EMPTY_BYTES : payload;
	}

	public byte[] toBytes()
	{
		byte[] bytes = new byte[payload.length + 1];
		bytes[0] = (byte)type;
		System.arraycopy(payload, 0, bytes, 1, payload.length);
		return bytes;
	}

	public void fromBytes(byte[] bytes)
	{
		type = bytes[0] & 0xff;
		payload = CodecUtil.copyRange(bytes, 1, bytes.length - 1);
	}
}
