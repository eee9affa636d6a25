package DordeNor;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
 * Class that implements advanced writing to a file. Keeps track of named file positions, for later use.
 * When finish() is called, it can close the underlying file if necessary.
 */
class MarkedFileWriter implements MarkableOutput
{
	private RandomAccessFile file;
	private boolean closeOnFinish = false;
	/**
	 * Position saved by the last seekMark for restorePosition; it starts at 0.
	 */
	long lastPosition = 0;

	/** Vector of Strings, holding the names of the marked positions */
	Vector markNames = new Vector();

	/** Vector of Longs, keeping the offsets of the marked positions */
	Vector markOffsets = new Vector();

	/**
	 * Sets whether finish() closes the underlying file.
	 */
	@Override
	public void setCloseOnFinish(boolean closeOnFinish)
	{
		this.closeOnFinish = closeOnFinish;
	}

	public MarkedFileWriter(RandomAccessFile file)
	{
		this.file = file;
	}

	@Override
	public void write(byte[] bytes, int position, int length)
		throws IOException
	{
		file.write(bytes, position, length);
	}

	@Override
	public void write(int b)
		throws IOException
	{
		file.write(b);
	}

	@Override
	public void flush()
		throws IOException
	{
		//NOTE: writes go straight to the RandomAccessFile, so there is nothing to flush
	}

	@Override
	public void finish()
		throws IOException
	{
		try
		{
			// truncate the file at the current position so no older data remains after it
			file.setLength(file.getFilePointer());
		}
		finally
		{
			// In finally, so the file is closed even when truncation fails.
			if (closeOnFinish)
				file.close();
		}
	}

	/**
	 * Marks a specified position in the stream.
	 */
	@Override
	public void mark(String markName)
		throws IOException
	{
		markNames.add(markName);
		markOffsets.add(new Long(file.getFilePointer()));
	}

	/**
	 * Remembers the current position and moves the writer to the latest position marked with the
	 * specified markName. Returns false, without moving, if no such mark exists.
	 */
	@Override
	public boolean seekMark(String markName)
		throws IOException
	{
		// Saved even when no mark matches, so restorePosition then returns to the current spot.
		lastPosition = file.getFilePointer();
		// Searching from the newest entry makes a reused name resolve to its latest mark.
		for(int i= markNames.size() - 1; i >= 0; i--)
		{
			if(((String) markNames.get(i)).equals(markName))
			{
				file.seek(((Long) markOffsets.get(i)).longValue());
				return true;
			}
		}
		return false;
	}

	public void truncate()
		throws IOException
	{
		// Drops all bytes after the current pointer.
		file.setLength(file.getFilePointer());
	}

	@Override
	public void restorePosition()
		throws IOException
	{
		file.seek(lastPosition);
	}

	@Override
	public boolean isBuffered()
	{
		return false;
	}
}
