package DordeNor;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Inflates raw deflate data fed to it piece by piece, and hands out the input that
 * follows the end of the deflate data (a format's trailer).
 */
class Decompressor
{
	private final Inflater inflater = new Inflater(true);
	private byte[] input = new byte[0];
	private int inputEnd = 0;
	private int taken = 0;
	private boolean eof = false;

	public void setInput(byte[] buf, int off, int len)
	{
		inflater.setInput(buf, off, len);
		input = buf;
		inputEnd = off + len;
		taken = 0;
	}

	/**
	 * Inflates into <code>buf</code>; returns the number of bytes written, 0 when more input is needed.
	 */
	public int inflate(byte[] buf, int off, int len) throws CertStoreException
	{
		try
		{
			int n = inflater.inflate(buf, off, len);
			if (n == 0 && eof && inflater.needsInput() && !inflater.finished())
			{
				throw new CertStoreException(127, "The compressed data is truncated.");
			}
			return n;
		}
		catch (DataFormatException e)
		{
			throw new CertStoreException(e);
		}
	}

	public boolean needsInput()
	{
		return inflater.needsInput();
	}

	public boolean isFinished()
	{
		return inflater.finished();
	}

	/**
	 * Tells the decompressor that no more input will come.
	 */
	public void signalEof()
	{
		eof = true;
	}

	/**
	 * Returns up to <code>count</code> of the input bytes that follow the deflate data, and consumes them.
	 */
	public byte[] takeBytes(int count)
	{
		int start = inputEnd - inflater.getRemaining() + taken;
		int n = Math.max(0, Math.min(count, inputEnd - start));
		byte[] bytes = new byte[n];
		System.arraycopy(input, start, bytes, 0, n);
		taken += n;
		return bytes;
	}

	private boolean started = false;

	/**
	 * Inflates a piece of the data and returns all it gives; a zlib header (RFC 1950) at the start of the
	 * data is passed over.
	 */
	public byte[] inflateBytes(byte[] buf, int off, int len) throws CertStoreException
	{
		if (!started && CompressionHeader.matches(buf, off, len))
		{
			off += 2;
			len -= 2;
		}
		started = true;
		setInput(buf, off, len);
		ByteBuilder output = new ByteBuilder();
		byte[] chunk = new byte[65536];
		int n;
		while ((n = inflate(chunk, 0, chunk.length)) > 0)
		{
			output.append(chunk, 0, n);
		}
		return output.toByteArray();
	}
}
