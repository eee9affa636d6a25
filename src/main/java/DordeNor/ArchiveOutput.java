package DordeNor;

import java.io.IOException;

/**
 * The output of an archive writer: bytes, and the entries of archives that have them.
 */
interface ArchiveOutput
{
	void setCompression(boolean on);

	void write(byte[] bytes, int offset, int length) throws IOException;

	void write(int b) throws IOException;

	void flush() throws IOException;

	void close() throws IOException;

	void putEntry(String partName) throws IOException;

	boolean hasEntry(String name) throws IOException;

	void closeEntry() throws IOException;

	boolean supportsEntries();
}
