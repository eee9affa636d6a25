package DordeNor;

/**
 * <code>rsb:push</code>: adds the item <code>item</code> (the default item if none) to the rows of
 * the script; with <code>op</code>, runs that operation as <code>rsb:call</code> does and adds
 * each row it pushes.
 */
public class PushElement extends CallElement {

	static final TagNames KEYWORDS = new TagNames("push", "rsb:push", "api:push", "arc:push");

	public PushElement(OperationNode node) throws ErrorWithLocation {
		super(node, KEYWORDS);
	}

	@Override
	protected void run(final RequestContext context) throws ServiceException {
		if (attr("op") == null) {
			context.writeItem(attr("item") == null ? context.getItemData() : context.getItem(value(context, "item")));
			return;
		}
		call(context, "_out" + depth(node), new RequestContext.RowHandler() {
			@Override
			public void onRow(ItemData row) throws ServiceException {
				context.writeItem(row);
			}
		});
	}
}
