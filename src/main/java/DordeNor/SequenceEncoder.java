package DordeNor;

/**
 * Encodes a collection of {@link Asn1Rdn} elements as an ASN.1 SET.
 */
class SequenceEncoder extends AsnCollection
{
	/**
	 * Constructor.
	 */
	public SequenceEncoder()
	{
		// 49 is 0x31, the ASN.1 tag for a constructed SET.
		tag = 49;
	}

	/**
	 * Encodes collection into ASN1 data, also adds tag and length fields.
	 * 
	 * @param output
	 *          Where to write output data.
	 * 
	 *          All elements must be {@link Asn1Rdn} instances.
	 */
	@Override
	public void encode(DerReader output) throws ApplicationException
	{
		// Elements are encoded into a scratch buffer so their total length is known before the
		// header is added.
		DerReader baos = new DerReader();
		for (int i = 0; i < elements.size(); i++)
		{
			// A wrong element type throws before anything reaches output.
			if (!(elements.get(i) instanceof Asn1Rdn))
				throw new ApplicationException(222, "Type validation error in RDNSequence.");

			((Asn1Rdn)elements.get(i)).encode(baos);
		}

		baos.wrap(tag);

		output.write(baos.toByteArray());
	}

	/**
	 * Creates a new element of collection.
	 * 
	 * @return A newly-created element.
	 */
	@Override
	protected AsnElement newElement()
	{
		return new Asn1Rdn();
	}
}
