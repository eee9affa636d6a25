package DordeNor;

class NullElement extends Asn1Primitive
{
    @Override
    public void encode(Asn1Output writer) throws ApplicationException
    {
        writer.writeEmpty(this.tag);
    }

    @Override
    protected int decode(byte[] data, int offset)
    {
        if (this.contentLength != 0)
        {
            throw new ApplicationException(446, "Error decoding: malformed NULL.");
        }
        return offset;
    }

    public NullElement()
    {
        this.tag = 5;
    }
}
