package DordeNor;

/**
 * A stream of bytes that can be written to.
 */
interface ByteStream
{
	/**
	 * Write data to the stream.
	 *
	 * @param buf The data to write.
	 * @param off The start index to read from buf.
	 * @param len The number of bytes to write.
	 */
	void write(byte[] buf, int off, int len);

	/**
	 * Returns the length of the stream.
	 *
	 * @return the length of the stream
	 */
	long getLength();
}
