package DordeNor;

/**
 * The kinds of items of a selection tree.
 */
class TreeItems
{
	/**
	 * The header of a group of items; the tree shows its text.
	 */
	static class Header
	{
		private final String text;

		Header(String text)
		{
			this.text = text;
		}

		@Override
		public String toString()
		{
			return text;
		}
	}
}
