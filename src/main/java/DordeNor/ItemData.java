package DordeNor;

/**
 * A script item: a named bag of attributes (see {@link ConfigSource}). Items are the rows
 * that operations push and the inputs that scripts pass to them.
 */
public class ItemData extends Attribute {

	public ItemData() {
	}

	public ItemData(String name) {
		super(name);
	}

	public ItemData(String name, ConfigSource data) {
		super(name, data);
	}
}
