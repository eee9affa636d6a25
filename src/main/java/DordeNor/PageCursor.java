package DordeNor;

/**
 * A position within a {@link Page}.
 */
class PageCursor
{
	protected Page page;
	protected int position;

	public PageCursor()
	{
	}

	public PageCursor(Page page, int position)
	{
		this.page = page;
		this.position = position;
	}
}
