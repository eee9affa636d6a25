/*
 * Encodes and decodes a tag-0x30 structure that holds an Asn1Integer followed by a TrailerEncoder.
 * Both parts are written into a scratch buffer, which is then wrapped with the tag.
 */
package DordeNor;

class PacketEncoder extends AsnElement
{
	Asn1Integer header = new Asn1Integer();
	TrailerEncoder trailer = new TrailerEncoder();
	
	public PacketEncoder()
	{
		tag = 0x30;
	}

	@Override
	public void encode(DerReader writer)
	{
		DerReader packet = new DerReader();
		
		header.encode(packet);
		trailer.encode(packet);
		
		packet.wrap(tag);
		writer.write(packet.toByteArray());
	}

	@Override
	protected int decodeContents(byte[] block, int index)
	{
		int offset = header.decode(block, index);
		
		// Decoding stops at the first part that fails, returning its offset without calling
		// finishDecode.
		if (!header.decoded)
			return offset;

		offset = trailer.decode(block, offset);
		
		if (!trailer.decoded)
			return offset;
			
		return finishDecode(block, offset);
	}

}
