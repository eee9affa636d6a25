/*
 * Encodes and decodes a tag-0x30 structure of version, algorithm identifier, key bytes and an
 * optional attribute set carried under context tag 0xa0. The set starts out absent, so encode
 * writes it only after decoding has found it or a caller has marked it present.
 */
package DordeNor;

class PaddedEncoder extends AsnElement
{
	Asn1Integer version = new Asn1Integer();
	AlgorithmIdentifier algorithm = new AlgorithmIdentifier();
	BytesPacket privateKey = new BytesPacket();
	AttributeSet padder = new AttributeSet();
	
	private boolean padded = false;

	public PaddedEncoder()
	{
		tag = 0x30;
		padder.setPresent(false);
		padder.tag = 0xa0;
	}

	@Override
	public void encode(DerReader writer)
	{
		DerReader buffer = new DerReader();
		
		version.encode(buffer);
		algorithm.encode(buffer);
		privateKey.encode(buffer);
		
		if (padder.isPresent())
		{
			padder.setTag(0xa0);
			padder.encode(buffer);
		}
		
		buffer.wrap(tag);
		writer.write(buffer.toByteArray());
	}

	@Override
	protected int decodeContents(byte[] block, int index)
	{
		// limit is the end of this element's contents, so reaching it right after the key bytes
		// means there is no attribute set.
		int limit = index + contentLength;
		int offset = version.decode(block, index);
		
		if (!version.decoded)
			return offset;

		offset = algorithm.decode(block, offset);
		
		if (!algorithm.decoded)
			return offset;
			
		offset = privateKey.decode(block, offset);
		
		if (!privateKey.decoded)
			return offset;
		
		if (offset == limit)
			return finishDecode(block, offset);
		
		// The tag check runs once per instance, because padded stays set afterwards and later
		// decodes reuse the first answer.
		if (!padded)
		{
			if (offset >= block.length)
				return offset;
			
			checkParametersTag(block, offset);
		}
		
		if (padder.isPresent())
			offset = padder.decode(block, offset);

		return finishDecode(block, offset);
	}
	
	private void checkParametersTag(byte[]block, int offset)
	{
		if (peekTag(block, offset) == 0xa0)
			padder.setPresent(true);

		padded = true;
	}
}
