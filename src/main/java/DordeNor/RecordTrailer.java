package DordeNor;

/**
 * SignerInfos ::= SET OF SignerInfo ({@link ChainedFilter}).
 */
class RecordTrailer extends AsnCollection
{
	public RecordTrailer()
	{
		tag = 0x31;
	}

	@Override
	protected AsnElement newElement()
	{
		return new ChainedFilter();
	}
}
