package DordeNor;

class PacketEncoder extends WireMessage
{
	HeaderEncoder header = new HeaderEncoder();
	TrailerEncoder trailer = new TrailerEncoder();
	
	public PacketEncoder()
	{
		tag = 0x30;
	}

	@Override
	public void encode(PacketWriter writer) throws CodedException
	{
		PacketWriter packet = new PacketWriter();
		
		header.encode(packet);
		trailer.encode(packet);
		
		packet.writeTag(tag);
		writer.writeBytes(packet.toBytes());
	}

	@Override
	protected int decodeBody(byte[] block, int index)
	{
		int offset = header.decode(block, index);
		
		if (!header.done)
			return offset;

		offset = trailer.decode(block, offset);
		
		if (!trailer.done)
			return offset;
			
		return finish(block, offset);
	}

}
