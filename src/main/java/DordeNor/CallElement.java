package DordeNor;

/**
 * <code>rsb:call op="name"</code>: runs the operation registered under the name with the item
 * <code>input</code> (the default item if none) as its input, then runs the children once for
 * each row it pushes, the row being the default item and the item <code>output</code>
 * (<code>_out1</code>, <code>_out2</code> ... by depth if none). A <code>rsb:break</code> in the
 * children stops the operation.
 */
public class CallElement extends KeywordElement {

	static final TagNames KEYWORDS = new TagNames("call", "rsb:call", "api:call", "arc:call");

	public CallElement(OperationNode node) throws ErrorWithLocation {
		super(node, KEYWORDS);
		required("op");
	}

	protected CallElement(OperationNode node, TagNames names) {
		super(node, names);
	}

	@Override
	protected void run(final RequestContext context) throws ServiceException {
		String outName = attr("output") == null ? "_out" + depth(node) : value(context, "output");
		call(context, outName, new RequestContext.RowHandler() {
			int index = 0;

			@Override
			public void onRow(ItemData row) throws ServiceException {
				row.set("_index", String.valueOf(++index));
				runRound(context, node, row);
			}
		});
	}

	/**
	 * Runs the operation of the node, handing its rows (named <code>outName</code>) to the handler.
	 */
	protected void call(final RequestContext context, final String outName, final RequestContext.RowHandler handler) throws ServiceException {
		Command2 operation = OperationRegistry.create(value(context, "op"));
		ItemData in = attr("input") == null ? context.getItemData() : context.getItem(value(context, "input"));
		RequestParams call = context.createCall(in, new RequestContext.RowHandler() {
			@Override
			public void onRow(ItemData row) throws ServiceException {
				context.setItem(outName, row);
				handler.onRow(row);
			}
		});
		call.getOutputItem().setName(outName);
		try {
			operation.execute(call);
		} catch (BreakSignal signal) {
			if (signal.continues) {
				throw signal;
			}
		}
	}

	static int depth(OperationNode node) {
		int depth = 1;
		for (OperationNode p = node.getParent(); p != null; p = p.getParent()) {
			if (p.element instanceof CallElement) {
				depth++;
			}
		}
		return depth;
	}
}
