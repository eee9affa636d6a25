package DordeNor;

class PaddedEncoder extends AsnElement
{
	PrefixEncoder prefix = new PrefixEncoder();
	BodyEncoder body = new BodyEncoder();
	FooterEncoder footer = new FooterEncoder();
	AttributeSet padder = new AttributeSet();
	
	private boolean padded = false;

	public PaddedEncoder()
	{
		tag = 0x30;
		padder.setIndefinite(false);
		padder.tag = 0xa0;
	}

	@Override
	public void encode(DerReader writer) throws CertStoreException
	{
		DerReader buffer = new DerReader();
		
		prefix.encode(buffer);
		body.encode(buffer);
		footer.encode(buffer);
		
		if (padder.isPresent())
		{
			padder.setTag(0xa0);
			padder.encode(buffer);
		}
		
		buffer.writeTag(tag);
		writer.writeBytes(buffer.toBytes());
	}

	@Override
	protected int decodeBody(byte[] block, int index)
	{
		int limit = index + headerSize;
		int offset = prefix.decode(block, index);
		
		if (!prefix.done)
			return offset;

		offset = body.decode(block, offset);
		
		if (!body.done)
			return offset;
			
		offset = footer.decode(block, offset);
		
		if (!footer.done)
			return offset;
		
		if (offset == limit)
			return finish(block, offset);
		
		if (!padded)
		{
			if (offset >= block.length)
				return offset;
			
			checkParametersTag(block, offset);
		}
		
		if (padder.isPresent())
			offset = padder.decode(block, offset);

		return finish(block, offset);
	}
	
	private void checkParametersTag(byte[]block, int offset)
	{
		if (readTag(block, offset) == 0xa0)
			padder.setIndefinite(true);

		padded = true;
	}
}
