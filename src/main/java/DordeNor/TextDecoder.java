package DordeNor;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

/**
 * Decodes bytes that come in pieces into text of a charset and passes the characters on to a listener
 * as they are decoded; a character whose bytes are split between two pieces is passed once, whole.
 * Bytes that are not text of the charset become the replacement character.
 */
public class TextDecoder extends OutputStream
{
	private final CharsetDecoder decoder;
	private final ErrorListener listener;
	private final CharBuffer chars = CharBuffer.allocate(4096);
	private ByteBuffer pending = ByteBuffer.allocate(0);

	public TextDecoder(String charset, ErrorListener listener)
	{
		this.decoder = Charset.forName(charset).newDecoder().onMalformedInput(CodingErrorAction.REPLACE)
				.onUnmappableCharacter(CodingErrorAction.REPLACE);
		this.listener = listener;
	}

	public void decode(byte[] data, int offset, int length) throws Exception
	{
		ByteBuffer in = ByteBuffer.allocate(pending.remaining() + length);
		in.put(pending).put(data, offset, length).flip();
		CoderResult result;
		do
		{
			result = decoder.decode(in, chars, false);
			if (chars.position() > 0)
			{
				chars.flip();
				listener.onChars(chars.array(), 0, chars.limit());
				chars.clear();
			}
		}
		while (result.isOverflow());
		pending = in.slice();
	}

	@Override
	public void write(byte[] data, int offset, int length) throws IOException
	{
		try
		{
			decode(data, offset, length);
		}
		catch (IOException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new IOException(ex.getMessage(), ex);
		}
	}

	@Override
	public void write(int b) throws IOException
	{
		write(new byte[] { (byte) b }, 0, 1);
	}
}
