package DordeNor;

/**
 * A fixed reference to a position within a {@link Page}.
 */
class PagePointer extends PageCursor
{
	public PagePointer(Page page, int position)
	{
		super(page, position);
	}
}
