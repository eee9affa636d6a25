package DordeNor;

import java.io.IOException;

/**
 * Receives the bytes a {@link FlushingOutputStream} has gathered, a buffer at a time; an empty buffer
 * ends the data.
 */
interface WritableSink
{
	void write(ByteBuilder3 data) throws IOException;
}
