package DordeNor;

/**
 * The revocation lists of a SignedData, the [1] IMPLICIT field, kept as their encoding.
 */
class TaggedElement extends AsnElement
{
	public TaggedElement()
	{
		tag = 0xa1;
	}
}
