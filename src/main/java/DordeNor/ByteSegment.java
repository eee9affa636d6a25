package DordeNor;

class ByteSegment extends AsnElement
{
    byte[] cachedBytes;

    EncoderState encoder;

    @Override
    public void writeTo(DerReader writer) throws EncodingException
    {
        if (this.cachedBytes != null)
        {
            writer.writeRaw(this.cachedBytes);
            return;
        }
        this.encoder.writeTo(writer);
    }

    @Override
    public int decodeFrom(byte[] data, int offset) throws EncodingException
    {
        if (this.decoded)
        {
            return offset;
        }
        int start = offset;
        offset = this.encoder.decodeFrom(data, offset);
        this.cachedBytes = EncodingUtil.slice(data, start, offset - start);
        this.decoded = this.encoder.decoded;
        return offset;
    }

    ByteSegment()
    {
        this.cachedBytes = null;
        this.encoder = new EncoderState();
    }
}
