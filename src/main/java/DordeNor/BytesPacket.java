package DordeNor;

class BytesPacket
    extends WireMessage
{
    public BytesPacket()
    {
        this.typeCode = 4;
    }
    
    public BytesPacket(byte[] b)
    {
        this.typeCode = 4;
        payload = b;
    }
    
    @Override
    public void writeTo(PacketWriter w)
        throws CodedException
    {
        w.writeBytes(this.payload, typeCode);
    }
}
