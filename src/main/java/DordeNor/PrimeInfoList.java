/*
 * Collection of PrimeInfo elements. encode writes each one into a buffer wrapped with tag 0x30,
 * and newElement supplies a new PrimeInfo whenever the base class asks for one.
 */
package DordeNor;

class PrimeInfoList extends AsnCollection
{
	public PrimeInfoList()
	{
		tag = 0x30;
	}

	@Override
	public void encode(DerReader writer) throws CertStoreException
	{
		DerReader buffer = new DerReader();
		
		for (int ii = 0; ii < elements.size(); ii++)
		{
			// An element of any other type aborts encoding with error 222 before anything reaches
			// writer.
			if (!(elements.get(ii) instanceof PrimeInfo))
				throw new CertStoreException(222, "Type validation error in OtherPrimeInfos.");

			((AsnElement)elements.get(ii)).encode(buffer);
		}

		buffer.wrap(tag);
		writer.write(buffer.toByteArray());
	}

	@Override
	protected AsnElement newElement()
	{
		return new PrimeInfo();
	}
}
