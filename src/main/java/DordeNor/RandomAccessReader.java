package DordeNor;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads bytes at any position of a random-access file.
 */
class RandomAccessReader
{
	private final RandomAccessFile file;

	public RandomAccessReader(RandomAccessFile file)
	{
		this.file = file;
	}

	public void seek(long position) throws IOException
	{
		file.seek(position);
	}

	public byte readByte() throws IOException
	{
		return file.readByte();
	}

	public int read(byte[] buffer, int offset, int length) throws IOException
	{
		return file.read(buffer, offset, length);
	}
}
