package DordeNor;

/**
 * Receives bytes as they are produced.
 */
interface ByteSink
{
	void write(byte[] buffer, int offset, int length);

	/**
	 * Receives bytes, with a flag on the last piece; a sink that has no use for the flag takes them
	 * as any other.
	 */
	default void write(byte[] buffer, int offset, int length, boolean last)
	{
		write(buffer, offset, length);
	}
}
