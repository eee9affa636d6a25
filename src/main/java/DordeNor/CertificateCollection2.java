package DordeNor;

/**
 * CertificateSet ::= SET OF CertificateChoices, as the [0] IMPLICIT field of a SignedData.
 */
class CertificateCollection2 extends AsnCollection
{
	public CertificateCollection2()
	{
		tag = 0xa0;
	}

	@Override
	protected AsnElement newElement()
	{
		return new CertificateHolder();
	}
}
