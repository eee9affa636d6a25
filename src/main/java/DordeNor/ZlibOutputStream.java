/*
 * Adds framing around the output of CompressingOutputStream. writeHeader emits the fixed two bytes
 * of ZLIB_HEADER. Each array write feeds its uncompressed bytes to a RunningChecksum, and
 * writeTrailer appends that checksum's bytes.
 */
package DordeNor;

import java.io.IOException;
import java.io.OutputStream;

public class ZlibOutputStream extends CompressingOutputStream
{
    private static byte[] ZLIB_HEADER = {120, -100};

    private RunningChecksum checksum = new RunningChecksum();

    public ZlibOutputStream(OutputStream stream)
    {
        super(stream);
    }

    @Override
    public void write(byte[] bytes, int off, int len) throws IOException
    {
        super.write(bytes, off, len);
        // The checksum covers the caller's uncompressed bytes, not the compressed output.
        this.checksum.update(bytes, off, len);
    }

    @Override
    protected void writeHeader() throws IOException
    {
        target.writeBytes(ZlibOutputStream.ZLIB_HEADER, 0, 2);
    }

    @Override
    protected void writeTrailer() throws IOException
    {
        byte[] value = this.checksum.toBytes();
        target.writeBytes(value, 0, value.length);
    }
}
