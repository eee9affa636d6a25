package DordeNor;

/**
 * <code>rsb:last</code>: runs its children in the last round of the enclosing loop only.
 */
public class LastElement extends KeywordElement {

	static final TagNames KEYWORDS = new TagNames("last", "rsb:last", "api:last", "arc:last");

	public LastElement(OperationNode node) throws ErrorWithLocation {
		super(node, KEYWORDS);
	}

	@Override
	protected void run(RequestContext context) throws ServiceException {
		if (context.getItemData().getValue("_last") == null || "true".equals(context.getItemData().getValue("_last"))) {
			context.runChildren(node);
		}
	}
}
