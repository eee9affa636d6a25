package DordeNor;

/**
 * Another view of an item: it shares the item's attributes; making the view read-only
 * leaves the item as it is.
 */
public class ItemView extends ItemData {

	public ItemView(ItemData item) {
		super(item.getName(), item);
	}
}
