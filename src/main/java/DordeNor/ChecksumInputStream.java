/*
 * Wraps a source stream and returns the bytes the Decompressor inflates from it, refilling the
 * decompressor from a reusable buffer whenever it asks for input. At end of source input, fill
 * signals end of input to the decompressor instead. When crc is set, every returned byte is also
 * written to it, and close compares storedCrc against crc's length. Subclasses hook in through
 * finishStream, called on close once the decompressor is finished, and through readFooter for
 * trailing bytes.
 */
package DordeNor;

import java.io.IOException;
import java.io.InputStream;

public class ChecksumInputStream
	extends InputStream
{
	protected InputStream source;
	protected Decompressor inflater;

	/**
	 * Counts bytes taken from the source, both by fill and by readFooter.
	 */
	protected long position = 0;
	protected ByteStream crc = null;

	private byte[] singleByte = new byte[1];
	protected byte[] buffer;
	protected int lastRead;
	/**
	 * Zero skips the check in close; any other value must equal crc's length cast to int, or close
	 * raises error 127.
	 */
	int storedCrc = 0;
	protected boolean closed;

	protected boolean closeSource = false;

	public void setCloseSource(boolean value)
	{
		closeSource = value;
	}

	public ChecksumInputStream(InputStream source)
	{
		this.source = source;
		inflater = new Decompressor();
		lastRead = 0;
		buffer = new byte[4096];
		closed = false;

	}

	public ChecksumInputStream(InputStream source, Decompressor inflater,
							   int bufferSize)
	{
		this.source = source;
		this.inflater = inflater;
		lastRead = 0;
		buffer = new byte[bufferSize];
        this.storedCrc = 0;
		closed = false;
	}

	/**
	 * Returns 0 once the inflater has finished, 1 otherwise.
	 */
	@Override
	public int available() throws java.io.IOException
	{
		if (closed) throw new IOException("Input stream was already closed.");
		if (inflater.isFinished()) return 0; else return 1;
	}

	@Override
	public void close() throws java.io.IOException
   {
        if (closed) return;

        if (inflater.isFinished()) finishStream();
        if ((storedCrc != 0) &&
            (crc != null) &&
            (storedCrc != (int) crc.getLength()))
        {
            throw new CertStoreException(127, "The CRC checksum is incorrect.");
        }
		if (closeSource) source.close();
		closed = true;
	}

    protected int fill() throws java.io.IOException
    {
    	// Returns the source's count: -1 at end of input, 0 in streaming mode when nothing came,
    	// otherwise the number of bytes handed to the decompressor.
    	lastRead = source.read(buffer, 0, buffer.length);
    	position += lastRead;
        
		if (nonBlocking && lastRead <= 0)
		{
			return 0;
		}
        else if (lastRead < 0)
        {
            inflater.signalEof();
        }
    	else if (lastRead > -1)
        {
        	inflater.setInput(buffer, 0, lastRead);
        }
        return lastRead;
    }

	@Override
	public int read() throws IOException
	{
		if (read(singleByte, 0, 1) > 0) return (int)singleByte[0] & 0xFF; else return -1;
	}

	@Override
	public int read(byte[] buffer, int start, int size) throws IOException
	{
		if (closed) throw new IOException("Input stream was already closed.");
		if (start < 0 || start + size > buffer.length)
			throw new ArrayIndexOutOfBoundsException("Array index out of bounds.");
		if (size == 0) return 0;

        // Takes whatever the decompressor yields; if nothing, returns -1 once it is finished,
        // otherwise refills and tries again. With eofAllowed set, a fill that brings 0 bytes ends
        // the call with 0 instead of looping.
        while (true)
		{
            int r = inflater.inflate(buffer, start, size);
            if (crc != null) crc.write(buffer, start, r);
            if (r > 0) return r;
            if (inflater.isFinished()) return -1;
            // A decompressor that is unfinished and yields nothing, yet wants no input, cannot
            // make progress, so this is reported as error 199.
            if (!inflater.needsInput())
            {
                throw new CertStoreException(199, "Internal error.");
            }
            try
            {
                if (fill() != 0 || !eofAllowed)
                {
                    continue;
                }
                return 0;
            }
            catch (CertStoreException e)
            {
                if (r > 0) return r; else throw e;
            }
		}
	}

	@Override
	public long skip(long n) throws IOException
	{
		long remaining = n;
		byte[] buffer = new byte[1000];
		int r;
		// Asks for at most 1000 bytes per pass and never more than are still wanted: for n = 2500
		// it reads 1000, 1000, then 500 and returns 2500. A read that ends early returns the count
		// skipped so far.
		while ((r = read(buffer, 0, (n > 1000 ? 1000 : (int)n))) > 0)
		{
			n -= r;
			if (n == 0) return remaining;
		}
		return remaining - n;
	}

	private boolean eofAllowed = false;
	
	public void setEofAllowed(boolean value)
	{
		this.eofAllowed = value;
	}

	private boolean nonBlocking = false;

	/**
	 * In streaming mode, a source that has no input at hand is not at the end of the stream (see setEofAllowed).
	 */
	public void setStreaming(boolean value)
	{
		this.nonBlocking = value;
	}

	protected boolean nowrap = false;

	/**
	 * With nowrap set, the stream holds the deflate data only, without its format's header and trailer.
	 */
	public void setNowrap(boolean value)
	{
		this.nowrap = value;
	}
	
    protected void finishStream() throws java.io.IOException { }

    /**
     * Builds a footer of size bytes: first the bytes takeBytes hands back from the decompressor,
     * then the rest read one at a time from the source. An early end of input or a read error
     * raises error 127.
     */
    protected byte[] readFooter(int size) throws CertStoreException
	{
		byte[] footer = new byte[size];
		byte[] buffer = this.inflater.takeBytes(size);
		System.arraycopy(buffer, 0, footer, 0, buffer.length);
		if (buffer.length < size)
		{
			try
			{
				for (int i = buffer.length; i < size; i++)
				{
					int r = source.read();
					position += 1;
					if (r == -1) throw new CertStoreException(127, "The footer is truncated or absent.");
					footer[i] = (byte) r;
				}
			}
			catch (java.io.IOException exc)
			{
				throw new CertStoreException(127, "The footer is truncated or absent.");
			}
		}
		return footer;
	}
}
