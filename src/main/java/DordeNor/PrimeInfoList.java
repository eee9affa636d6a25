package DordeNor;

class PrimeInfoList extends SequenceElement
{
	public PrimeInfoList()
	{
		tag = 0x30;
	}

	@Override
	public void encode(DerReader writer) throws CertStoreException
	{
		DerReader buffer = new DerReader();
		
		for (int ii = 0; ii < items.size(); ii++)
		{
			if (!(items.get(ii) instanceof PrimeInfo))
				throw new CertStoreException(222, "Type validation error in OtherPrimeInfos.");

			((DerEncodable)items.get(ii)).encode(buffer);
		}

		buffer.writeTag(tag);
		writer.writeBytes(buffer.toBytes());
	}

	@Override
	protected AsnElement newElement()
	{
		return new PrimeInfo();
	}
}
