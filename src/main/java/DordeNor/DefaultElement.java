package DordeNor;

/**
 * <code>rsb:default</code>: inside <code>rsb:select</code>: the children run when no case matched.
 */
public class DefaultElement extends KeywordElement {

	static final TagNames KEYWORDS = new TagNames("default", "rsb:default", "api:default", "arc:default");

	public DefaultElement(OperationNode node) throws ErrorWithLocation {
		super(node, KEYWORDS);
	}

	@Override
	protected void run(RequestContext context) throws ServiceException {
		context.runChildren(node);
	}
}
