package DordeNor;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;

/**
 * An output stream that deflates what is written to it. Subclasses wrap the deflated
 * data in a format by writing a header and a trailer to {@link #target}; with nowrap
 * set, only the deflated data is written.
 */
public class CompressingOutputStream extends OutputStream
{
	/** The bytes waiting to go to the underlying stream. */
	protected final BitWriter target = new BitWriter();

	private final OutputStream out;
	private final byte[] block = new byte[8192];
	private Deflater deflater;
	private int level = Deflater.DEFAULT_COMPRESSION;
	private boolean nowrap = false;
	private boolean started = false;
	private boolean finished = false;

	public CompressingOutputStream(OutputStream out)
	{
		this.out = out;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}

	public void setNowrap(boolean nowrap)
	{
		this.nowrap = nowrap;
	}

	@Override
	public void write(int b) throws IOException
	{
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void write(byte[] bytes, int off, int len) throws IOException
	{
		if (finished)
		{
			throw new IOException("The stream is already finished.");
		}
		start();
		deflater.setInput(bytes, off, len);
		while (!deflater.needsInput())
		{
			deflate();
		}
		drain();
	}

	@Override
	public void flush() throws IOException
	{
		drain();
		out.flush();
	}

	/**
	 * Writes the rest of the deflated data and the trailer, leaving the underlying stream open.
	 */
	public void finish() throws IOException
	{
		if (finished)
		{
			return;
		}
		start();
		deflater.finish();
		while (!deflater.finished())
		{
			deflate();
		}
		deflater.end();
		if (!nowrap)
		{
			writeTrailer();
		}
		finished = true;
		drain();
	}

	@Override
	public void close() throws IOException
	{
		finish();
		out.close();
	}

	protected void writeHeader() throws IOException
	{
	}

	protected void writeTrailer() throws IOException
	{
	}

	private void start() throws IOException
	{
		if (!started)
		{
			started = true;
			deflater = new Deflater(level, true);
			if (!nowrap)
			{
				writeHeader();
			}
		}
	}

	private void deflate()
	{
		int n = deflater.deflate(block);
		target.writeBytes(block, 0, n);
	}

	private void drain() throws IOException
	{
		target.writeTo(out);
		target.reset();
	}
}
