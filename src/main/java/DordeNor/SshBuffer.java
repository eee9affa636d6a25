package DordeNor;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The SSH wire encoding (RFC 4251): big-endian 32-bit integers, and strings and byte strings after a
 * 32-bit length. Built on data it reads from the start; built empty it writes.
 */
class SshBuffer
{
	private byte[] data;
	private int position = 0;
	private ByteArrayOutputStream output = new ByteArrayOutputStream();

	public SshBuffer()
	{
		data = CodecUtil.EMPTY_BYTES;
	}

	public SshBuffer(byte[] data)
	{
		this.data = data;
	}

	/**
	 * Reads from the data from now on.
	 */
	public void load(byte[] bytes, int offset, int length)
	{
		data = CodecUtil.copyRange(bytes, offset, length);
		position = 0;
	}

	public void clear()
	{
		data = CodecUtil.EMPTY_BYTES;
		position = 0;
		output.reset();
	}

	public boolean hasMore()
	{
		return position < data.length;
	}

	public int readInt()
	{
		if (position + 4 > data.length)
		{
			throw new CodedException(280, "Unexpected end of SSH key data.");
		}
		int value = ((data[position] & 0xff) << 24) | ((data[position + 1] & 0xff) << 16) | ((data[position + 2] & 0xff) << 8) | (data[position + 3] & 0xff);
		position += 4;
		return value;
	}

	public byte[] readRaw(int length)
	{
		if (length < 0 || position + length > data.length)
		{
			throw new CodedException(280, "Unexpected end of SSH key data.");
		}
		byte[] bytes = CodecUtil.copyRange(data, position, length);
		position += length;
		return bytes;
	}

	public byte[] readBytes()
	{
		return readRaw(readInt());
	}

	public String readString()
	{
		return new String(readBytes(), StandardCharsets.UTF_8);
	}

	/**
	 * Reads text up to a zero byte.
	 */
	public String readCString()
	{
		int end = position;
		while (end < data.length && data[end] != 0)
		{
			end++;
		}
		String text = new String(data, position, end - position, StandardCharsets.UTF_8);
		position = Math.min(end + 1, data.length);
		return text;
	}

	public void writeInt(int value)
	{
		output.write(value >>> 24);
		output.write(value >>> 16);
		output.write(value >>> 8);
		output.write(value);
	}

	public void writeRaw(byte[] bytes)
	{
		output.write(bytes, 0, bytes.length);
	}

	public void writeBytes(byte[] bytes)
	{
		writeInt(bytes.length);
		writeRaw(bytes);
	}

	public void writeString(String text)
	{
		writeBytes(text.getBytes(StandardCharsets.UTF_8));
	}

	public void writeCString(String text)
	{
		writeRaw(text.getBytes(StandardCharsets.UTF_8));
		output.write(0);
	}

	public int size()
	{
		return output.size();
	}

	public byte[] toByteArray()
	{
		return output.toByteArray();
	}
}
