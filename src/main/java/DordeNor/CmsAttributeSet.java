package DordeNor;

/**
 * SET OF Attribute ({@link CmsAttribute}).
 */
class CmsAttributeSet extends AsnCollection
{
	public CmsAttributeSet()
	{
		tag = 0x31;
	}

	@Override
	protected AsnElement newElement()
	{
		return new CmsAttribute();
	}
}
