package DordeNor;

/**
 * SafeContents ::= SEQUENCE OF SafeBag ({@link ContentInfoHandler}).
 */
class SafeBagList extends AsnCollection
{
	@Override
	protected AsnElement newElement()
	{
		return new ContentInfoHandler();
	}
}
