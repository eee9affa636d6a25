/*
 * Handles each item by wrapping it in a read-only ItemView and adding that view to the sink; when
 * the sink is null, items are dropped.
 */
package DordeNor;

public class ItemForwarder implements ItemHandler {

    private ItemSink sink = null;

    public ItemForwarder(ItemSink sink) {
        this.sink = sink;
    }

    @Override
    public void handle(RequestContext ctx, ItemData item) throws ConfigException {
        if (sink != null) {
            ItemView mirror = new ItemView(item);
            mirror.setReadOnly(true);
            sink.add(mirror);
        }
    }

}
