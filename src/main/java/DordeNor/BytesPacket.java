/*
 * ASN element with tag 4 whose value is a raw byte array; encoding writes the tag and value as one
 * element.
 */
package DordeNor;

class BytesPacket
    extends AsnElement
{
    public BytesPacket()
    {
        this.tag = 4;
    }
    
    public BytesPacket(byte[] b)
    {
        this.tag = 4;
        value = b;
    }
    
    @Override
    public void encode(DerReader w)
    {
        w.write(DerReader.encodeElement(this.tag, this.value));
    }
}
