/*
 * Represents an element with tag 5 that always encodes with empty content. On decode it rejects
 * any content length other than zero with error 446.
 */
package DordeNor;

class NullElement extends AsnElement
{
    @Override
    public void encode(DerReader writer) throws ApplicationException
    {
        writer.writeEmpty(this.tag);
    }

    @Override
    protected int decodeContents(byte[] data, int offset)
    {
        if (this.contentLength != 0)
        {
            throw new ApplicationException(446, "Error decoding: malformed NULL.");
        }
        return finishDecode(data, offset);
    }

    public NullElement()
    {
        this.tag = 5;
    }
}
