package DordeNor;

import java.util.Vector;

/**
 * <code>rsb:try</code>: runs its children; when they fail, the first <code>rsb:catch</code> that
 * takes the error runs with <code>[_code]</code> and <code>[_message]</code> set in the default
 * item, and <code>rsb:finally</code> runs in any case.
 */
public class TryElement extends KeywordElement implements NodeChain {

	static final TagNames KEYWORDS = new TagNames("try", "rsb:try", "api:try", "arc:try");

	private final Vector<OperationNode> handlers = new Vector<OperationNode>();

	public TryElement(OperationNode node) throws ErrorWithLocation {
		super(node, KEYWORDS);
	}

	@Override
	public void addNode(OperationNode child) {
		if (child.element instanceof CatchElement || child.element instanceof FinallyElement) {
			handlers.add(child);
		}
	}

	@Override
	protected void run(RequestContext context) throws ServiceException {
		try {
			for (int i = 0; i < node.children.size(); i++) {
				OperationNode c = (OperationNode) node.children.get(i);
				if (!handlers.contains(c)) {
					context.run(c);
				}
			}
		} catch (BreakSignal signal) {
			throw signal;
		} catch (ServiceException error) {
			OperationNode handler = null;
			for (OperationNode h : handlers) {
				if (h.element instanceof CatchElement && ((CatchElement) h.element).catches(context, error)) {
					handler = h;
					break;
				}
			}
			if (handler == null) {
				throw error;
			}
			ItemData item = context.getItemData();
			item.set("_code", error.getSource());
			item.set("_message", error.getMessage());
			context.run(handler);
		} finally {
			for (OperationNode h : handlers) {
				if (h.element instanceof FinallyElement) {
					context.run(h);
				}
			}
		}
	}
}
