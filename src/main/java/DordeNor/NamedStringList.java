/*
 * Pairs a text with an item array, and count holds that array's length.
 */
package DordeNor;

class NamedStringList
{
	public String text="";
	public int count=0;
	public String[] items = new String[0];

	NamedStringList(String t, String[] Items)
	{
		text = t;
		count = Items.length;
		items = Items;
	}

}
