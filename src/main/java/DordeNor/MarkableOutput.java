package DordeNor;

import java.io.IOException;

/**
 * An output that can mark positions and go back to them later.
 */
interface MarkableOutput
{
	void setCloseOnFinish(boolean closeOnFinish);

	void write(byte[] bytes, int position, int length) throws IOException;

	void write(int b) throws IOException;

	void flush() throws IOException;

	void finish() throws IOException;

	void mark(String markName) throws IOException;

	boolean seekMark(String markName) throws IOException;

	void restorePosition() throws IOException;

	boolean isBuffered();
}
