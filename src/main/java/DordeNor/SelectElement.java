package DordeNor;

import java.util.Vector;

/**
 * <code>rsb:select value="..."</code>: runs the first <code>rsb:case</code> whose value equals the
 * selected value, or else the <code>rsb:default</code>. Used for operations, it selects the child
 * named after the method the script runs for.
 */
public class SelectElement extends KeywordElement implements NodeChain {

	static final TagNames KEYWORDS = new TagNames("select", "rsb:select", "api:select", "arc:select");

	private final Vector<OperationNode> cases = new Vector<OperationNode>();
	private boolean useOperations = false;

	public SelectElement(OperationNode node) throws ErrorWithLocation {
		super(node, KEYWORDS);
	}

	public void setUseOperations(boolean useOperations) {
		this.useOperations = useOperations;
	}

	@Override
	public void addNode(OperationNode child) {
		cases.add(child);
	}

	@Override
	protected void run(RequestContext context) throws ServiceException {
		if (useOperations) {
			for (int i = 0; i < node.children.size(); i++) {
				OperationNode c = (OperationNode) node.children.get(i);
				if (c.getKeyword().equalsIgnoreCase(context.getMethod())) {
					context.runChildren(c);
					return;
				}
			}
			return;
		}
		String selected = value(context, "value");
		OperationNode fallback = null;
		for (OperationNode c : cases) {
			if (c.element instanceof CaseElement && ((CaseElement) c.element).matches(context, selected)) {
				context.run(c);
				return;
			}
			if (c.element instanceof DefaultElement) {
				fallback = c;
			}
		}
		if (fallback != null) {
			context.run(fallback);
		}
	}
}
