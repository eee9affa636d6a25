package DordeNor;

/**
 * RecipientInfos ::= SET OF RecipientInfo, each a key transport recipient ({@link KeyTransRecipientInfo}).
 */
class RecipientInfoList extends AsnCollection
{
	public RecipientInfoList()
	{
		tag = 0x31;
	}

	@Override
	protected AsnElement newElement()
	{
		return new KeyTransRecipientInfo();
	}
}
