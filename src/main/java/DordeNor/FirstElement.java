package DordeNor;

/**
 * <code>rsb:first</code>: runs its children in the first round of the enclosing loop only.
 */
public class FirstElement extends KeywordElement {

	static final TagNames KEYWORDS = new TagNames("first", "rsb:first", "api:first", "arc:first");

	public FirstElement(OperationNode node) throws ErrorWithLocation {
		super(node, KEYWORDS);
	}

	@Override
	protected void run(RequestContext context) throws ServiceException {
		if (context.getItemData().getValue("_index") == null || "1".equals(context.getItemData().getValue("_index"))) {
			context.runChildren(node);
		}
	}
}
