package DordeNor;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a stream as base64 text, in lines of 76 characters ended by CR LF.
 */
class Base64Stream extends InputStream
{
	private static final int CHUNK = 57 * 64;

	private final InputStream source;
	private byte[] encoded = CodecUtil.EMPTY_BYTES;
	private int position = 0;
	private boolean ended = false;

	Base64Stream(InputStream source)
	{
		this.source = source;
	}

	/**
	 * Encodes the next piece of the source: whole lines of 57 bytes, and the shorter last one.
	 */
	private boolean fill() throws IOException
	{
		while (position >= encoded.length)
		{
			if (ended)
			{
				return false;
			}
			byte[] chunk = new byte[CHUNK];
			int count = 0;
			while (count < CHUNK)
			{
				int n = source.read(chunk, count, CHUNK - count);
				if (n < 0)
				{
					ended = true;
					break;
				}
				count += n;
			}
			ByteBuilder lines = new ByteBuilder();
			if (count > 0)
			{
				lines.append(CodecUtil.encodeBase64(chunk, 0, count, true));
				lines.append(BaseStore.CRLF_SUFFIX);
			}
			encoded = lines.toByteArray();
			position = 0;
		}
		return true;
	}

	@Override
	public int read() throws IOException
	{
		return fill() ? encoded[position++] & 0xff : -1;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException
	{
		if (length == 0)
		{
			return 0;
		}
		if (!fill())
		{
			return -1;
		}
		int n = Math.min(length, encoded.length - position);
		System.arraycopy(encoded, position, buffer, offset, n);
		position += n;
		return n;
	}

	@Override
	public void close() throws IOException
	{
		source.close();
	}
}
