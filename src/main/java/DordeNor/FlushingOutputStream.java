/*
 * Collects written bytes in a ByteBuilder3 and hands them to a WritableSink in chunks. Each write
 * appends to the buffer and flushes once the buffer holds 131072 bytes or more. flush passes a
 * non-empty buffer to the sink and clears it. close flushes and then sends the sink one more,
 * empty buffer.
 */
package DordeNor;

import java.io.IOException;
import java.io.OutputStream;

class FlushingOutputStream extends OutputStream
{
    private ByteBuilder3 buffer;

    private WritableSink sink;

    @Override
    public void write(int value) throws IOException
    {
        this.buffer.appendByte((byte) value);
        if (this.buffer.length() >= 131072)
        {
            this.flush();
        }
    }

    @Override
    public void write(byte[] bytes, int off, int len) throws IOException
    {
        // Only len bytes from off are appended, so one large write can leave the buffer well past
        // 131072 bytes before this flush sends it all at once.
        this.buffer.appendBytes(CodecUtil.copyRange(bytes, off, len), len);
        if (this.buffer.length() >= 131072)
        {
            this.flush();
        }
    }

    @Override
    public void close() throws IOException
    {
        this.flush();
        this.buffer.clear();
        // The buffer was just cleared, so the sink receives a zero-length write after the final
        // data.
        this.sink.write(this.buffer);
    }

    @Override
    public void flush() throws IOException
    {
        if (this.buffer.length() > 0)
        {
            this.sink.write(this.buffer);
            this.buffer.clear();
        }
    }

    FlushingOutputStream(WritableSink sink)
    {
        this.buffer = new ByteBuilder3();
        this.sink = sink;
    }
}
