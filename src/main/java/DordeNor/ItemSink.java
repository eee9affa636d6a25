package DordeNor;

/**
 * Collects items.
 */
public interface ItemSink {

	void add(ItemData item) throws ConfigException;
}
