/*
 * Wraps an EncoderState so that a decoded element keeps the exact bytes it was read from. decode
 * copies the range the encoder consumed into cachedBytes, and encode writes those bytes back as
 * they were. encode uses the encoder only when nothing is cached.
 */
package DordeNor;

class ByteSegment extends AsnElement
{
    byte[] cachedBytes;

    EncoderState encoder;

    @Override
    public void encode(DerReader writer)
    {
        if (this.cachedBytes != null)
        {
            writer.write(this.cachedBytes);
            return;
        }
        this.encoder.encode(writer);
    }

    @Override
    public int decode(byte[] data, int offset)
    {
        // A repeat decode after a successful one consumes nothing and returns the offset
        // unchanged.
        if (this.decoded)
        {
            return offset;
        }
        int start = offset;
        offset = this.encoder.decode(data, offset);
        this.cachedBytes = CodecUtil.copyRange(data, start, offset - start);
        this.decoded = this.encoder.decoded;
        return offset;
    }

    ByteSegment()
    {
        this.cachedBytes = null;
        this.encoder = new EncoderState();
    }
}
